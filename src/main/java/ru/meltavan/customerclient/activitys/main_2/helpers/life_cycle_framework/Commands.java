/*
 * Commands that CommandsExecutor buffers until the next resume.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework;

public enum Commands{
    ShowInvite,
    UpdateGroupDataUI
}
