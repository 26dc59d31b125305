/*
 * Builds a list of route addresses from the order's points and shows it in the activity's address
 * dialog. Each point gets a numbered map icon by its position and a text that prefers the address
 * or object name over the city name.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import android.view.View

import ru.meltavan.customer.R
import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.data.AddressInfo

class OrderRouteClickListener(private val order: _Order) : View.OnClickListener {

    override fun onClick(p0: View?) {
        val addresses = ArrayList<AddressInfo>()
        var i = 0
        for (item in order.route.points) {
            val addressItem = AddressInfo()
            // Positions 0 to 9 map to ic_map_1 through ic_map_10; the eleventh point and later,
            // e.g. index 10, get the generic place icon.
            addressItem.iconID = when (i) {
                0 -> R.drawable.ic_map_1
                1 -> R.drawable.ic_map_2
                2 -> R.drawable.ic_map_3
                3 -> R.drawable.ic_map_4
                4 -> R.drawable.ic_map_5
                5 -> R.drawable.ic_map_6
                6 -> R.drawable.ic_map_7
                7 -> R.drawable.ic_map_8
                8 -> R.drawable.ic_map_9
                9 -> R.drawable.ic_map_10
                else -> R.drawable.ic_place_24dp
            }
            addressItem.adressInfo = if (order.route.points[i].addressOrObject.isNotEmpty()) order.route.points[i].addressOrObject else order.route.points[i].cityName
            addresses.add(addressItem)
            i++
        }

        MainActivity.MainActivityInstance.createAdressInformationDialog(addresses)?.show()
    }
}
