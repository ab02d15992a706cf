/*
 * Lazily created singleton SQLite helper for sw.db, built from the ServiceWorkerManager's context
 * and holding a cache table and an s_config table. If the database file does not yet exist on
 * first access, it calls onUpgrade with the sentinel old version -1. That call deletes everything
 * under FileUtil's base directory before the database is opened. Moving from version 1 to 2 adds
 * the grp column to cache.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

public class SWDBHelper extends SQLiteOpenHelper {

  private static final int DB_VERSION_NONE = -1;
  private static final int DB_VERSION = 2;
  private static final String DB_NAME = "sw.db";

  private static final String TAG = "knb_sw_db";

  private static volatile SWDBHelper mInstance;

  public static SWDBHelper getInstance() {
    // Double-checked locking on the volatile field ensures only one instance is built. Throws
    // IllegalStateException when no ServiceWorkerManager exists.
    if (mInstance == null) {
      synchronized (SWDBHelper.class) {
        if (mInstance == null) {
          ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
          if (manager == null) {
            throw new IllegalStateException("no manager");
          }
          Context context = manager.getContext();
          mInstance = new SWDBHelper(context);
          if (!context.getDatabasePath(DB_NAME).exists()) {
            if (KNBWebManager.isDebug()) {
              Log.w(TAG, "no db exists, do clear");
            }
            // Passes a null database, which the -1 branch never uses.
            mInstance.onUpgrade(null, DB_VERSION_NONE, DB_VERSION);
          }
        }
      }
    }
    return mInstance;
  }

  private SWDBHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Debug-only logging of the table definitions; the statements actually executed are below.
    if (KNBWebManager.isDebug()) {
      String initCache = "CREATE TABLE IF NOT EXISTS cache ( id  integer PRIMARY KEY autoincrement , key text not null , scope text not null , grp text , hc integer not null default 0 , stamp int8 not null default 0 , hash text , header text ); ";
      String initConfig = "CREATE TABLE IF NOT EXISTS s_config ( id  integer PRIMARY KEY autoincrement , scope text not null , url text , file text , mime text , headers text , maxAge integer not null default 0 , exclude integer not null default 0 , noQuery integer not null default 0 , hash text ); ";
      Log.d(TAG, "cache: " + initCache + " config: " + initConfig);
    }
    // Both tables are created in one transaction. Any failure is swallowed and logged only in
    // debug builds, and the rollback leaves neither table.
    db.beginTransaction();
    try {
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS cache ( id  integer PRIMARY KEY autoincrement , key text not null , scope text not null , grp text , hc integer not null default 0 , stamp int8 not null default 0 , hash text , header text ); ");
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS s_config ( id  integer PRIMARY KEY autoincrement , scope text not null , url text , file text , mime text , headers text , maxAge integer not null default 0 , exclude integer not null default 0 , noQuery integer not null default 0 , hash text ); ");
      db.setTransactionSuccessful();
    } catch (Throwable e) {
      if (KNBWebManager.isDebug()) {
        Log.e(TAG, null, e);
      }
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (KNBWebManager.isDebug()) {
      Log.d(TAG, "onUpgrade: " + oldVersion + " - " + newVersion);
    }
    // -1 is the sentinel passed by getInstance, not a real SQLite version.
    if (oldVersion == DB_VERSION_NONE) {
      // drop all files
      try {
        FileUtil.deleteFileForce(FileUtil.getBaseDir());
      } catch (Throwable e) {
        if (KNBWebManager.isDebug()) {
          Log.e(TAG, null, e);
        }
      }
    } else if (oldVersion == 1 && newVersion == 2) {
      db.execSQL("ALTER TABLE cache ADD COLUMN grp text");
    }
  }
}
