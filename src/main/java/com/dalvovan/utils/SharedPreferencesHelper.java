/*
 * A lazily created singleton wraps one SharedPreferences file. Every getter and setter goes
 * straight to that file, so a value written through the helper is seen by the next read through
 * it.
 */
package com.dalvovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one private preferences file.
 */
public class SharedPreferencesHelper {
    private static SharedPreferencesHelper mInstance;
    /**
     * Kept only to tell whether the cached instance belongs to the current application context.
     */
    private Context mAppContext;
    private SharedPreferences mPrefs;

    private SharedPreferencesHelper(Context appContext) {
        mAppContext = appContext;
        mPrefs = appContext.getSharedPreferences("parking_prefs", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application object (a new one only if the application was recreated).
     */
    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The comparison is by identity, so a different application object gets a new helper bound
        // to its own preferences.
        if (mInstance == null || mInstance.mAppContext != appContext) {
            mInstance = new SharedPreferencesHelper(appContext);
        }
        return mInstance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after it sees the value, but a disk failure is never reported to the caller.
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    /**
     * After removal, the getters return whatever default their caller passes.
     */
    public void removeItem(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
