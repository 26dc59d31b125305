/*
 * Handles the delete icon on an order row by asking the user, in a MessageBox with yes and no
 * buttons, to confirm cancelling the order. Only the OK choice cancels the order through the
 * ActiveOrdersHelper singleton and logs an order_delete_success analytics event with an empty
 * bundle.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics

import ru.meltavan.customer.R
import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.common.LogUtil
import ru.meltavan.customerclient.common.MessageBox.MessageBox
import ru.meltavan.customerclient.common.MessageBox.UserChoiseListener

class OrderDeleteClickListener(private val holder: ActiveOrdersHelper.OrderHolder, private val order: _Order) : View.OnClickListener {

    override fun onClick(p0: View?) {
        MessageBox.show(holder.ivDeleteOrder?.context,
                holder.ivDeleteOrder?.context?.getString(R.string.msg_CancelThisOrderQuestion),
                null,
                object : UserChoiseListener() {
                    override fun OnOkClick() {
                        // Whatever the base OnOkClick does runs before the order is cancelled.
                        super.OnOkClick()
                        ActiveOrdersHelper.getInstance().cancelOrder(order)
                        // Logged only after cancelOrder returns, so an exception there skips the
                        // event.
                        LogUtil.logEvent(FirebaseAnalytics.getInstance(MainActivity.MainActivityInstance.applicationContext),
                                "order_delete_success",
                                Bundle())
                    }
                },
                true,
                R.string.yes, R.string.no)
    }

}
