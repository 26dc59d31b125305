/*
 * Receives the result of the driver photo request started by CarInfoUpdater. It posts one of three
 * runnables to the photo view, so the view and the order's photo state change on the UI thread.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import java.io.File

import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback
import ru.meltavan.customerclient.common.LogUtil

class DriverPhotoCallback(val updater: CarInfoUpdater) : IActionFeedback<File> {

    override fun onResponse(result: File?) {
        if (result != null) {
            updater.holder.ivDriverPhoto?.post(DriverPhotoShowRunnable(this, result))
        } else {
            updater.holder.ivDriverPhoto?.post(DriverPhotoHideOnResponseRunnable(this))
        }
    }

    override fun onFailure(e: Exception?) {
        LogUtil.log(e)
        updater.holder.ivDriverPhoto?.post(DriverPhotoHideOnFailureRunnable(this))
    }
}
