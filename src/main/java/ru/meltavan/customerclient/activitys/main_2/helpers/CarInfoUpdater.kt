/*
 * Fills an order row's car line from a car-info string, showing the order status name and hiding
 * the photo when the string is null or empty. Otherwise it either starts a one-time driver photo
 * request through DriverPhotoCallback or reuses the photo already kept on the order.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import android.view.View

import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.extensions.gone
import ru.meltavan.customerclient.extensions.visible

class CarInfoUpdater(val holder: ActiveOrdersHelper.OrderHolder,
                     val order: _Order) : (String?) -> Unit {

    override fun invoke(carInfo: String?) {
        if (carInfo.isNullOrEmpty()) {
            holder.tvCarInfo?.text = order.status.name
            holder.ivDriverPhoto?.gone()
        } else {
            holder.tvCarInfo?.text = carInfo

            // The photo runnables set wasRequestPhoto after any reply or failure, so later calls
            // skip the request and read the stored bitmap instead.
            if (!order.driver.photo.wasRequestPhoto) {
                holder.getDriverPhoto(DriverPhotoCallback(this), order.id)
            } else {
                holder.ivDriverPhoto?.post {
                    if (order.driver.photo.bitmap != null) {
                        //Display the cached driver photo
                        holder.ivDriverPhoto?.visible()
                        holder.ivDriverPhoto?.setImageBitmap(order.driver.photo.bitmap)
                    } else {
                        //No photo available: hide the view
                        holder.ivDriverPhoto?.gone()
                    }
                }
            }
            // Previews whatever drawable the view holds at click time, which may still be empty
            // before the photo loads.
            holder.ivDriverPhoto?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MainActivity.MainActivityInstance.showPhotoPrewiew(holder.ivDriverPhoto?.drawable)
                }
            })
        }
    }
}
