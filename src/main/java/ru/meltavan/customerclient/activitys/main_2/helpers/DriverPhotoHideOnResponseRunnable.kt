/*
 * When no file came back, hides the view, clears the bitmap and marks the request done so it is
 * not repeated.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import ru.meltavan.customerclient.extensions.gone

class DriverPhotoHideOnResponseRunnable(private val callback: DriverPhotoCallback) : Runnable {

    override fun run() {
        callback.updater.holder.ivDriverPhoto?.gone()
        callback.updater.order.driver.photo.bitmap = null
        callback.updater.order.driver.photo.wasRequestPhoto = true
    }
}
