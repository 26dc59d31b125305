/*
 * Callback with one method that refreshes group data on screen.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces;

public interface IUpdateGroupDataUI
{
    void updateGroupDataUI();
}
