/*
 * Runnable that sets the order row's points text to empty.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

class ClearPointsInUpdateDataRunnable(private val holder: ActiveOrdersHelper.OrderHolder) : Runnable {

    override fun run() {
        holder.tvPoints?.text = ""
    }
}
