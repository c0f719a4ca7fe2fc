/*
 * Wraps one private SharedPreferences file, named by TAG, behind static methods. init creates the
 * single instance, whose constructor fills the static preferences and editor fields. Until init
 * runs, writes are ignored and reads return -1 or an empty string, whatever default is passed.
 * Each write commits at once, so it is stored synchronously before returning.
 */
package com.calberio.autoconfig.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoconfigSavePreferencesData {
    private static final String TAG = "AutoconfigSavePreferencesData";
    private static AutoconfigSavePreferencesData savePreferencesData;
    private static SharedPreferences sharePreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Only the first call's context is used; later calls do nothing.
     */
    public static void init(Context context) {
        if (savePreferencesData == null) {
            savePreferencesData = new AutoconfigSavePreferencesData(context);
        }
    }

    private AutoconfigSavePreferencesData(Context pContext) {
        sharePreferences = pContext.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        editor = sharePreferences.edit();
    }

    private AutoconfigSavePreferencesData(Context pContext, String TAG) {
        sharePreferences = pContext.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        editor = sharePreferences.edit();
    }

    /**
     * commit blocks until the change is written, so calling this on the main thread does disk I/O
     * there.
     */
    public static void putStringData(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void putIntegerData(String key, int value) {
        if (editor != null) {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void putLongData(String key, long value) {
        if (editor != null) {
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Returns -1 before init even when defValue differs; after init a missing key gives defValue.
     */
    public static long getLongData(String key, long defValue) {
        if (sharePreferences == null) {
            return -1;
        } else {
            return sharePreferences.getLong(key, defValue);
        }
    }

    /**
     * A missing key and the uninitialised state both give an empty string, so the two cannot be
     * told apart.
     */
    public static String getStringData(String key) {
        if (sharePreferences == null) {
            return "";
        } else {
            return sharePreferences.getString(key, "");
        }
    }

    public static int getIntegerData(String key, int argDefaultValue) {
        if (sharePreferences == null) {
            return -1;
        } else {
            return sharePreferences.getInt(key, argDefaultValue);
        }
    }

    public static void deleteKey(String key) {
        if (editor != null) {
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Counts all stored entries; -1 means init has not run.
     */
    public static int getSize() {
        if (sharePreferences == null) {
            return -1;
        } else {
            return sharePreferences.getAll().size();
        }
    }

    /**
     * Removes every entry from this preferences file.
     */
    public static void clear() {
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }
}
