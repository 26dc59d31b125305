/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network.
 */
package ru.meltavan.customerclient.common.SystemManagers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Состояние устройства.
 */
public class Device {

    /**
     * True when the device has a connected network.
     */
    public static boolean hasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
