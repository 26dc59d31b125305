/*
 * Opens the call dialog for an order. With a driver, it offers the driver's mobilework phones and
 * the user owner's dispatcher phones; without one, an empty driver list and
 * Collections.me().owner's dispatcher phones.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import android.view.View

import ru.meltavan.customerclient.NewDataSharing.Collections.Collections
import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.activitys.main_2.MainActivity

class OrderCallClickListener(private val order: _Order) : View.OnClickListener {

    override fun onClick(p0: View?) {
        if (order.driver != null) {
            MainActivity.MainActivityInstance.createCallDialog(order.driver.phones.Where(MobileWorkPhoneCondition).toList(), Collections.me().user.Owner.dispacherPhones)?.show()
        } else {
            MainActivity.MainActivityInstance.createCallDialog(ArrayList(), Collections.me().owner.dispacherPhones)?.show()
        }
    }
}
