/*
 * Creates and migrates the SQLite schema for user info, config, key-value, roster, local search
 * and star data through Android's SQLiteOpenHelper. upgradeDB sets a listener and opens a writable
 * database, which makes the framework run onCreate or onUpgrade as needed; it then closes the
 * database and clears the listener. Because of this, onUpgrade only reports begin and end to a
 * listener while upgradeDB is running. onCreate builds the full schema in one transaction, while
 * onUpgrade applies the steps from the stored version forward by falling through switch cases.
 */
package com.sankuai.xm.uinfo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.util.DBUpgradeListener;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.uinfo.util.UInfoLog;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Only logged by onCreate; the version that SQLiteOpenHelper compares against is the
     * constructor argument, not this field.
     */
    public static final int VERSION = 5;
    /**
     * Static and written by onUpgrade with the version the upgrade started from; it stays 0 in a
     * process where no upgrade has run.
     */
    public static int OLD_VERSION = 0;
    /**
     * Non-null only for the duration of upgradeDB, so onUpgrade fires callbacks only on opens made
     * from there.
     */
    private DBUpgradeListener mDBUpgradeListener;

    /**
     * The null cursor factory means default cursors are used; the version argument decides whether
     * onCreate or onUpgrade runs when the database is first opened.
     */
    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public void upgradeDB(DBUpgradeListener dbUpgradeListener) {
        mDBUpgradeListener = dbUpgradeListener;

        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Opening triggers onCreate for a new file or onUpgrade when the stored version is
            // lower; any failure is logged and swallowed, so callers never see an exception.
            sqLiteDatabase = getWritableDatabase();
        } catch (Exception e) {
            UInfoLog.error("DBHelper.upgradeDB exception: " + e.toString());
        }

        if (sqLiteDatabase != null) {
            // The connection was opened only to trigger creation or migration, so it is closed
            // right away.
            sqLiteDatabase.close();
        }
        // Cleared so that later opens through other paths do not fire listener callbacks.
        mDBUpgradeListener = null;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        ProtoLog.log("DBHelper.onCreate. version=" + VERSION);
        // All seven statements run in one transaction and are committed together by
        // setTransactionSuccessful followed by endTransaction.
        db.beginTransaction();

        final String createTableInfoSql = "CREATE TABLE uinfo(" +
                "uid integer primary key, " +
                "nick text, " +
                "mobile text, " +
                "passport text, " +
                "sign text, " +
                "address text, " +
                "sex integer, " +
                "age integer, " +
                "avatar text, " +
                "avatar_big text, " +
                "source integer, " +
                "stamp integer, " +
                "remark text, " +
                "star integer, " +
                "json_ext text, " +
                "buddylist_ext text, " +
                "status integer default 1, " +
                "user_type integer default 1, " +
                "cid integer default 0)";

        final String uconfigSql = "CREATE TABLE uconfig(" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "key1 text, " +
                "key2 text, " +
                "value text)";

        final String uconfigVersionSql = "CREATE TABLE key_value(" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "key text, " +
                "value text, " +
                "UNIQUE(key))";

        final String rosterTableSql = "CREATE TABLE roster( " +
                "uid integer PRIMARY KEY, " +
                "nick text, " +
                "remark text, " +
                "star text, " +
                "status integer, " +
                "json_ext text)";

        final String contentSql = "CREATE TABLE uinfo_local_search( " +
                "uid integer PRIMARY KEY, " +
                "content text)";

        final String rosterIndexSql = "CREATE UNIQUE INDEX buddylist_index ON roster (uid);";

        final String starTableSql = "CREATE TABLE star( " +
                "uid integer PRIMARY KEY, " +
                "nick text)";
        db.execSQL(createTableInfoSql);
        db.execSQL(uconfigSql);
        db.execSQL(uconfigVersionSql);
        db.execSQL(rosterTableSql);
        db.execSQL(contentSql);
        db.execSQL(rosterIndexSql);
        db.execSQL(starTableSql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int ver1, int ver2) {
        ProtoLog.log("DBHelper.onUpgrade, ver1/ver2=" + ver1 + "/" + ver2);

        if (null != mDBUpgradeListener) {
            // The begin callback fires with the name "uinfo" before any schema change is made.
            mDBUpgradeListener.onDBUpgradeBegin("uinfo");
        }
        OLD_VERSION = ver1;
        try {
            db.beginTransaction();
            // There are no break statements, so execution starts at the case for the stored
            // version and falls through every later case. For example, stored version 2 gets the
            // status, user_type and cid columns plus the star table. A version matching no case
            // runs nothing and commits an empty transaction.
            switch (ver1) {
                case 1:
                    final String rosterTableSql = "CREATE TABLE roster( " +
                            "uid integer PRIMARY KEY, " +
                            "nick text, " +
                            "remark text, " +
                            "star text, " +
                            "status integer, " +
                            "json_ext text)";
                    final String rosterIndexSql = "CREATE UNIQUE INDEX buddylist_index ON roster (uid);";
                    db.execSQL(rosterTableSql);
                    db.execSQL(rosterIndexSql);
                case 2:
                    final String userInfoStatusAddColumn = "alter table uinfo add COLUMN status integer DEFAULT 1";
                    db.execSQL(userInfoStatusAddColumn);
                case 3:
                    final String userInfoTypeAddColumn = "alter table uinfo add COLUMN " + "user_type integer DEFAULT 1";
                    db.execSQL(userInfoTypeAddColumn);
                    final String userInfoClientTypeColumn = "alter table uinfo add COLUMN " + "cid integer DEFAULT 0";
                    db.execSQL(userInfoClientTypeColumn);
                    // 手动重置uinfo表里的客户端标志
                    ContentValues cv = new ContentValues();
                    // A null where clause updates every existing row, giving them cid 1 instead of
                    // the column default 0.
                    cv.put("cid", 1);
                    db.update("uinfo", cv, null, null);
                case 4:
                    final String starTableSql = "CREATE TABLE star( " +
                            "uid integer PRIMARY KEY, " +
                            "nick text)";
                    db.execSQL(starTableSql);
            }

            // Reached only if every statement succeeded. If one throws, the catch logs it and the
            // finally ends the transaction unmarked, so this call's changes are not committed.
            db.setTransactionSuccessful();
            ProtoLog.log("DBHelper.onUpgrade succeed.");
        } catch (Exception e) {
            ProtoLog.log("DBHelper.onUpgrade, exception:" + e.toString());
        } finally {
            // The inTransaction check skips endTransaction when beginTransaction itself threw.
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
        // The end callback fires whether the upgrade succeeded or failed.
        if (null != mDBUpgradeListener) {
            mDBUpgradeListener.onDBUpgradeEnd("uinfo");
        }
    }
}
