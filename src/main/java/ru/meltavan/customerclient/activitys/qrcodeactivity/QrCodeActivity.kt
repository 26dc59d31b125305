/*
 * Shows a QR code image for a string passed in the launching intent, loaded by Glide from the URL
 * that qrImageUrl builds, and an exit button that goes back.
 */
package ru.meltavan.customerclient.activitys.qrcodeactivity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide

import ru.meltavan.customer.R
import ru.meltavan.customerclient.activitys.partner_program.PartnerProgramActivity
import ru.meltavan.customerclient.base.BaseActivity
import ru.meltavan.customerclient.common.LogUtil
import ru.meltavan.customerclient.common.qrImageUrl

/**
 * Intent extra key under which callers pass the string to encode; onCreate requires it to be
 * present.
 */
val EXTRA_DATA_STRING = "EXTRA_DATA_STRING"
class QrCodeActivity : BaseActivity() {

    private var dataString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_layout)
        // Read before init, because init builds the image URL from it.
        dataString = intent.getStringExtra(EXTRA_DATA_STRING)!!

        updateTitle(R.string.appName, R.drawable.ic_qr_code)

        LogUtil.log(1, "QrCodeUrl: " + qrImageUrl(dataString))
        init()
    }

    private fun init(){
        Glide.with(this)
            .load(qrImageUrl(dataString))
            .into(findViewById<ImageView>(R.id.iv_qrcode))
        findViewById<Button>(R.id.btn_exit).setOnClickListener {
            // Sets a shared flag on PartnerProgramActivity before returning to the previous
            // screen.
            PartnerProgramActivity.needClose = true
            onBackPressed()
        }
    }

}
