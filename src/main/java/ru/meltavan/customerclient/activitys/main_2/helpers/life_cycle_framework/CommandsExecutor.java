/*
 * Buffers commands and runs one each time the observed lifecycle reaches ON_RESUME. Callers push
 * commands with addCommand and bind an activity that implements IShareClickListener with
 * bindActivity. execute pops only the newest command, and ShowInvite is the only one with an
 * action.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Stack;

import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IShareClickListener;

public class CommandsExecutor implements LifecycleObserver
{
    private static final CommandsExecutor ourInstance = new CommandsExecutor();

    /**
     * A stack, so the command added last runs first and older ones wait for later resumes.
     */
    private final Stack<Commands> mCommandsBuffer;
    private IShareClickListener mIShareClickListener;

    public static CommandsExecutor getInstance() {
        return ourInstance;
    }


    private CommandsExecutor() {
        mCommandsBuffer = new Stack<>();
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void execute() {
        // A popped UpdateGroupDataUI is discarded without any action.
        if(!mCommandsBuffer.empty()) {
            Commands command = mCommandsBuffer.pop();
            switch (command) {
                case ShowInvite:
                    // bindActivity must have been called before this resume.
                    mIShareClickListener.showInvitationDialog();
                    break;
            }
        }
    }

    public void bindActivity(Activity contextActivity){
        // An activity that does not implement the interface is rethrown with a message naming it.
        try {
            mIShareClickListener = (IShareClickListener) contextActivity;
        }catch (ClassCastException e){
            throw new ClassCastException(contextActivity + " must implement IShareClickListener");
        }
    }

    public void addCommand(Commands command){
        mCommandsBuffer.push(command);
    }
}
