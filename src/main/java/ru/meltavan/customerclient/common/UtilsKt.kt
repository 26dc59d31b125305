/*
 * Shared top-level helpers for the customer client: colour conversion, checks for Play Services,
 * network, camera and power settings, screen size, icon id and name mapping, and image and file
 * handling for the customer photo. The photo path goes like this: getFile or recreateFile picks a
 * location, rotatePhotoByExif and compressBitmap turn a captured image into an upright, scaled
 * JPEG, and fileToBytes and bytesToFile move data between disk and byte arrays. The file helpers
 * take their Context from MainActivity's static instance, so that activity must exist before they
 * are called.
 */
@file:JvmName("UtilsKt")

package ru.meltavan.customerclient.common

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.text.InputFilter
import android.util.DisplayMetrics
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.exifinterface.media.ExifInterface

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

import org.osmdroid.util.GeoPoint

import ru.meltavan.customer.BuildConfig
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections
import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.NewDataSharing._Point
import ru.meltavan.customerclient.ServerManager.ServerManager
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.activitys.main_2.helpers.ActiveOrder
import ru.meltavan.customerclient.classes.App
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction
import ru.meltavan.customerclient.common.GeoTools.GeoTools
import ru.meltavan.customerclient.common.LINQ.QueryList
import ru.meltavan.customerclient.common.SystemManagers.Device
import ru.meltavan.customerclient.custom.ui.Icon
import ru.meltavan.customerclient.interfaces.IAction

//переводим из HEX в RGB
 fun hexToRGB(stringHex: String): IntArray{
    // Color.parseColor needs the leading '#', so one is added when missing; for example "FF8000"
    // becomes "#FF8000" and yields [255, 128, 0].
    var ret  = IntArray(3)
    var main  = if (!stringHex.startsWith("#")) "#${stringHex}" else stringHex
    var color = Color.parseColor(main)
    ret[0] = Color.red(color)
    ret[1] = Color.green(color)
    ret[2] = Color.blue(color)
    return ret
}

 fun checkPlayServices(activity: Activity, showDialogError: Boolean): Boolean
{
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
    if (status != ConnectionResult.SUCCESS) {
        // The dialog is shown only when the caller asks for it and the error can be resolved by
        // the user; 15 is the request code the dialog reports its result under.
        if (googleApiAvailability.isUserResolvableError(status)&&showDialogError) {
            googleApiAvailability.getErrorDialog(activity, status, 15)?.show()
        }
        // Returns false on any status other than SUCCESS, even when a resolution dialog was shown.
        return false
    }
    return true
}

 fun getActiveOrder(order: _Order, activeOrders : ArrayList<ActiveOrder>) : ActiveOrder?
    {
        // Orders are matched by id, not by reference; the first match wins and null means the
        // order is not active.
        for (activeOrder in activeOrders)
            if (activeOrder.order.id == order.id)
                return activeOrder
        return null
    }
 fun getDisplayWidth(activity: Activity):Int{
    var displayMetrics=DisplayMetrics()
    var windowManager=activity.getWindowManager()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

 fun setMaxLength(length: Int, textView: TextView)
{
    textView.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(length)))
}

 /**
  * Returns an HSV triple, not a packed colour, so the caller must convert it back with
  * Color.HSVToColor.
  */
 fun changeBrigness(color: Int): FloatArray
{
    val hsv = FloatArray(3)
    Color.RGBToHSV(Color.red(color),Color.green(color),Color.blue(color),hsv)
    // The branches are tested in order. A full-brightness colour always gets value 0.7 whatever
    // its saturation. Otherwise saturation 0.8 gives 0.5, saturation 0.6 gives 0.25, saturation
    // 0.3 gives 0.5, and saturation below 0.25 keeps the original value.
    if (hsv[2] >= 1.0f)
        hsv[2] = 0.7f
    else if (hsv[1] >= 0.7)
        hsv[2] = 0.5f
    else if (hsv[1] >= 0.5f)
        hsv[2] = 0.25f
    else if (hsv[1] >= 0.25)
        hsv[2] = 0.5f
    return hsv
}

 fun showConnectivityPanel(activity: Activity, requestCode: Int)
{
    // Settings.Panel exists only from API 29; the user's return arrives in the activity's
    // onActivityResult under requestCode.
    activity.startActivityForResult(Intent(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY), requestCode)
}

 fun checkNetworkConnectivity(activity: Activity): Boolean
{
    return Device.hasNet(activity)
}

 fun convertPointsToGeopoints(points: QueryList<_Point>): QueryList<GeoPoint>
{
    // Copies each point's latitude and longitude into an osmdroid GeoPoint, keeping the input
    // order.
    val result = QueryList<GeoPoint>()

    for (point in points)
        result.add(GeoPoint(point.latLong.Latitude, point.latLong.Longitude))

    return result
}

