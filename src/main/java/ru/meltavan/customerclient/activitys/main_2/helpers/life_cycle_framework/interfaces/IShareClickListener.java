/*
 * Share actions; CommandsExecutor calls showInvitationDialog on resume for ShowInvite.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces;

public interface IShareClickListener {
    void showShareApps();

    void showInvitationDialog();

    void showPreEditWindow();
}
