/*
 * Checks and requests Android runtime permissions for location, contacts, storage and camera. The
 * `check*` and `is*Granted` methods only read the current grant state through `checkPermission`.
 * The `request*` methods ask the system for permissions, with the result arriving in the
 * activity's permission callback. Each request method remembers the last non-null activity it was
 * given in the shared static `activity` field and falls back to it when later called with null.
 */
package ru.meltavan.customerclient.classes.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.activitys.partner_program.PartnerProgramActivity;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.common.Toast.ToastHelper;
import ru.meltavan.customerclient.interfaces.IAction;

public class AppPermissionHelper {

    /**
     * Request codes passed to `ActivityCompat.requestPermissions` so the activity's result
     * callback can tell requests apart; camera and contact requests use 46 and 47, while the
     * storage, location and generic requests pass 0.
     */
    public static final int KEY_REQUEST_LOCATION = 45;
    public static final int KEY_REQUEST_CAMERA = 46;
    public static final int KEY_REQUEST_CONTACTS = 47;

    /**
     * Last non-null activity handed to a request method; shared by all of them and read by
     * `getActivityOrDefault`.
     */
    @Nullable
    public static Activity activity;

    /**
     * Both coarse and fine location must be granted; the non-short-circuit `&` still evaluates
     * both checks.
     */
    public static boolean isLocationPermissionGranted(@Nonnull Context context) {
        boolean coarseLocation = checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        boolean fineLocation = checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");

        return coarseLocation & fineLocation;
    }

    public static boolean isContactPermissionGranted(@Nonnull Context context) {
        return checkPermission(context, "android.permission.READ_CONTACTS");
    }

    /**
     * Write and read external storage must both be granted; `&&` skips the read check once write
     * is missing.
     */
    public static boolean isStoragePermissionGranted(@Nonnull Context context) {
        return checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && checkPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static boolean isCameraPermissionGranted(@Nonnull Context context) {
        return checkPermission(context, "android.permission.CAMERA");
    }

    /**
     * Falls back to `MainActivity.Instance` when no activity has been stored yet by a request
     * method.
     */
    @Nonnull
    public static Activity getActivityOrDefault() {
        return (activity == null) ? MainActivity.Instance : activity;
    }

    /**
     * Runs `ignorCall` once per missing permission, so an array with two missing permissions
     * triggers it twice; granted ones are skipped.
     */
    public static void checkPermissions(Activity activity, String alertMessage, String[] permissions, IAction ignorCall) {
        for (int i = 0; i < permissions.length; i++) {
            if (!checkPermission(activity, permissions[i])) {
                ignorCall.action();
            }
        }
    }

    /**
     * Shows the long toast once for each missing permission for which
     * `shouldShowRequestPermissionRationale` returns false.
     */
    public static void checkPermissions(PartnerProgramActivity activity, String alertMessage, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (!checkPermission(activity, permissions[i])) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    ToastHelper.showLongToast(alertMessage);
                }
            }
        }
    }

    /**
     * Below API 21 (Lollipop) every permission counts as granted; from API 21 the result comes
     * from `ContextCompat.checkSelfPermission`.
     */
    public static boolean checkPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String [] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    /**
     * Requests write and read storage without first checking whether they are already granted, and
     * sets `BaseActivity`'s location-permission flag before the request; returns true both when
     * the request is sent and when there is no activity at all.
     */
    public static boolean requestStoragePermition(Activity _activity) {
        if (_activity != null) {
            activity = _activity;
        }

        List<String> neededPermissions = new ArrayList<>();

        // No activity passed and none stored, so there is nothing to request against.
        if (_activity == null && activity == null) {
            return true;
        }
        if (_activity == null) {
            _activity = activity;
        }

        neededPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        neededPermissions.add("android.permission.READ_EXTERNAL_STORAGE");

        if (!neededPermissions.isEmpty()) {
            String[] permissions = new String[neededPermissions.size()];
            permissions = neededPermissions.toArray(permissions);
            BaseActivity.setShowLocationPermissions(true);
            ActivityCompat.requestPermissions(_activity, permissions, 0);
            return true;
        }
        return false;
    }

    /**
     * Requests only when coarse or fine location is missing, and then asks for both together with
     * request code 0.
     */
    public static void requestLocationPermitionIfNeeds(Activity _activity) {
        if (_activity != null) {
            activity = _activity;
        }

        List<String> neededPermissions = new ArrayList<>();

        if (_activity == null && activity == null) {
            return;
        }
        if (_activity == null) {
            _activity = activity;
        }

        if (!checkPermission(_activity, "android.permission.ACCESS_COARSE_LOCATION") || !checkPermission(_activity, "android.permission.ACCESS_FINE_LOCATION")) {
            neededPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
            neededPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        }

        if (!neededPermissions.isEmpty()) {
            String[] permissions = new String[neededPermissions.size()];
            permissions = neededPermissions.toArray(permissions);
            BaseActivity.setShowLocationPermissions(true);
            ActivityCompat.requestPermissions(_activity, permissions, 0);
        }
    }

    /**
     * Asks for contacts with code 47 without checking the current grant; returns silently when no
     * activity is known.
     */
    public static void requestContactPermition(Activity _activity) {
        if (_activity != null) {
            activity = _activity;
        }

        List<String> neededPermissions = new ArrayList<>();

        if (_activity == null && activity == null) {
            return;
        }
        if (_activity == null) {
            _activity = activity;
        }

        neededPermissions.add("android.permission.READ_CONTACTS");

        if (!neededPermissions.isEmpty()) {
            String[] permissions = new String[neededPermissions.size()];
            permissions = neededPermissions.toArray(permissions);
            ActivityCompat.requestPermissions(_activity, permissions, KEY_REQUEST_CONTACTS);
        }
    }

    /**
     * Asks for the camera with code 46 without checking the current grant; like the storage
     * request, returns true even when no activity is known.
     */
    public static boolean requestCameraPermission(Activity _activity) {
        if (_activity != null) {
            activity = _activity;
        }

        List<String> neededPermissions = new ArrayList<>();

        if (_activity == null && activity == null) {
            return true;
        }
        if (_activity == null) {
            _activity = activity;
        }

        neededPermissions.add("android.permission.CAMERA");

        if (!neededPermissions.isEmpty()) {
            String[] permissions = new String[neededPermissions.size()];
            permissions = neededPermissions.toArray(permissions);
            ActivityCompat.requestPermissions(_activity, permissions, KEY_REQUEST_CAMERA);

            return true;
        }

        return false;
    }

}
