/*
 * Timer task that makes the order holder refresh its search status on each run.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import java.util.TimerTask

class SearchStatusTimerTask(private val holder: ActiveOrdersHelper.OrderHolder) : TimerTask() {

    override fun run() {
        holder.updateSearchStatus()
    }

}
