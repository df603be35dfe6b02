/*
 * Static helpers that read and write string and boolean values in the private "app_runtime"
 * preferences file, so every caller passing a context from this app shares the same values.
 */
package com.quabevex.userapp.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {
    public static final String KEY_HOST_ENTRY = "key_setting_host";
    // record if start up flag
    public static final String KEY_FIRST_STARUP_FLAG = "key_first_startup";

    public static final String KEY_JPUSH_ID = "jpush_id";

    private static final String STORE_NAME = "app_runtime";

    /**
     * Reads the STORE_NAME file that the setters write.
     */
    public static String getString(Activity context, String key, String defaultV) {

        final SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultV);
    }

    public static void setString(Context context, String key, String value) {
        final SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultV) {

        final SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // A key stored by setString cannot be read here; SharedPreferences throws
        // ClassCastException on such a type mismatch.
        return preferences.getBoolean(key, defaultV);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        final SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }

}
