/*
 * Stores and reads single values in the rongcheng_flutter_share_data preferences file. The typed
 * SharedPreferences call is chosen from the runtime class of the value or the default. put and get
 * must agree on the type for a key: a key stored as int and read with a String default makes
 * getString throw ClassCastException.
 */
package com.example.rongcheng_flutter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，类型由默认值 / 存入的值决定
 */
public class SPUtils {
    private static final String FILE_NAME = "rongcheng_flutter_share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, including null, are stored as their String.valueOf text, so null
            // becomes the string null and a Double becomes its decimal text.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously, but the in-memory value is visible to get at once.
        editor.apply();
    }

    /**
     * Returns the stored value when the key exists, else the default unchanged.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default of any other type, including null, reads a string and falls back to
        // String.valueOf of the default; a null default therefore yields the text null when the
        // key is absent.
        return sp.getString(key, String.valueOf(defaultObject));
    }
}
