/*
 * Creates and migrates the IM SQLite schema: two message tables, the chat list, group info,
 * members and permits, local group search text and read-sync stamps. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the stored version is lower than the version passed
 * to the constructor. upgradeDB opens and closes the database once with a listener set, so any
 * migration runs during that open and the listener hears its begin and end. onUpgrade records the
 * starting version in the static OLD_VERSION and runs each step from that version onward by
 * falling through its switch.
 */
package com.sankuai.xm.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.util.DBUpgradeListener;
import com.sankuai.xm.im.util.IMLog;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Version of the schema onCreate builds; within this class it is only logged, since
     * SQLiteOpenHelper compares against the constructor's version argument.
     */
    public final static int VERSION = 6;
    /**
     * Set by onUpgrade to the version the file had before migrating; stays 0 in a process where no
     * upgrade ran, and as a static it is shared by every helper instance.
     */
    public static int OLD_VERSION = 0;

    /**
     * Non-null only while upgradeDB runs, so onUpgrade reports begin and end only for migrations
     * started from there.
     */
    private DBUpgradeListener mDBUpgradeListener;

    public DBHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }

    /**
     * Forces the open, and with it any onCreate or onUpgrade, while the listener is set. Any
     * failure of the open, including the RuntimeException that onUpgrade rethrows, is logged and
     * swallowed here, so the caller gets no failure signal.
     */
    public void upgradeDB(DBUpgradeListener upgradeListener) {
        mDBUpgradeListener = upgradeListener;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            IMLog.error("DBHelper.upgradeDB exception: " + e.toString());
        }
        if (db != null) {
            // The handle is closed right away; the open only serves to run the migration.
            db.close();
        }
        // Cleared so that later opens by other code fire no callbacks.
        mDBUpgradeListener = null;
    }

    /**
     * Builds the whole current schema in one pass, so a new file already has everything the
     * upgrade steps add: the extension columns, chat_list.reserve32_4, ginfo.cid, and the sender,
     * slid/sstamp and sstamp indexes. Unlike an upgrade from version 3, ginfo rows here start with
     * cid 0 by default.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        IMLog.log("DBHelper.onCreate. version=" + VERSION);

        db.execSQL("CREATE TABLE msg_info("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "slId integer, peerAppid integer,"
                + "type integer, msgid integer, sender integer,"
                + "recver integer, sstamp integer, dir integer, msgStatus integer, fileStatus integer, "
                + "fromName text, msgUuid text,"
                + "content text, content_reserve1 text, content_reserve2 text, content_reserve3 text,"
                + " reserve_string1 text,"
                + "reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer,"
                + " reserve64_3 integer,"
                + "reserve64_4 integer, reserve64_5 integer, reserve32_1 integer, reserve32_2 integer, reserve32_3 integer,"
                + "reserve32_4 integer, reserve32_5 integer, "
                + "extension text" + ")");
        // Unique on msgUuid, so a plain insert of a second row with the same uuid fails with a
        // constraint error.
        db.execSQL("CREATE UNIQUE INDEX message_uuid_index ON msg_info (msgUuid);");
        db.execSQL("CREATE INDEX message_sid_index ON msg_info (slId, peerAppid);");

        db.execSQL("CREATE TABLE grp_msg_info("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "slId integer, peerAppid integer,"
                + "type integer, msgid integer, sender integer,"
                + "recver integer, sstamp integer, dir integer, msgStatus integer, fileStatus integer, "
                + "fromName text, groupName text, msgUuid text,"
                + "content text, content_reserve1 text, content_reserve2 text, content_reserve3 text,"
                + " reserve_string1 text,"
                + "reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer,"
                + " reserve64_3 integer,"
                + "reserve64_4 integer, reserve64_5 integer, reserve32_1 integer, reserve32_2 integer, reserve32_3 integer,"
                + "reserve32_4 integer, reserve32_5 integer, "
                + "extension text" + ")");
        db.execSQL("CREATE UNIQUE INDEX grp_message_uuid_index ON grp_msg_info (msgUuid);");
        db.execSQL("CREATE INDEX grp_message_sid_index ON grp_msg_info (slId);");

        db.execSQL("CREATE TABLE chat_list("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "key text, peerAppid integer, category integer, unread integer, type integer, msgid integer, "
                + "sender integer, recver integer, sstamp integer, msgStatus integer, fromName text, groupName text, msgUuid text,"
                + "content text, content_reserve1 text, content_reserve2 text, content_reserve3 text,"
                + " reserve_string1 text,"
                + "reserve_string2 text, reserve_string3 text, reserve64_1 integer, reserve64_2 integer, reserve64_3 integer,"
                + "reserve32_1 integer, reserve32_2 integer, reserve32_3 integer, reserve32_4 integer, "
                + "extension text" + ")");
        // One chat_list row per key; inserting a duplicate key violates this index.
        db.execSQL("CREATE UNIQUE INDEX chatlist_key_index ON chat_list (key);");


        db.execSQL("CREATE TABLE ginfo("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "gid integer, status integer, cts integer, "
                + "uts integer, name text, avatarUrl text, info text, queryTs integer, jsonExt text, cid integer default 0" + ")");
        // At most one ginfo row per gid, which GrpInfoTable relies on when it reads only the first
        // matching row.
        db.execSQL("CREATE UNIQUE INDEX ginfo_gid_index ON ginfo (gid);");

        db.execSQL("CREATE TABLE glist("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "gid integer, type integer, "
                + "jts integer, name text" + ")");
        db.execSQL("CREATE UNIQUE INDEX glist_gid_index ON glist (gid);");


        db.execSQL("CREATE TABLE gmember("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "gid integer, uid integer, "
                + "jts integer, role text, jsonExt text" + ")");

        // With ON CONFLICT REPLACE, inserting an existing (gid, permit) pair deletes the old row
        // and inserts the new one, which then gets a new _id.
        db.execSQL("CREATE TABLE gpermit("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "gid integer, permit text, value integer, "
                + "UNIQUE (gid, permit) ON CONFLICT REPLACE" + ")");


        // One membership row per (gid, uid) pair; the next index serves lookups by gid alone.
        db.execSQL("CREATE UNIQUE INDEX gmember_index ON gmember (gid, uid);");
        db.execSQL("CREATE INDEX gmember_gid_index ON gmember (gid);");

        // gid is an INTEGER PRIMARY KEY, so it is the rowid itself and stays unique without a
        // separate index.
        db.execSQL("CREATE TABLE ginfo_local_search("
                + " gid integer PRIMARY KEY, content text" + ")");


        db.execSQL("CREATE TABLE msg_read_sync("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "chatId integer, chatType integer, "
                + "peerAppid integer, lstamp integer, rstamp integer" + ")");

        db.execSQL("CREATE INDEX sync_index ON msg_read_sync (chatId, chatType, peerAppid);");
        db.execSQL("CREATE INDEX message_sender_index ON msg_info (sender);");
        db.execSQL("CREATE INDEX grp_message_sender_index ON grp_msg_info (sender);");
        db.execSQL("CREATE INDEX message_slid_sstamp_index ON msg_info (slid, sstamp);");
        db.execSQL("CREATE INDEX grp_message_slid_sstamp_index ON grp_msg_info (slid, sstamp);");
        db.execSQL("CREATE INDEX message_sstamp_index ON msg_info (sstamp);");
        db.execSQL("CREATE INDEX grp_message_sstamp_index ON grp_msg_info (sstamp);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        IMLog.log("DBHelper.onUpgrade, ver1/ver2=" + oldVersion + "/" + newVersion);
        if (mDBUpgradeListener != null) {
            mDBUpgradeListener.onDBUpgradeBegin("im");
        }

        OLD_VERSION = oldVersion;
        try {
            // The cases have no break, so starting at oldVersion every later step runs in order.
            // For example, oldVersion 3 adds ginfo.cid, sets it to 1 on all existing rows, runs
            // upgrade4To5 and then creates the sstamp indexes, while oldVersion 5 only creates the
            // sstamp indexes. Any other value, such as 0 or 6, reaches default and changes
            // nothing.
            switch (oldVersion) {
                case 1:
                    db.execSQL("alter table msg_info add COLUMN extension text");
                    db.execSQL("alter table grp_msg_info add COLUMN extension text");
                    db.execSQL("alter table chat_list add COLUMN extension text");
                case 2:
                    upgrade2To3(db);
                case 3:
                    db.execSQL("alter table ginfo add COLUMN cid integer default 0");
                    ContentValues values = new ContentValues();
                    values.put("cid", 1);
                    // With no where clause, every ginfo row present at upgrade time gets cid 1,
                    // while rows inserted later take the column default 0.
                    db.update("ginfo", values, null, null);
                case 4:
                    upgrade4To5(db);
                case 5:
                    // These statements are not guarded the way upgrade4To5's are, so if either
                    // index already exists the error reaches the catch below and the whole upgrade
                    // fails.
                    db.execSQL("CREATE INDEX message_sstamp_index ON msg_info (sstamp);");
                    db.execSQL("CREATE INDEX grp_message_sstamp_index ON grp_msg_info (sstamp);");
                default:
            }
        } catch (Exception e) {
            // A throwing statement skips the remaining steps. It is logged, the end callback
            // fires, and the exception is rethrown so the file keeps its old version.
            IMLog.log("DBHelper.onUpgrade, exception:"+e.toString());
            if (mDBUpgradeListener != null) {
                mDBUpgradeListener.onDBUpgradeEnd("im");
            }
            throw new RuntimeException(e);
        }

        if (mDBUpgradeListener != null) {
            mDBUpgradeListener.onDBUpgradeEnd("im");
        }
        IMLog.log("DBHelper.onUpgrade succeed.");
    }

    /**
     * Wraps the column add in its own transaction and only logs an error without rethrowing it, so
     * onUpgrade goes on to the next step even if the column already exists.
     */
    private void upgrade2To3(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE chat_list ADD COLUMN reserve32_4 integer");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            IMLog.error("DBHelper upgrade2To3 e: " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * None of these CREATE INDEX statements says IF NOT EXISTS, so an existing index throws. The
     * catch logs it and skips the statements after the failing one, but onUpgrade still continues.
     */
    private void upgrade4To5(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE INDEX message_sender_index ON msg_info (sender);");
            db.execSQL("CREATE INDEX grp_message_sender_index ON grp_msg_info (sender);");
            db.execSQL("CREATE INDEX message_slid_sstamp_index ON msg_info (slid, sstamp);");
            db.execSQL("CREATE INDEX grp_message_slid_sstamp_index ON grp_msg_info (slid, sstamp);");
        } catch (Throwable e) {
            IMLog.error("DBHelper upgrade4To5 e: " + e.toString());
        }
    }

}
