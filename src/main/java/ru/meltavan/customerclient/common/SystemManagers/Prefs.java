package ru.meltavan.customerclient.common.SystemManagers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Настройки приложения: SharedPreferences приложения по умолчанию.
 * App calls init(Context) once in onCreate, before anything reads a setting.
 */
public class Prefs {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * An unset key gives "".
     */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    /**
     * An unset key gives false.
     */
    public static boolean getBool(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
