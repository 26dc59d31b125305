/*
 * Callback with a single findMe action that takes no arguments.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers.life_cycle_framework.interfaces;

public interface FindMeClickListener {
    void findMe();
}
