/*
 * Lets the user edit an invitation message before sharing it. The text comes from the arguments
 * set by newInstance or, when there are none, from InvitationManager's pending text. The send
 * button opens a share chooser with the edited text and then leaves the screen. onAttach requires
 * the host to implement IShareClickListener.
 */
package ru.meltavan.customerclient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IShareClickListener;
import ru.meltavan.customerclient.activitys.partner_program.InvitationManager;
import ru.meltavan.customerclient.classes.Helpers.Helpers;

/**
 * Фрагмент для редактирования и подтверждения сообщения поделиться ссылкой для приглашения
 */

public class PreEditingSendFragment extends Fragment {

    public static final int LAYOUT = R.layout.fragment_pre_editing_invitation;

    /**
     * Bundle key written by newInstance and read in onCreateView.
     */
    static final String KEY_SEND_MESSAGE = "editing field";

    private EditText mEditTextMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pre_editing_invitation, container, false);

        Button btnSend = view.findViewById(R.id.btnSend);
        mEditTextMessage = view.findViewById(R.id.et_invitation_text);
        // Shows the message given to newInstance. The pending invitation text is cleared, so a
        // later opening starts empty unless the text is set again.
        mEditTextMessage.setText(getArguments() != null ? getArguments().getString(KEY_SEND_MESSAGE)
                : InvitationManager.getInstance().getInvitationText());
        InvitationManager.getInstance().setInvitationText("");

        // The text is read at click time, so the user's edits are what gets shared.
        btnSend.setOnClickListener(v -> {
            Helpers.showShareChooserDialog(getContext(), mEditTextMessage.getText().toString());
            requireActivity().onBackPressed();
        });
        return view;
    }

    /**
     * Arguments are kept when the fragment is recreated, so the message survives. If incomeValue
     * is null the field shows nothing, because the arguments still exist and InvitationManager's
     * text is skipped, although that text is still cleared.
     */
    public static PreEditingSendFragment newInstance(String incomeValue) {
        PreEditingSendFragment fragment = new PreEditingSendFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SEND_MESSAGE, incomeValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast only checks the host type; a failure is rethrown with a clearer message, so a
        // wrong host fails at attach time.
        try {
            IShareClickListener listener = (IShareClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ShareClickListener");
        }
    }
}
