/*
 * Answers a read-only content provider query with one value from Flutter's shared preferences.
 * query checks the path segment and argument count, looks up the key, converts it to the requested
 * kind with the given default, and returns an empty cursor that carries the answer in its extras.
 * insert, update, delete and getType change nothing.
 */
package com.pelmelix.zy.truckbroker.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * 设置共享Provider：content://WlhyzybShareProvider/getShareData
 * selectionArgs 为 [key, 默认值, 类型("bool"/"str")]，从 FlutterSharedPreferences 读取，
 * 结果放在 cursor 的 extras 的 "data" 中
 */
public class ShareProvider extends ContentProvider {
    private static final String TAG = "ShareProvider";

    @Override
    public boolean onCreate() {
        // Nothing to set up here; the preferences are opened on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A wrong path or fewer than three arguments returns null instead of a cursor, so callers
        // must check for null.
        if (!"getShareData".equals(uri.getLastPathSegment()) || selectionArgs == null || selectionArgs.length < 3) {
            Log.e(TAG, "query 参数不正确:" + uri);
            return null;
        }
        // Dart 的 shared_preferences 把 bool 存为 boolean、字符串存为 String；类型不符时返回默认值
        Object value = getContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getAll().get(selectionArgs[0]);
        Bundle extras = new Bundle();
        // For example, arguments k, true, bool with no stored k give data true; a stored String
        // under a bool request also gives the parsed default. Boolean.parseBoolean yields false
        // for anything but true in any case.
        if ("bool".equals(selectionArgs[2])) {
            extras.putBoolean("data", value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(selectionArgs[1]));
        } else {
            // Any type argument other than bool, including unknown words, is handled as a string.
            extras.putString("data", value instanceof String ? (String) value : selectionArgs[1]);
        }
        // The cursor has no columns or rows; the answer exists only in its extras.
        MatrixCursor cursor = new MatrixCursor(new String[0]);
        cursor.setExtras(extras);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported and always report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
