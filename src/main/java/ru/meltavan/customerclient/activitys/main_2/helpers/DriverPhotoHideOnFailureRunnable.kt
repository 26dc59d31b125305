/*
 * After a failed request, hides the view, drops the stored bitmap and marks the photo requested so
 * CarInfoUpdater won't refetch.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import ru.meltavan.customerclient.extensions.gone

class DriverPhotoHideOnFailureRunnable(private val callback: DriverPhotoCallback) : Runnable {

    override fun run() {
        callback.updater.holder.ivDriverPhoto?.gone()
        callback.updater.order.driver.photo.bitmap = null
        callback.updater.order.driver.photo.wasRequestPhoto = true
    }
}
