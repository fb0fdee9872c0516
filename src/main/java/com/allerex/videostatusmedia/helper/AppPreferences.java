/*
 * Wraps the app's default shared preferences in one lazily created instance that stores int, long,
 * string and boolean values under caller-chosen keys. It also reads back a few int settings with
 * built-in defaults.
 */
package com.allerex.videostatusmedia.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allerex.videostatusmedia.app.MyApplication;

public class AppPreferences {


    private SharedPreferences preferences = null;
    private static AppPreferences instance;

    private AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferences getInstance() {
        // The first call builds the instance from the application object, and every later caller
        // shares that same preferences handle.
        if (instance == null) instance = new AppPreferences(MyApplication.getInstance());
        return instance;
    }

    public void putValue(String key, Object value) {

        LogUtil.logDebug("Key : " + key + ", Value: " + value);

        SharedPreferences.Editor editor = preferences.edit();
        // Only Integer, Long, String and Boolean values are written. Any other type, or null,
        // leaves the editor empty, and apply still runs with nothing to save.
        if (value instanceof Integer)
            editor.putInt(key, (int) value);
        else if (value instanceof Long)
            editor.putLong(key, (long) value);
        else if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        editor.apply();
    }

    public int getInt(String key, int default_value) {
        return preferences.getInt(key, default_value);
    }

    public String getString(String key, String default_value) {
        return preferences.getString(key, default_value);
    }

    /**
     * These four getters read with getInt and widen to long, so their keys must hold Integer
     * values. With no saved value, interstitial_ad_count gives 4.
     */
    public long getInterstitialAdCount() {
        return getInt("interstitial_ad_count", 4);
    }

    public long getListNativePosition() {
        return getInt("list_native_position", 6);
    }

    public long getCurrentAppVersion() {
        return getInt("current_app_version", 11);
    }

    public long getAskRateOnCount() {
        return getInt("ask_rate_on_count", 2);
    }


}
