/*
 * Optional bitmap plus a flag, mutable, defaulting to null and false.
 */
package ru.meltavan.customerclient.data

import android.graphics.Bitmap

data class Photo(var bitmap: Bitmap? = null,var wasRequestPhoto: Boolean = false)
