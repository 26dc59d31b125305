/*
 * Shows the downloaded photo, caches its bitmap on the order with the requested flag set, then
 * deletes the file.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import android.graphics.BitmapFactory
import java.io.File

import ru.meltavan.customerclient.common.deleteFile
import ru.meltavan.customerclient.extensions.visible

class DriverPhotoShowRunnable(private val callback: DriverPhotoCallback, private val result: File) : Runnable {

    override fun run() {
        callback.updater.holder.ivDriverPhoto?.visible()
        // BitmapFactory.decodeFile returns null for an unreadable file, leaving the view visible
        // but empty and storing null.
        val bitmap = BitmapFactory.decodeFile(result.absolutePath)
        callback.updater.holder.ivDriverPhoto?.setImageBitmap(bitmap)
        callback.updater.order.driver.photo.bitmap = bitmap
        callback.updater.order.driver.photo.wasRequestPhoto = true
        deleteFile(result)
    }
}