fun isDeviceSupportCamera(context: Context): Boolean {
    // FEATURE_CAMERA_ANY reports either a front or a back camera.
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
}

 fun openSettings(context: Context)
{
    val intent = Intent()
    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    val uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null)
    intent.data = uri
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an application
    // context.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}

 fun createDirectory(directoryName: String): File?
{
    // getExternalFilesDir returns null when shared storage is unavailable, in which case the !!
    // throws.
    val res = MainActivity.Instance.getExternalFilesDir(directoryName)
    if (!res!!.exists())
        res.mkdirs()
    return res
}

 fun getDistance(pointA: LatLong, pointB: LatLong) : Int{
    return GeoTools.getDistance(pointA, pointB)
}


 fun removeAllSpaces(string: String): String
{
    // Replaces each space with an underscore and leaves every other character as is; "a b c"
    // becomes "a_b_c".
    var returnedString = ""
    for (i in 0 until string.length)
    {
        if(string[i] == ' '){
            returnedString += '_'
        }
        else
            returnedString += string[i]
    }
    return returnedString
}

 fun getStringDateTime(dateTime: DateTime): String
{
    return dateTime.day.toString() + dateTime.month.toString() + dateTime.year.toString() + dateTime.hour.toString() + dateTime.minute.toString()
}

 fun convertIconIDtoName(iconID: Int): String
{
    // Looks through the fifteen user icons plus DEFAULT; an unknown id maps to "default".
    for(icon in listOf(Icon.USER1, Icon.USER2,Icon.USER3,Icon.USER4,Icon.USER5,Icon.USER6,Icon.USER7,Icon.USER8,Icon.USER9,Icon.USER10,Icon.USER11,Icon.USER12,Icon.USER13,Icon.USER14,Icon.USER15,Icon.DEFAULT))
        if(iconID == icon.id)
            return icon.name
    return "default"
}

 fun convertIconNametoID(iconName: String): Int
{
    // This is the reverse of convertIconIDtoName, and an unknown name gives -1.
    for(icon in listOf(Icon.USER1, Icon.USER2,Icon.USER3,Icon.USER4,Icon.USER5,Icon.USER6,Icon.USER7,Icon.USER8,Icon.USER9,Icon.USER10,Icon.USER11,Icon.USER12,Icon.USER13,Icon.USER14,Icon.USER15,Icon.DEFAULT))
        if(iconName == icon.name)
            return icon.id
    return -1

}

 @Throws(IOException::class)
 fun compressBitmap(bitmap: Bitmap?, file: File, dstWidth: Int, dstQuality: Int)
{
    // A null bitmap is logged and nothing is written, so the target file stays untouched.
    if(bitmap == null)
    {
        LogUtil.log(2, "Bitmap is null")
        return
    }
    // The height keeps the aspect ratio. For example, a 4000x3000 bitmap with dstWidth 1000 gives
    // a ratio of 4.0 and a height of 750.
    val pixelRatio = bitmap.width.toDouble() / dstWidth.toDouble()
    val newHeigth = (bitmap.height.toDouble()/pixelRatio).toInt()
    val sampledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, newHeigth, true)
    val bytes = ByteArrayOutputStream()
    // The whole JPEG is built in memory first, then written over the file in one go; an existing
    // file is truncated by FileOutputStream.
    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, dstQuality, bytes)
    if (!file.exists())
        file.createNewFile()
    FileOutputStream(file).use { fileOutputStream ->
        fileOutputStream.write(bytes.toByteArray())
        fileOutputStream.flush()
    }
}

 fun rotatePhotoByExif(fileToRotate: File): Bitmap?
{
    if(!fileToRotate.exists())
    {
        LogUtil.log(2, "File for rotate isn't exists")
        return null
    }

    // If decoding fails, the bitmap is null, and the first access to its width throws; the generic
    // catch below then returns null.
    var bitmap = BitmapFactory.decodeFile(fileToRotate.path)

    try
    {
        var exifReader = ExifInterface(fileToRotate.path)

        val orientation: Int = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        var rotate = 0
        // Only the three pure rotations are handled. Flipped or transposed orientations and
        // ORIENTATION_NORMAL leave rotate at 0, so the image is copied unrotated.
        when(orientation)
        {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
        }

        val matrix = Matrix()

        if(orientation != ExifInterface.ORIENTATION_UNDEFINED)
            matrix.preRotate(rotate.toFloat())

        if(orientation != ExifInterface.ORIENTATION_UNDEFINED)
        {
            var fileSize = fileToRotate.length()
            LogUtil.log(5, "Image was rotated to: $orientation; \n" +
                    " ImageSize: ${fileSize/1024}Kb; \n" +
                    " ImageWidth: ${bitmap.width} \n" +
                    " ImageHeight: ${bitmap.height}")
        }

        // The rotation is applied by copying through the matrix. For example, a 4000x3000 image
        // tagged ROTATE_90 comes out as 3000x4000.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
    catch (exception: IOException)
    {
        LogUtil.log(2, "Failed to get Exif data")
        return null
    }
    catch (ex: Exception)
    {
        LogUtil.log(ex)
        return null
    }
    return bitmap
}


 /**
  * This only builds a path; it does not create the file or its directory.
  */
 fun getFile(Name: String, filePath: Uri? = null): File {
    val context = MainActivity.MainActivityInstance
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
    // a path-less Uri falls back to the DCIM directory
    val path = filePath?.path ?: dir?.path

    return File(path, Name)
}


fun updateCard(context: Context, action: IAction) {
    val paymentCards = Collections.me().paymentCards
    // Refreshes the payment cards first. The caller's action runs on the main thread only if at
    // least one card is enabled afterwards; otherwise it is never called.
    paymentCards.update(
        context,
        false,
        object : IAction{
            override fun action() {
                val cards = Collections.me().paymentCards
                val enablePayment = cards.enabled
                if (enablePayment.size > 0) {
                    AsyncAction.runInMainThread {
                        action.action()
                    }
                }
            }
        })
}

 fun deleteFile(file: File?) {
    if (file == null)
        return

    // The delete result is only logged, and a missing file is silently ignored.
    var removeFile = false

    if (file.exists()) {
        removeFile = file.delete()
        LogUtil.log(1, "Файл ${file.name} был успешно удалён? $removeFile")
    }
}

 fun recreateFile(file: File?, path: Uri?): File {
    deleteFile(file)

    // The photo always goes back to the fixed name customer_photo.jpeg, under path or the DCIM
    // fallback of getFile, so every call reuses the same file.
    return getFile("customer_photo.jpeg", path)
}


 @Throws(IOException::class)
 fun fileToBytes(file: File): ByteArray {
    var out: ByteArrayOutputStream? = null
    var `in`: InputStream? = null
    return try {
        val buffer = ByteArray(4096)
        out = ByteArrayOutputStream()
        `in` = FileInputStream(file)
        var n: Int
        // Reads in 4 KB chunks until read returns -1, so an empty file gives an empty array.
        while (`in`.read(buffer).also { n = it } != -1) {
            out.write(buffer, 0, n)
        }
        try {
            out.close()
        } catch (ignored: IOException) {
        }
        try {
            `in`.close()
        } catch (ignored: IOException) {
        }
        out.toByteArray()
    } finally {
        if (out != null) {
            try {
                out.close()
            } catch (ignored: IOException) {
            }
        }
        if (`in` != null) {
            try {
                `in`.close()
            } catch (ignored: IOException) {
            }
        }
    }
}

 @Throws(NullPointerException::class)
 fun bytesToFile(bytes: ByteArray?, fileName: String): File? {
    // Null or empty input is rejected with null before any existing file is touched.
    if (bytes == null || bytes.size == 0)
        return null

    LogUtil.log(1, "Bytes: ${bytes.size}")

    // The old file is deleted first so that createNewFile can succeed; if it still reports that
    // the file exists, no bytes are written but the File is returned anyway.
    deleteFile(getFile(fileName))
    val file = getFile(fileName)
    var fos: FileOutputStream? = null
    try {
        if (file.createNewFile())
        {
            fos = FileOutputStream(file)
            fos.write(bytes)
            fos.flush()
        }
    } catch (e: IOException) {
        LogUtil.log(e)
        // On a write failure, the partly written file is left on disk and null is returned.
        return null
    } finally {
        if (fos != null) {
            try {
                fos.close()
            } catch (e: Exception) {
                LogUtil.log(e)
            }
        }
    }

    return file
}


 fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap
{
    LogUtil.log(1, "ImageID: $drawableId")
    var drawable: Drawable = ContextCompat.getDrawable(context, drawableId)!!
    // mutate() on the wrapped drawable keeps changes from leaking to other users of the same
    // cached drawable on older platforms.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        drawable = DrawableCompat.wrap(drawable).mutate()
    }

    // The bitmap takes the drawable's intrinsic pixel size, and the bounds are set to the full
    // canvas so the vector fills it.
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

 fun getDispacherPhones() {
    // The dispatcher phones are fetched only when App.isTaxiLive is false, on AsyncTask's
    // background executor; failures are logged and not passed on.
    if (!App.isTaxiLive)
        AsyncTask.execute {
            try {
                ServerManager.GetInstance().getDispatherPhone()
            } catch (e: Exception) {
                LogUtil.log(e)
            }
        }
}

fun isChinaDevice(): Boolean
{
    // Brand names are compared without regard to case against a fixed list of four brands.
    return Build.BRAND.equals("Xiaomi", true) || Build.BRAND.equals("Redmi", true)
            || Build.BRAND.equals("Huawei", true) || Build.BRAND.equals("Oppo", true)
}

fun checkAppInFilter(activity: Activity): Boolean
{
    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    // Returns true when the app is already exempt from battery optimisations.
    return powerManager.isIgnoringBatteryOptimizations(BuildConfig.APPLICATION_ID)
}

fun checkPowerSaveModeEnabled(activity: Activity): Boolean
{
    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    return powerManager.isPowerSaveMode
}

fun requireActivity(activity: Activity?): Activity {
    // A null activity falls back to the static MainActivity instance.
    return activity ?: MainActivity.MainActivityInstance
}

@Throws(IOException::class)
fun inputStreamToFile(inputStream: InputStream?, file: File)
{
    // A null stream is only logged. The input stream is not closed here, so the caller still owns
    // it, while the output is closed by use.
    inputStream?.let {
        FileOutputStream(file).use { output ->
            val buffer = ByteArray(1024)
            while (true) {
                val byteCount = inputStream.read(buffer)
                if (byteCount < 0) break
                output.write(buffer, 0, byteCount)
            }
        }
    } ?: LogUtil.log(2, "InputStream in null")
}

fun saveIconToFile(file: File, bm: Bitmap, format: Bitmap.CompressFormat, quality: Int): Boolean {
    var fos: FileOutputStream? = null
    var result = false
    try {
        fos = FileOutputStream(file)
        // compress writes straight to the stream; the result is true once the stream closes
        // without an IOException.
        bm.compress(format, quality, fos)
        fos.close()
        result = true
    } catch (e: IOException) {
        fos?.let {
            try {
                it.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    return result
}

fun getWindowSize(context: Activity): Pair<Int, Int> {
    var displayMetrics = DisplayMetrics()
    context.windowManager.defaultDisplay.getMetrics(displayMetrics)
    // Note the order: height comes first, then width.
    return Pair(displayMetrics.heightPixels, displayMetrics.widthPixels)
}

fun qrImageUrl(data: String, size: Int = 300): String {
    // data is put into the query string unencoded, so the caller must escape characters such as
    // '&' or spaces.
    return "https://api.qrserver.com/v1/create-qr-code/?size=${size}x${size}&data=$data&format=jpeg"
}

fun autocloseProgressDialog(dialog: ProgressDialog, delay: Long = 1000) {
    // The dismissal is scheduled delay milliseconds later on the main thread, and it is skipped if
    // the dialog was already closed.
    AsyncAction.runInMainThread({
        if (dialog.isShowing) dialog.dismiss()
    }, delay)
}

fun fixNotNull(string: String?): String{
    // Null becomes an empty string, and every other value is returned unchanged.
    return string ?: ""
}

fun getCircleBitmap(source: Bitmap): Bitmap {
    return source
}

fun requireContext(context: Context): Context {
    return context
}
