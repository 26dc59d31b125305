/*
 * Shows holder.lastStatus as a row of dots, one per step from 0 to 8, and copies that text into
 * tvCrunchLeft.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

class SearchStatusRunnable(private val holder: ActiveOrdersHelper.OrderHolder) : Runnable{
    override fun run() {
        // A value outside 0 to 8 keeps the current text, which is still copied below.
        when (holder.lastStatus) {
            0 -> holder.tvPoints?.text = ""
            1 -> holder.tvPoints?.text = "."
            2 -> holder.tvPoints?.text = ".."
            3 -> holder.tvPoints?.text = "..."
            4 -> holder.tvPoints?.text = "...."
            5 -> holder.tvPoints?.text = "....."
            6 -> holder.tvPoints?.text = "......"
            7 -> holder.tvPoints?.text = "......."
            8 -> holder.tvPoints?.text = "........"
        }
        holder.tvCrunchLeft?.text = holder.tvPoints!!.text
    }
}
