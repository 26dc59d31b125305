/*
 * Reads the device's line-1 phone number, but only when both phone permissions are granted. It
 * strips the "+" and country-code prefix and returns "" if a permission is missing, the service or
 * number is absent, or anything throws (the exception is logged).
 */
package ru.meltavan.customerclient.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

public class DeviceInfoManager {

    public static String getDevicePhoneNumber(String countryCode, Context context) {
        try {
            String phoneNumber = "";

            TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && tMgr != null && !TextUtils.isEmpty(tMgr.getLine1Number())) {
                // With countryCode "7", "+79001234567" becomes "9001234567". replace removes every
                // match, and a number without "+" is left unchanged.
                phoneNumber = tMgr.getLine1Number().replace("+" + countryCode, "");
            }

            return phoneNumber;
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return "";
    }

}
