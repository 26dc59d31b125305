package ru.meltavan.customerclient.common;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Журнал приложения поверх android.util.Log.
 * Levels used by callers: 1 - information, 2 - warning, 3 - error; any other value is debug output.
 */
public class LogUtil {

    private static final String TAG = "CustomerClient";

    public static void log(int level, String message) {
        switch (level) {
            case 1:
                Log.i(TAG, String.valueOf(message));
                break;
            case 2:
                Log.w(TAG, String.valueOf(message));
                break;
            case 3:
                Log.e(TAG, String.valueOf(message));
                break;
            default:
                Log.d(TAG, String.valueOf(message));
        }
    }

    /**
     * The message is a String.format pattern, e.g. log(1, "ID заказа: %s", 42).
     */
    public static void log(int level, String format, Object... args) {
        log(level, String.format(format, args));
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Sends the event to Firebase Analytics and notes it in the log.
     */
    public static void logEvent(FirebaseAnalytics analytics, String event, Bundle params) {
        analytics.logEvent(event, params);
        log(1, "Event: " + event);
    }
}
