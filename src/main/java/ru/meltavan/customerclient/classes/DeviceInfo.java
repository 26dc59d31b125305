/*
 * Collects a snapshot of the device in the constructor: model, OS version, serial, network type,
 * app version, screen size, total RAM and SIM card details. toString() turns part of it into a
 * short pipe-separated line.
 */
package ru.meltavan.customerclient.classes;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.Locale;

import ru.meltavan.customerclient.classes.Helpers.AppPermissionHelper;
import ru.meltavan.customerclient.common.LogUtil;

public class DeviceInfo {
    public String DeviceModel;
    public String OsName;
    public String OsVersion;
    public String DeviceKey;
    public String TotalRamMb;
    public String ScreenResolution;
    public String ConnectionType;
    public String AppVersion;

    public SimcardInfo[] SimcardInfos;

    public DeviceInfo(Context context) {
        ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        OsName = "Android";

        OsVersion = Build.VERSION.RELEASE;
        DeviceModel = String.format("%s (%s)", Build.BRAND, Build.MODEL);
        DeviceKey = Build.SERIAL;

        // Type name of the active network, or "Unknown" when there is no connectivity service or
        // no active network.
        if (manager != null && manager.getActiveNetworkInfo() != null)
            ConnectionType = manager.getActiveNetworkInfo().getTypeName();
        else
            ConnectionType = "Unknown";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AppVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppVersion = "";
            e.printStackTrace();
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes first, so a portrait 1080-wide, 1920-high screen gives "1920x1080".
        if (metrics != null)
            ScreenResolution = String.format(Locale.ENGLISH, "%dx%d", metrics.heightPixels, metrics.widthPixels);
        else
            ScreenResolution = "0000x0000";

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (activityManager != null)
            activityManager.getMemoryInfo(mi);

        // totalMem is in bytes, so 4294967296 becomes "4096" MiB. API 15 and below report "0", as
        // does a missing ActivityManager, because mi is then left unfilled.
        TotalRamMb = String.valueOf(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? mi.totalMem / 1048576L : 0);

        // SimcardInfos stays null without a telephony service.
        if(telephonyManager != null)
            SimcardInfos = getSimInfos(context, telephonyManager);
    }

    /**
     * Returns an empty array unless the SIM is ready and the phone permissions are granted. The
     * subscription list is tried on API 22+, and the single-SIM query is used when it yields null
     * or nothing.
     */
    private SimcardInfo[] getSimInfos(Context context, TelephonyManager manager) {
        SimcardInfo[] infos = new SimcardInfo[0];
        if (isSimReady(manager.getSimState())) {
            if (isMakeReadNumber(context)) {
                if (isPosibleReciveFromSubscription()) {
                    infos = getSimInfosNew(context);
                }
                if (infos == null || infos.length < 1) {
                    infos = tryGetSimcardInfosOld(manager);
                }
            }
        }

        return infos;
    }

    /**
     * One entry per active subscription with its number and ICCID; returns null when the list is
     * unavailable.
     */
    private SimcardInfo[] getSimInfosNew(Context context) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptionInfos == null) return null;
        SimcardInfo[] infos = new SimcardInfo[subscriptionInfos.size()];
        for (int i = 0; i < subscriptionInfos.size(); i++) {
            SubscriptionInfo s = subscriptionInfos.get(i);
            infos[i] = new SimcardInfo(s.getNumber(), s.getIccId());
        }
        return infos;
    }

    private boolean isPosibleReciveFromSubscription() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Always a one-element array whose element stays null if the SIM is not ready.
     */
    private SimcardInfo[] tryGetSimcardInfosOld(TelephonyManager manager) {
        SimcardInfo[] infos = new SimcardInfo[1];
        if (manager != null && isSimReady(manager.getSimState()))
            infos[0] = new SimcardInfo(manager.getLine1Number(), manager.getSimSerialNumber());
        return infos;
    }

    /**
     * READ_PHONE_STATE is always required, and READ_PHONE_NUMBERS also from API 26; the result is
     * true only when both are granted.
     */
    private boolean isMakeReadNumber(Context context) {
        boolean gotPhoneState = AppPermissionHelper.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
        boolean gotPhoneNumber = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AppPermissionHelper.checkPermission(context, Manifest.permission.READ_PHONE_NUMBERS) : true);
        return !(!gotPhoneState || !gotPhoneNumber);
    }

    private boolean isSimReady(int simState) {
        return TelephonyManager.SIM_STATE_READY == simState;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();

        try {
            temp.append("Android:").append(OsVersion);
            temp.append("|Device:").append(DeviceModel);
            temp.append("|DriverAppVer:").append(AppVersion);
        } catch (Exception e) {
            LogUtil.log(e);
        }


        return temp.toString();
    }
}
