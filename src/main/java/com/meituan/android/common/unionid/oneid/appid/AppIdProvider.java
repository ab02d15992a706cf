/*
 * Serves this app's stored appid to other apps through a read-only content provider. A caller
 * builds the provider URI with getUri from the target package name and queries it. query ignores
 * the URI and all its arguments, looks first in shared preferences and then on the sd card, and
 * wraps the first non-empty value in a one-row cursor. Insert, update and delete change nothing.
 */
package com.meituan.android.common.unionid.oneid.appid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.unionid.oneid.cache.OneIdSharePref;
import com.meituan.android.common.unionid.oneid.cache.OneIdStorage;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.paladin.b;

/**
 * 通过ContentProvider来获取其他应用存储的appid.
 * 使用方法:
 *      Uri uri = Uri.withAppendedPath(AppIdProvider.getUri(packageName), appid);
 *      Cursor cursor = context.getContentResolver().query(uri, new String[]{AppIdProvider.APPID_COLUMN_NAME}, null, null, null);
 *      if (cursor != null) {
 *          if (cursor.moveToFirst()) {
 *              mAppidEditView.setText(cursor.getString(cursor.getColumnIndex(AppIdProvider.APPID_COLUMN_NAME)));
 *          }
 *          cursor.close();
 *      }
 *
 */
public final class AppIdProvider extends ContentProvider {

  static {
    b.a("bead786d6071da4d29abc25239a54e84");
  }

  /**
   * Name of the single column in every cursor that query returns, whatever projection the caller
   * asks for.
   */
  public static String APPID_COLUMN_NAME = "appid";

  private static final String SCHEME = "content://";
  private static final String AUTHORITY_POSTFIX = ".AppIdProvider";



  public static Uri getUri(String providerPackageName) {
    return Uri.parse(SCHEME + providerPackageName + AUTHORITY_POSTFIX);
  }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
      Log.d("appid", "start query content provider:uri=" + uri + ",cur process=" + android.os.Process.myPid());
        // get appid and return
        String appid = OneIdSharePref.getInstance(AppUtil.getAppContext(getContext())).getLocalAppid();
        Log.d("appid", "content provider => get from share Preference:" + appid);
        // A null or empty value from preferences falls through to the sd card lookup.
        if (!TextUtils.isEmpty(appid)) {
            return createCursor(appid, APPID_COLUMN_NAME);
        }
        appid = OneIdStorage.getAppIdBySdcard();
        Log.d("appid", "content provider => get from sdcard:" + appid);
        if (!TextUtils.isEmpty(appid)) {
            return createCursor(appid, APPID_COLUMN_NAME);
        }

        // Returns null rather than an empty cursor when neither source has an appid, so callers
        // check for null before moveToFirst.
        return null;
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
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Builds an in-memory cursor with one column and exactly one row, which holds the appid.
     */
    static Cursor createCursor(String appid, String columnName) {
        String[] columnNames = new String[] {columnName};
        MatrixCursor cursor = new MatrixCursor(columnNames);
        cursor.addRow(new Object[]{appid});
        return cursor;
    }

}
