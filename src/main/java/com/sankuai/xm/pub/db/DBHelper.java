/*
 * Creates and migrates the SQLite schema for public-account data: messages, chat list, account
 * info, subscriptions, menus, local search text and read-sync marks. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the stored version is lower than the version passed
 * to the constructor. upgradeDB forces that check by opening a writable database while a listener
 * is attached, so the listener is told when an upgrade begins and ends. Upgrade steps run from the
 * stored version onward by falling through the switch.
 */
package com.sankuai.xm.pub.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.util.DBUpgradeListener;
import com.sankuai.xm.pub.PubLog;

public class DBHelper extends SQLiteOpenHelper {
    private DBUpgradeListener mDBUpgradeListener;
    public static final int VERSION = 9;
    /**
     * onUpgrade sets this to the version the file had before upgrading; it stays 0 if no upgrade
     * ran in this process.
     */
    public static int OLD_VERSION = 0;

    public DBHelper(Context context, String dbname, int dbver) {
        super(context, dbname, null, dbver);
    }

    /**
     * The listener is set before getWritableDatabase so that onUpgrade can notify it, and it is
     * cleared afterwards. Failures to open are logged and swallowed. The database is closed
     * immediately, so this call only triggers creation or migration.
     */
    public void upgradeDB(DBUpgradeListener dbUpgradeListener) {
        mDBUpgradeListener = dbUpgradeListener;
        SQLiteDatabase database = null;
        try{
            database = getWritableDatabase();
        } catch (Exception e) {
            PubLog.error("DBHelper.upgradeDB exception: " + e.toString());
        }
        if(database != null){
            database.close();
        }
        mDBUpgradeListener = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msgUuid has a unique index, so inserting a second row with the same UUID fails unless
        // the insert handles conflicts. The two compound indexes cover lookups by account, and by
        // account plus peer, ordered by sstamp.
        db.execSQL("CREATE TABLE pub_msg_info(_id integer PRIMARY KEY AUTOINCREMENT, msgUuid text, msgid integer, type integer, category integer, pubUid integer, peerUid integer, sender integer, sstamp integer, dir integer, msgStatus integer, fileStatus integer, fromName text, content text, content_reserve1 text, content_reserve2 text, content_reserve3 text, reserve_string1 text, reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer, reserve64_3 integer, reserve64_4 integer, reserve64_5 integer, reserve32_1 integer, reserve32_2 integer, reserve32_3 integer, reserve32_4 integer, reserve32_5 integer, extension text)");
        db.execSQL("CREATE UNIQUE INDEX message_uuid_index ON pub_msg_info (msgUuid);");
        db.execSQL("CREATE INDEX message_pubuid_index ON pub_msg_info (pubUid, sstamp);");
        db.execSQL("CREATE INDEX message_peeruid_index ON pub_msg_info (pubUid, peerUid, sstamp);");

        // Allows one row per (pubUid, peerUid) pair, enforced both by the table's UNIQUE clause
        // and by the unique index below.
        db.execSQL("CREATE TABLE pub_chat_list(_id integer PRIMARY KEY AUTOINCREMENT, pubUid integer, peerUid integer, category integer, unread integer, msgUuid text, msgid integer, sstamp integer, sender integer, type integer, msgStatus integer, fromName text, content text, content_reserve1 text, content_reserve2 text, content_reserve3 text, reserve_string1 text, reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer, reserve64_3 integer, reserve32_1 integer, reserve32_2 integer, reserve32_3 integer, reserve32_4 integer, extension text, UNIQUE (pubUid, peerUid) )");
        db.execSQL("CREATE INDEX chatlist_pubuid_index ON pub_chat_list (pubUid);");
        db.execSQL("CREATE UNIQUE INDEX chatlist_peeruid_index ON pub_chat_list (pubUid, peerUid);");

        db.execSQL("CREATE TABLE pub_info(_id integer PRIMARY KEY AUTOINCREMENT, pubUid integer, status integer, type integer, menu_feature integer, uts integer, passport text, avatarUrl text, bigAvatarUrl text, name text, description text, json_ext text, isEncryed integer,  cid integer default 0, UNIQUE (pubUid) )");
        db.execSQL("CREATE UNIQUE INDEX pubInfo_index ON pub_info (pubUid);");

        db.execSQL("CREATE TABLE pub_subscribe(_id integer PRIMARY KEY AUTOINCREMENT, pubUid integer, name text, type integer,  json_ext text,  star integer,  UNIQUE (pubUid))");

        db.execSQL("CREATE TABLE pub_menu(_id integer PRIMARY KEY AUTOINCREMENT, pubUid integer, json text,  UNIQUE (pubUid))");
        db.execSQL("CREATE UNIQUE INDEX pubMenu_index ON pub_menu (pubUid);");

        // Keyed directly by pubUid, with no _id column.
        db.execSQL("CREATE TABLE pubinfo_local_search( pubUid integer PRIMARY KEY, content text)");
        db.execSQL("CREATE TABLE pub_sync_read(_id integer PRIMARY KEY AUTOINCREMENT, chatId integer, peerUid integer, chatType integer, lstamp integer, rstamp integer)");
        db.execSQL("CREATE UNIQUE INDEX pub_sync_unique_index ON pub_sync_read (chatId, chatType, peerUid);");
        db.execSQL("CREATE INDEX pub_message_sender_index ON pub_msg_info (sender);");
        db.execSQL("CREATE INDEX pub_message_sstamp_index ON pub_msg_info (sstamp);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PubLog.log("DBHelper.onUpgrade, oldVer=" + oldVersion + ", newVer=" + newVersion);
        if(mDBUpgradeListener != null) {
            mDBUpgradeListener.onDBUpgradeBegin("pub");
        }
        OLD_VERSION = oldVersion;
        // Each step falls through to the next; the first failure stops the upgrade
        try {
            // No case has a break, so each case runs its own step and every later one; oldVersion
            // 6 runs the cid, sender index and sstamp index steps. A version with no case, such as
            // 0, runs nothing. The first statement that throws jumps to the catch below and skips
            // all remaining steps.
            switch (oldVersion) {
                case 1:
                    db.execSQL("CREATE TABLE pub_menu(_id integer PRIMARY KEY AUTOINCREMENT, pubUid integer, json text,  UNIQUE (pubUid))");
                    db.execSQL("CREATE UNIQUE INDEX pubMenu_index ON pub_menu (pubUid);");
                case 2:
                    db.execSQL("alter table pub_msg_info add COLUMN extension text");
                    db.execSQL("alter table pub_chat_list add COLUMN extension text");
                    db.execSQL("alter table pub_info add COLUMN isEncryed integer DEFAULT 0");
                case 3:
                    //升级DB时，有新字段的加字段
                    db.execSQL("alter table pub_subscribe add COLUMN star integer DEFAULT 0");
                    db.execSQL("CREATE TABLE pub_sync_read(_id integer PRIMARY KEY AUTOINCREMENT, chatId integer, peerUid integer, chatType integer, lstamp integer, rstamp integer)");
                    db.execSQL("CREATE INDEX pub_sync_index ON pub_sync_read (chatId, chatType, peerUid);");
                case 4:
                    // Replaces the non-unique index created in step 3 with a unique one. Rows are
                    // deleted first, because building a unique index fails while duplicate
                    // (chatId, chatType, peerUid) rows exist.
                    db.execSQL("DROP INDEX pub_sync_index");
                    db.delete("pub_sync_read", null, null);
                    db.execSQL("CREATE UNIQUE INDEX pub_sync_unique_index ON pub_sync_read (chatId, chatType, peerUid);");
                case 5:
                    upgrade5To6(db);
                case 6:
                    // The update below sets cid to 1 on rows that exist at upgrade time; rows
                    // inserted later get the column default of 0.
                    db.execSQL("alter table pub_info add COLUMN cid integer DEFAULT 0");
                    ContentValues values = new ContentValues();
                    values.put("cid", 1);
                    db.update("pub_info", values, null, null);
                case 7:
                    upgrade7To8(db);
                case 8:
                    // This step adds the single-column sstamp index and drops
                    // pub_message_pubuid_sstamp_index. If the drop throws, the catch below logs
                    // it.
                    db.execSQL("CREATE INDEX pub_message_sstamp_index ON pub_msg_info (sstamp);");
                    db.execSQL("DROP INDEX pub_message_pubuid_sstamp_index;");
            }
        }catch (Exception ex){
            PubLog.log("DBHelper.onUpgrade, ex=" + ex.toString());
        }
        // The end notice is sent whether or not an upgrade step threw.
        if (mDBUpgradeListener != null) {
            mDBUpgradeListener.onDBUpgradeEnd("pub");
        }
    }

    /**
     * 在事务中为pub_chat_list添加reserve32_4列
     */
    private void upgrade5To6(SQLiteDatabase db) {
        // The column is added in its own transaction, and any error is logged and swallowed, so a
        // failure here does not stop the later steps in onUpgrade.
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE pub_chat_list ADD COLUMN reserve32_4 integer");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            PubLog.error("DBHelper upgrade5To6 e: " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 为pub_msg_info的sender列添加索引
     */
    private void upgrade7To8(SQLiteDatabase db) {
        // Errors here are logged and swallowed, so onUpgrade still goes on to the version 8 step.
        try {
            db.execSQL("CREATE INDEX pub_message_sender_index ON pub_msg_info (sender);");
        } catch (Throwable e) {
            PubLog.error("DBHelper upgrade7To8 e: " + e.toString());
        }
    }
}
