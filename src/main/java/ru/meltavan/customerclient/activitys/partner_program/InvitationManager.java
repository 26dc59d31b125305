/*
 * Builds and shares an invitation message from one shared instance. When the user is authenticated
 * and the partner program is enabled for them, the text is fetched from the server in an AsyncJob.
 * It is then either handed to the registered listener for editing or shown in a share chooser.
 * Otherwise a local message with a store link built from the package name is shared. Fetched text
 * is kept in a buffer that the edit window reads through getInvitationText and replaces through
 * setInvitationText. setContext must register the listener before a fetch that does not skip the
 * edit dialog completes.
 */
package ru.meltavan.customerclient.activitys.partner_program;

import android.content.Context;

import java.util.Arrays;

import kg.ram.asyncjob.AsyncJob;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.ServerManager.ServerManager;
import ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces.IShareClickListener;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Customer.CustomerManagerKt;
import ru.meltavan.customerclient.classes.Customer._LoginInfo;
import ru.meltavan.customerclient.classes.Helpers.Helpers;
import ru.meltavan.customerclient.common.MessageBox.MessageBox;
import ru.meltavan.customerclient.enums.InvitationTypes;
import ru.meltavan.customerclient.enums.UserTypes;

public class InvitationManager {
    private StringBuilder mInvitationText = new StringBuilder();
    private StringBuilder mInvitationTextWithPhones = new StringBuilder();
    public void setInvitationText(String invitationText) {
        this.mInvitationText.delete(0, mInvitationText.length());
        this.mInvitationText.append(invitationText);
    }

    public String getInvitationText() {
        return mInvitationText.toString();
    }

    /**
     * Eagerly created singleton, so both text buffers are shared by every caller of getInstance.
     */
    private static final InvitationManager ourInstance = new InvitationManager();

    private IShareClickListener mIShareClickListener;

    public static InvitationManager getInstance() {
        return ourInstance;
    }

    public void onClickSharedItem(Context context) {
        final _LoginInfo loginInfo =
                Collections.me().getLoginInfo();
        // Both checks must pass to use server-generated text for the logged-in account, with the
        // edit dialog enabled; otherwise the local store-link message is shared.
        if (App.isAuth && CustomerManagerKt.isEnabledPartnerProgram(Collections.me().getUser())) {
            generateLink(context, loginInfo.getLoginInfo().getAccountID(), false);
        } else {

            String shareUrl = "https://play.google.com/store/apps/details?id="
                    + context.getApplicationInfo().packageName;
            String shareMessage = context.getString(R.string.share_message, context.getString(R.string.appName), shareUrl);
            // Clearing before appending keeps repeated shares from accumulating earlier messages
            // in the buffer.
            mInvitationTextWithPhones.delete(0, this.mInvitationTextWithPhones.length());
            mInvitationTextWithPhones.append(shareMessage);


            Helpers.showShareChooserDialog(context, mInvitationTextWithPhones.toString());
        }
    }

    public void generateLink(Context context, int accountId, boolean skipEditDialog) {
        // A progress indicator with the generate_invite string is shown while the server request
        // runs; on failure the exception message is shown in a message box.
        new AsyncJob.Builder<String>()
                .withProgress(context, R.string.generate_invite)
                .doWork(() -> ServerManager.GetInstance().getInvitationText(accountId, UserTypes.customer, InvitationTypes.ByDistributorAccountId))
                .onFailure(e -> MessageBox.show(context, e.getMessage()))
                .onSuccess(s -> {
                    // Stored before branching so the edit window can read the result through
                    // getInvitationText.
                    mInvitationText.delete(0, mInvitationText.length());
                    mInvitationText.append(s);
                    // The conditions are checked again when the result arrives; for example,
                    // accountId 0 or a disabled program shares the server text directly with no
                    // edit step.
                    if (accountId > 0 && CustomerManagerKt.isEnabledPartnerProgram(Collections.me().getUser())) {
                        if (!skipEditDialog) {
                            // Relies on setContext having assigned the listener beforehand.
                            mIShareClickListener.showPreEditWindow();

                        } else {
                            Helpers.showShareChooserDialog(context, mInvitationText.toString());
                        }
                    } else {
                        Helpers.showShareChooserDialog(context, s);
                    }
                })
                .buildAndExecute();
    }

    private String getPromocodeFromMessage(String s){
        char[] arr = s.toCharArray();
        final char[] res = new char[arr.length];
        for (int j = 0; j < arr.length; j++) {
            if (arr[j] == '\"') {
                while (true) {
                    arr[j] = arr[j];
                    if (arr[++j] == '\"') {
                        break;
                    }
                }

            }
        }
        return Arrays.toString(res);
    }

    public void setContext(Context context) {
        try {
            // The context is expected to implement IShareClickListener, usually the hosting
            // activity; a failed cast is rethrown with a message naming the context.
            mIShareClickListener = (IShareClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ShareClickListener");
        }
    }
}
