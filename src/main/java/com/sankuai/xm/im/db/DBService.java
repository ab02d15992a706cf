/*
 * Keeps one SQLite database open at a time and gives its tables to callers through per-table
 * objects. setContext must come before createDatabase, which closes any earlier file and opens the
 * one for the given uid and app. Each table getter returns null while no database is open. Each
 * table method also checks again through db(), so after release it does nothing and returns an
 * empty list, null, 0 or -1. Static helpers turn objects into ContentValues and cursor rows back
 * into objects, matching columns by name. The two message tables also keep in-memory sets of the
 * chats already loaded; release empties these sets.
 */
package com.sankuai.xm.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.im.GInfoItem;
import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.data.IMSyncReadItem;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.util.IMLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The IM module's store: one SQLite file per uid and app (its schema is DBHelper's), with a table
 * object for each table: messages between users (msg_info) and in groups (grp_msg_info), the chat
 * list, groups, their members and permits, the group search index and the read state. Each table
 * reads the database opened by the latest createDatabase; before that they do nothing and give
 * nothing back.
 */
public class DBService {
    /** Messages older than this are cleared when the store is tidied. */
    private static final long THREE_MONTHS = 7776000000L;
    /**
     * These three table names are shared by several methods. The other tables are named inline
     * where they are used.
     */
    private static final String MSG_TABLE = "msg_info";
    private static final String GRP_MSG_TABLE = "grp_msg_info";
    private static final String CHATLIST_TABLE = "chat_list";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DBService sInstance;

    /**
     * Only createDatabase reads the context, so it must be set before the first open.
     */
    private Context mContext;
    /**
     * Null until createDatabase succeeds, and null again after release. It is read through db()
     * and replaced only under this object's lock.
     */
    private SQLiteDatabase mDB;

    /**
     * The table objects hold no database reference and outlive each open file. The only per-file
     * state they hold is the message tables' loaded-chat sets, which release clears.
     */
    private final MsgTable mMsgTable = new MsgTable();
    private final GrpMsgTable mGrpMsgTable = new GrpMsgTable();
    private final ChatListTable mChatListTable = new ChatListTable();
    private final GInfoTable mGInfoTable = new GInfoTable();
    private final GListTable mGListTable = new GListTable();
    private final GMemberTable mGMemberTable = new GMemberTable();
    private final GPermitTable mGPermitTable = new GPermitTable();
    private final IMSyncReadTable mSyncReadTable = new IMSyncReadTable();
    private final GInfoLocalSearchTable mGInfoLocalSearchTable = new GInfoLocalSearchTable();

    public static DBService getInstance() {
        // The first check skips the lock on every later call. The second check, inside the lock,
        // stops two threads that both saw null from making two instances.
        if (sInstance == null) {
            synchronized (DBService.class) {
                if (sInstance == null) {
                    sInstance = new DBService();
                }
            }
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** Opens (creating or migrating) "<uid>-<appId>_im.db" in the app's files folder. */
    public synchronized void createDatabase(long uid, short appId) throws Exception {
        // uid 0 is refused before anything is closed, so a bad call leaves the current database
        // open.
        if (uid == 0) {
            throw new Exception("DBService.createDatabase with uid==0.");
        }
        if (mContext == null) {
            throw new Exception("DBService.createDatabase without a context.");
        }
        // Closes the previous file and empties the loaded-chat sets first. Otherwise those sets
        // would still list chats read from the other user's file.
        release();
        // For uid 42 and app 1 this gives <filesDir>/42-1_im.db, so each user and app pair has its
        // own file.
        String path = mContext.getFilesDir() + "/" + uid + "-" + appId + "_im.db";
        IMLog.log("DBService.createDatabase, db file=" + path);
        // DBHelper at DBHelper.VERSION creates or migrates the schema as the file is opened.
        mDB = new DBHelper(mContext, path, DBHelper.VERSION).getWritableDatabase();
        // a message that was going out when the app stopped did not go
        ContentValues values = new ContentValues();
        // Runs on every open, in both message tables. It only touches rows whose sender is this
        // uid and whose msgStatus is 3.
        values.put("msgStatus", 4);
        for (String table : new String[]{MSG_TABLE, GRP_MSG_TABLE}) {
            mDB.update(table, values, "sender=? AND msgStatus=?", new String[]{Long.toString(uid), "3"});
        }
    }

    public synchronized boolean isReady() {
        // True only while a database is held and still open. A file closed elsewhere counts as not
        // ready.
        return mDB != null && mDB.isOpen();
    }

    /** How many messages the user keeps: [0] with users, [1] in groups. */
    public Long[] getMessageCountByUid(long uid) {
        // Counts every row of each table in the open file, which belongs to one uid. Each count is
        // 0 without a database.
        return new Long[]{(long) count(MSG_TABLE, "1=1"), (long) count(GRP_MSG_TABLE, "1=1")};
    }

    public synchronized void release() {
        // Safe to call repeatedly: a null database is skipped, and clearing empty sets does
        // nothing.
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        mMsgTable.clear();
        mGrpMsgTable.clear();
    }

    private synchronized SQLiteDatabase db() {
        // Every table operation gets its database here. Because it shares the lock with
        // createDatabase and release, it never sees a database while it is being swapped, and it
        // returns null for one closed elsewhere.
        return mDB != null && mDB.isOpen() ? mDB : null;
    }

    public MsgTable getMsgTable() {
        // The table getters return null when no database is open, and callers such as
        // DBProxy.MessageDBProxy test for that. The database can still close after the getter
        // returns; each method then finds db() null and does nothing.
        return db() == null ? null : mMsgTable;
    }

    public GrpMsgTable getGrpMsgTable() {
        return db() == null ? null : mGrpMsgTable;
    }

    public ChatListTable getChatListTable() {
        return db() == null ? null : mChatListTable;
    }

    public GInfoTable getGInfoTable() {
        return db() == null ? null : mGInfoTable;
    }

    public GListTable getGListTable() {
        return db() == null ? null : mGListTable;
    }

    public GMemberTable getGMemberTable() {
        return db() == null ? null : mGMemberTable;
    }

    public GPermitTable getGPermitTable() {
        return db() == null ? null : mGPermitTable;
    }

    public IMSyncReadTable getSyncReadTable() {
        return db() == null ? null : mSyncReadTable;
    }

    public GInfoLocalSearchTable getGInfoLocalSearchTable() {
        return db() == null ? null : mGInfoLocalSearchTable;
    }

    // ---- rows ----

    private static ContentValues msgValues(MsgInfo m, boolean grp) {
        // Column names must match DBHelper's schema. category is not stored; msgFrom derives it
        // from the table the row came from.
        ContentValues v = new ContentValues();
        v.put("slId", m.slId);
        v.put("peerAppid", m.peerAppid);
        v.put("type", m.msgtype);
        v.put("msgid", m.msgId);
        v.put("sender", m.sender);
        v.put("recver", m.recver);
        v.put("sstamp", m.sstamp);
        v.put("dir", m.dir);
        v.put("msgStatus", m.msgStatus);
        v.put("fileStatus", m.fileStatus);
        v.put("fromName", m.fromName);
        // groupName is written only for group-message rows.
        if (grp) {
            v.put("groupName", m.groupName);
        }
        v.put("msgUuid", m.msgUuid);
        v.put("content", m.content);
        v.put("content_reserve1", m.content_reserve1);
        v.put("content_reserve2", m.content_reserve2);
        v.put("content_reserve3", m.content_reserve3);
        v.put("reserve_string1", m.reserve_string1);
        v.put("reserve_string2", m.reserve_string2);
        v.put("reserve_string3", m.reserve_string3);
        v.put("reserve64_1", m.reserve64_1);
        v.put("reserve64_2", m.reserve64_2);
        v.put("reserve64_3", m.reserve64_3);
        v.put("reserve64_4", m.reserve64_4);
        v.put("reserve64_5", m.reserve64_5);
        v.put("reserve32_1", m.reserve32_1);
        v.put("reserve32_2", m.reserve32_2);
        v.put("reserve32_3", m.reserve32_3);
        v.put("reserve32_4", m.reserve32_4);
        v.put("reserve32_5", m.reserve32_5);
        v.put("extension", m.extension);
        return v;
    }

    /**
     * Never returns null: a missing column or a SQL NULL both give "".
     */
    private static String str(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    private static long num(Cursor c, String col) {
        // A missing column gives 0. Callers narrow the long with casts to int or short, which keep
        // only the low bits of an out-of-range value.
        int i = c.getColumnIndex(col);
        return i < 0 ? 0 : c.getLong(i);
    }

    private static MsgInfo msgFrom(Cursor c, boolean grp) {
        MsgInfo m = new MsgInfo();
        // Category comes from the table, 2 for grp_msg_info and 1 otherwise. These are the same
        // values DBProxy.MessageDBProxy uses to pick a table.
        m.category = grp ? 2 : 1;
        m.slId = num(c, "slId");
        m.peerAppid = (short) num(c, "peerAppid");
        m.msgtype = (int) num(c, "type");
        m.msgId = num(c, "msgid");
        m.sender = num(c, "sender");
        m.recver = num(c, "recver");
        m.sstamp = num(c, "sstamp");
        m.dir = (int) num(c, "dir");
        m.msgStatus = (int) num(c, "msgStatus");
        m.fileStatus = (int) num(c, "fileStatus");
        m.fromName = str(c, "fromName");
        // Read for both tables. Where the cursor has no groupName column, str gives "".
        m.groupName = str(c, "groupName");
        m.msgUuid = str(c, "msgUuid");
        m.content = str(c, "content");
        m.content_reserve1 = str(c, "content_reserve1");
        m.content_reserve2 = str(c, "content_reserve2");
        m.content_reserve3 = str(c, "content_reserve3");
        m.reserve_string1 = str(c, "reserve_string1");
        m.reserve_string2 = str(c, "reserve_string2");
        m.reserve_string3 = str(c, "reserve_string3");
        m.reserve64_1 = num(c, "reserve64_1");
        m.reserve64_2 = num(c, "reserve64_2");
        m.reserve64_3 = num(c, "reserve64_3");
        m.reserve64_4 = num(c, "reserve64_4");
        m.reserve64_5 = num(c, "reserve64_5");
        m.reserve32_1 = (int) num(c, "reserve32_1");
        m.reserve32_2 = (int) num(c, "reserve32_2");
        m.reserve32_3 = (int) num(c, "reserve32_3");
        m.reserve32_4 = (int) num(c, "reserve32_4");
        m.reserve32_5 = (int) num(c, "reserve32_5");
        m.extension = str(c, "extension");
        return m;
    }

    private static IMSyncReadItem syncFrom(Cursor c) {
        IMSyncReadItem item = new IMSyncReadItem();
        item.chatId = num(c, "chatId");
        item.chatType = (int) num(c, "chatType");
        item.peerAppid = (short) num(c, "peerAppid");
        item.lstamp = num(c, "lstamp");
        item.rstamp = num(c, "rstamp");
        return item;
    }

    /**
     * Writes fewer columns than msgValues: no slId, dir or fileStatus, and only reserve64_1 to 3
     * and reserve32_1 to 4, with key and unread added.
     */
    private static ContentValues chatValues(ChatListInfo m) {
        ContentValues v = new ContentValues();
        v.put("key", m.key);
        v.put("peerAppid", m.peerAppid);
        v.put("category", m.category);
        v.put("unread", m.unread);
        v.put("type", m.msgtype);
        v.put("msgid", m.msgId);
        v.put("sender", m.sender);
        v.put("recver", m.recver);
        v.put("sstamp", m.sstamp);
        v.put("msgStatus", m.msgStatus);
        v.put("fromName", m.fromName);
        v.put("groupName", m.groupName);
        v.put("msgUuid", m.msgUuid);
        v.put("content", m.content);
        v.put("content_reserve1", m.content_reserve1);
        v.put("content_reserve2", m.content_reserve2);
        v.put("content_reserve3", m.content_reserve3);
        v.put("reserve_string1", m.reserve_string1);
        v.put("reserve_string2", m.reserve_string2);
        v.put("reserve_string3", m.reserve_string3);
        v.put("reserve64_1", m.reserve64_1);
        v.put("reserve64_2", m.reserve64_2);
        v.put("reserve64_3", m.reserve64_3);
        v.put("reserve32_1", m.reserve32_1);
        v.put("reserve32_2", m.reserve32_2);
        v.put("reserve32_3", m.reserve32_3);
        v.put("reserve32_4", m.reserve32_4);
        v.put("extension", m.extension);
        return v;
    }

    private static ChatListInfo chatFrom(Cursor c) {
        ChatListInfo m = new ChatListInfo();
        // key, written by chatValues, is the value every ChatListTable lookup matches on.
        m.key = str(c, "key");
        m.peerAppid = (short) num(c, "peerAppid");
        m.category = (int) num(c, "category");
        m.unread = (int) num(c, "unread");
        m.msgtype = (int) num(c, "type");
        m.msgId = num(c, "msgid");
        m.sender = num(c, "sender");
        m.recver = num(c, "recver");
        m.sstamp = num(c, "sstamp");
        m.msgStatus = (int) num(c, "msgStatus");
        m.fromName = str(c, "fromName");
        m.groupName = str(c, "groupName");
        m.msgUuid = str(c, "msgUuid");
        m.content = str(c, "content");
        m.content_reserve1 = str(c, "content_reserve1");
        m.content_reserve2 = str(c, "content_reserve2");
        m.content_reserve3 = str(c, "content_reserve3");
        m.reserve_string1 = str(c, "reserve_string1");
        m.reserve_string2 = str(c, "reserve_string2");
        m.reserve_string3 = str(c, "reserve_string3");
        m.reserve64_1 = num(c, "reserve64_1");
        m.reserve64_2 = num(c, "reserve64_2");
        m.reserve64_3 = num(c, "reserve64_3");
        m.reserve32_1 = (int) num(c, "reserve32_1");
        m.reserve32_2 = (int) num(c, "reserve32_2");
        m.reserve32_3 = (int) num(c, "reserve32_3");
        m.reserve32_4 = (int) num(c, "reserve32_4");
        m.extension = str(c, "extension");
        return m;
    }

    /** The rows of the table that match, each as the row function makes it; none without a database. */
    private <T> ArrayList<T> query(String table, String where, String[] args, String order, String limit,
                                   Function<Cursor, T> row) {
        // Never returns null. Without a database the list is empty. If the query throws, the error
        // is logged and the rows already read are returned.
        ArrayList<T> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // A null column list selects every column, so each row function finds any column the
        // schema has. The try-with-resources block closes the cursor on every path.
        try (Cursor c = db.query(table, null, where, args, null, null, order, limit)) {
            while (c.moveToNext()) {
                list.add(row.apply(c));
            }
        } catch (Exception e) {
            IMLog.error("DBService.query, table=" + table + ", e=" + e);
        }
        return list;
    }

    private static <T> T first(List<T> list) {
        // null for an empty list, so single-row lookups give null both when nothing matched and
        // when no database is open.
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<MsgInfo> queryMsgs(String table, String where, String[] args, String order, String limit) {
        // Chosen by comparing the table name, so each row's category and groupName follow the
        // table queried.
        final boolean grp = GRP_MSG_TABLE.equals(table);
        return query(table, where, args, order, limit, c -> msgFrom(c, grp));
    }

    private MsgInfo queryMsg(String table, String where, String[] args, String order) {
        // The limit "1" with the caller's order makes the first row the only row fetched.
        return first(queryMsgs(table, where, args, order, "1"));
    }

    /** Writes the message, in place of one with its uuid; 1 when written, else -1. */
    private int putMsg(String table, MsgInfo info) {
        SQLiteDatabase db = db();
        if (db == null || info == null) {
            return -1;
        }
        try {
            // CONFLICT_REPLACE deletes any existing row that breaks a uniqueness constraint before
            // inserting. insertWithOnConflict returns -1 when the insert fails, which is mapped to
            // -1 here.
            return db.insertWithOnConflict(table, null, msgValues(info, GRP_MSG_TABLE.equals(table)),
                    SQLiteDatabase.CONFLICT_REPLACE) == -1 ? -1 : 1;
        } catch (Exception e) {
            IMLog.error("DBService.putMsg, table=" + table + ", e=" + e);
            return -1;
        }
    }

    private int putMsgs(String table, Collection<MsgInfo> list) {
        SQLiteDatabase db = db();
        if (db == null || list == null) {
            return -1;
        }
        int res = 1;
        // One transaction commits the whole batch. putMsg catches its own errors, so a failed row
        // only sets res to -1 and the others are still committed. For example, with three messages
        // where the second is null, the result is -1 and the first and third are kept.
        db.beginTransaction();
        try {
            for (MsgInfo info : list) {
                if (putMsg(table, info) != 1) {
                    res = -1;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return res;
    }

    /**
     * Without a database this does nothing. Unlike query and putMsg, it does not catch errors from
     * SQLite.
     */
    private void update(String table, ContentValues values, String where, String... args) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.update(table, values, where, args);
        }
    }

    private void delete(String table, String where, String... args) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete(table, where, args);
        }
    }

    /**
     * The table and where text are pasted into the SQL, while values go through args as bound
     * strings. Without a database the count is 0.
     */
    private int count(String table, String where, String... args) {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Turns numbers into the string form that the bound selection arguments need.
     */
    private static String s(long v) {
        return Long.toString(v);
    }

    /**
     * The ContentValues set only msgStatus, so an update with them leaves every other column as it
     * was.
     */
    private static ContentValues status(int status) {
        ContentValues v = new ContentValues();
        v.put("msgStatus", status);
        return v;
    }

    // ---- tables ----

    /** Messages between the user and one peer (slId and its app). */
    public class MsgTable {
        /** The chats whose messages were asked for since the store opened. */
        private final Set<String> mCached = new HashSet<>();

        void clear() {
            synchronized (mCached) {
                mCached.clear();
            }
        }

        public boolean hasCahce(long slId, short peerAppid) {
            // Reports only whether loadMsgs ran for the chat since the last open or reduceCache;
            // it does not look at the rows.
            synchronized (mCached) {
                return mCached.contains(slId + "-" + peerAppid);
            }
        }

        /** The chat's messages before stamp (all of them for 0), newest first. */
        public ArrayList<MsgInfo> loadMsgs(short peerAppid, long slId, long stamp) {
            synchronized (mCached) {
                // The chat is marked before the query runs, so it stays marked even when the query
                // returns nothing or fails.
                mCached.add(slId + "-" + peerAppid);
            }
            return getMsgs(peerAppid, slId, stamp, Integer.MAX_VALUE);
        }

        public ArrayList<MsgInfo> getMsgs(short peerAppid, long slId, long stamp, int limit) {
            // stamp 0 applies no time filter. Any other stamp is strict, so paging with the oldest
            // shown stamp, such as 1000, returns rows stamped 999 and older. Rows with equal
            // stamps come back in descending _id order, and the limit is passed to SQLite as text.
            return stamp == 0
                    ? queryMsgs(MSG_TABLE, "slId=? AND peerAppid=?", new String[]{s(slId), s(peerAppid)},
                    "sstamp DESC, _id DESC", Integer.toString(limit))
                    : queryMsgs(MSG_TABLE, "slId=? AND peerAppid=? AND sstamp<?", new String[]{s(slId), s(peerAppid), s(stamp)},
                    "sstamp DESC, _id DESC", Integer.toString(limit));
        }

        /** Drops the chat from the loaded set, so its messages are read again when asked for. */
        public void reduceCache(long slId, short peerAppid) {
            synchronized (mCached) {
                mCached.remove(slId + "-" + peerAppid);
            }
        }

        public MsgInfo getMsg(String msgUuid) {
            // null when no row has the uuid or when no database is open.
            return queryMsg(MSG_TABLE, "msgUuid=?", new String[]{msgUuid}, null);
        }

        public MsgInfo getLatestMsg(long slId, short peerAppid) {
            // Same order as getMsgs, so this is the row getMsgs would return first.
            return queryMsg(MSG_TABLE, "slId=? AND peerAppid=?", new String[]{s(slId), s(peerAppid)}, "sstamp DESC, _id DESC");
        }

        public int addMsg(MsgInfo info) {
            // Returns 1 when the row is written and -1 otherwise, as putMsg gives.
            return putMsg(MSG_TABLE, info);
        }

        public int addMsgs(List<MsgInfo> list) {
            return putMsgs(MSG_TABLE, list);
        }

        public int addMsgs(short peerAppid, long slId, List<MsgInfo> list) {
            return putMsgs(MSG_TABLE, list);
        }

        public void removeMsg(long slId, short peerAppid) {
            // Deletes every row of the chat. It does not change mCached.
            delete(MSG_TABLE, "slId=? AND peerAppid=?", s(slId), s(peerAppid));
        }

        public void removeMsgByUuid(String msgUuid) {
            delete(MSG_TABLE, "msgUuid=?", msgUuid);
        }

        /** Every message received in the chat is read. */
        public void updateSessionRead(long slId, short peerAppid) {
            // Moves every status-7 row of the chat to 9, with no time bound.
            update(MSG_TABLE, status(9), "slId=? AND peerAppid=? AND msgStatus=?", s(slId), s(peerAppid), "7");
        }

        /** What was received in the chat up to stamp was read on another device. */
        public void syncRead(long slId, short peerAppid, long stamp) {
            // The bound is inclusive (sstamp<=stamp), unlike the strict bound in getMsgs.
            update(MSG_TABLE, status(9), "slId=? AND peerAppid=? AND msgStatus=? AND sstamp<=?",
                    s(slId), s(peerAppid), "7", s(stamp));
        }

        public int getUnread(long slId, short peerAppid) {
            // Counts the status-7 rows that updateSessionRead and syncRead move to 9, so either
            // call lowers this count.
            return count(MSG_TABLE, "slId=? AND peerAppid=? AND msgStatus=?", s(slId), s(peerAppid), "7");
        }

        public void clearOldMsgs() {
            // The cutoff is the current time in milliseconds minus 7,776,000,000 ms, which is 90
            // days. Rows with sstamp older than that are removed from every chat.
            delete(MSG_TABLE, "sstamp<?", s(System.currentTimeMillis() - THREE_MONTHS));
        }

        /** Removes the chat's messages up to (and with) the given one. */
        public void clearMsgsBefore(MsgInfo msg) {
            // msg must not be null. The bound is inclusive, so other messages of the chat with the
            // same sstamp are deleted as well.
            delete(MSG_TABLE, "slId=? AND peerAppid=? AND sstamp<=?", s(msg.slId), s(msg.peerAppid), s(msg.sstamp));
        }

        /** Messages of the chat (every chat for peer 0) between begin and end whose text has the key. */
        public ArrayList<MsgInfo> search(String key, long peerUid, long begin, long end) {
            // Only type-1 rows are searched, with begin and end both inclusive. The key is wrapped
            // in LIKE wildcards, so "hi" becomes "%hi%" and matches any content containing it.
            String where = "sstamp>=? AND sstamp<=? AND type=1 AND content LIKE ?";
            String[] args = {s(begin), s(end), "%" + key + "%"};
            if (peerUid != 0) {
                where += " AND slId=?";
                // The argument array is rebuilt with a fourth value to fill the extra placeholder.
                // peerUid is matched against slId.
                args = new String[]{s(begin), s(end), "%" + key + "%", s(peerUid)};
            }
            return queryMsgs(MSG_TABLE, where, args, "sstamp DESC", null);
        }
    }

    /** Messages in the user's groups (slId is the group). */
    public class GrpMsgTable {
        /**
         * Keyed by gid, with the same marking rules as MsgTable's set: added by loadGrpMsgs,
         * dropped by reduceCache, emptied on release.
         */
        private final Set<Long> mCached = new HashSet<>();

        void clear() {
            synchronized (mCached) {
                mCached.clear();
            }
        }

        public boolean hasCahce(long gid) {
            synchronized (mCached) {
                return mCached.contains(gid);
            }
        }

        /** The group's messages before stamp (all of them for 0), newest first, at most limit (0: all). */
        public ArrayList<MsgInfo> loadGrpMsgs(long gid, long stamp, int limit) {
            synchronized (mCached) {
                // As in loadMsgs, the group is marked before its rows are read.
                mCached.add(gid);
            }
            // A limit of 0 or less becomes Integer.MAX_VALUE, sent as the LIMIT text "2147483647".
            return getGrpMsgs(gid, stamp, limit <= 0 ? Integer.MAX_VALUE : limit);
        }

        public ArrayList<MsgInfo> getGrpMsgs(long gid, long stamp, int limit) {
            // stamp 0 applies no filter; any other stamp is a strict upper bound. Rows with equal
            // sstamp come back in descending _id order.
            return stamp == 0
                    ? queryMsgs(GRP_MSG_TABLE, "slId=?", new String[]{s(gid)}, "sstamp DESC, _id DESC", Integer.toString(limit))
                    : queryMsgs(GRP_MSG_TABLE, "slId=? AND sstamp<?", new String[]{s(gid), s(stamp)},
                    "sstamp DESC, _id DESC", Integer.toString(limit));
        }

        public void reduceCache(long gid) {
            synchronized (mCached) {
                mCached.remove(gid);
            }
        }

        public MsgInfo getGrpMsg(String msgUuid) {
            // null when the uuid is absent or no database is open.
            return queryMsg(GRP_MSG_TABLE, "msgUuid=?", new String[]{msgUuid}, null);
        }

        public MsgInfo getLatestGrpMsg(long gid) {
            return queryMsg(GRP_MSG_TABLE, "slId=?", new String[]{s(gid)}, "sstamp DESC, _id DESC");
        }

        public int addGrpMsg(MsgInfo info) {
            // Returns 1 when the row is written and -1 otherwise.
            return putMsg(GRP_MSG_TABLE, info);
        }

        public int addGrpMsgs(List<MsgInfo> list) {
            return putMsgs(GRP_MSG_TABLE, list);
        }

        public int addGrpMsgs(long gid, List<MsgInfo> list) {
            return putMsgs(GRP_MSG_TABLE, list);
        }

        public void removeGrpMsg(long gid) {
            // Deletes all of the group's rows but leaves mCached as it is.
            delete(GRP_MSG_TABLE, "slId=?", s(gid));
        }

        public void removeGrpMsgByUuid(String msgUuid) {
            delete(GRP_MSG_TABLE, "msgUuid=?", msgUuid);
        }

        public void updateSessionRead(long gid) {
            // Moves every status-7 row of the group to 9.
            update(GRP_MSG_TABLE, status(9), "slId=? AND msgStatus=?", s(gid), "7");
        }

        public void syncRead(long gid, long stamp) {
            // Inclusive on stamp, like MsgTable.syncRead.
            update(GRP_MSG_TABLE, status(9), "slId=? AND msgStatus=? AND sstamp<=?", s(gid), "7", s(stamp));
        }

        public int getUnread(long gid) {
            // The group's status-7 rows, the ones the two read updates change.
            return count(GRP_MSG_TABLE, "slId=? AND msgStatus=?", s(gid), "7");
        }

        public void clearOldMsgs() {
            // Same 90-day cutoff as MsgTable.clearOldMsgs, applied to every group.
            delete(GRP_MSG_TABLE, "sstamp<?", s(System.currentTimeMillis() - THREE_MONTHS));
        }

        public void clearGrpMsgsBefore(MsgInfo msg) {
            // msg must not be null. Deletes the group's rows with sstamp up to and including the
            // message's.
            delete(GRP_MSG_TABLE, "slId=? AND sstamp<=?", s(msg.slId), s(msg.sstamp));
        }

        public ArrayList<MsgInfo> search(String key, long gid, long begin, long end) {
            // Same rules as MsgTable.search. A gid of 0 searches every group, and any other gid
            // limits the search to that group's slId.
            String where = "sstamp>=? AND sstamp<=? AND type=1 AND content LIKE ?";
            String[] args = {s(begin), s(end), "%" + key + "%"};
            if (gid != 0) {
                where += " AND slId=?";
                args = new String[]{s(begin), s(end), "%" + key + "%", s(gid)};
            }
            return queryMsgs(GRP_MSG_TABLE, where, args, "sstamp DESC", null);
        }
    }

    /** The chat list: each chat's latest message and unread count, by key "slId-category-peerAppid". */
    public class ChatListTable {
        public ChatListInfo getChatList(String key) {
            // null when no row has the key or no database is open.
            return first(query(CHATLIST_TABLE, "key=?", new String[]{key}, null, "1", DBService::chatFrom));
        }

        public ArrayList<ChatListInfo> getAllChatList() {
            // Every chat, most recent sstamp first. The list is empty without a database.
            return query(CHATLIST_TABLE, null, null, "sstamp DESC", null, DBService::chatFrom);
        }

        public void addChatList(ChatListInfo chat) {
            SQLiteDatabase db = db();
            if (db != null && chat != null) {
                // CONFLICT_REPLACE turns a uniqueness clash into a replacement. A null chat or a
                // missing database writes nothing.
                db.insertWithOnConflict(CHATLIST_TABLE, null, chatValues(chat), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        public void addChatLists(List<ChatListInfo> chats) {
            SQLiteDatabase db = db();
            if (db == null || chats == null) {
                return;
            }
            // Wraps the per-chat inserts in one transaction. Each addChatList call fetches db()
            // again and writes through the same database.
            db.beginTransaction();
            try {
                for (ChatListInfo chat : chats) {
                    addChatList(chat);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public void setUnread(String key, int unread) {
            ContentValues v = new ContentValues();
            v.put("unread", unread);
            // Changes only the unread column of the row with this key. A missing key changes
            // nothing.
            update(CHATLIST_TABLE, v, "key=?", key);
        }

        public void updateStatus(String key, int status) {
            // Changes only msgStatus of the row with this key.
            update(CHATLIST_TABLE, status(status), "key=?", key);
        }

        public void removeChatList(String key) {
            delete(CHATLIST_TABLE, "key=?", key);
        }

        public int getUnreadCnt() {
            SQLiteDatabase db = db();
            if (db == null) {
                return 0;
            }
            // Adds up unread across every chat row into one total.
            try (Cursor c = db.rawQuery("SELECT SUM(unread) FROM " + CHATLIST_TABLE, null)) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }
    }

    /** Group details (name, avatar, notice), by gid. */
    public class GInfoTable {
        public GInfoItem getGInfo(long gid) {
            // Reads the group's single row into a new GInfoItem. The result is null when the gid
            // has no row.
            return first(query("ginfo", "gid=?", new String[]{s(gid)}, null, "1", c -> {
                GInfoItem item = new GInfoItem();
                item.gid = num(c, "gid");
                item.status = (short) num(c, "status");
                item.cts = num(c, "cts");
                item.uts = num(c, "uts");
                item.name = str(c, "name");
                item.avatarUrl = str(c, "avatarUrl");
                item.info = str(c, "info");
                item.queryTs = num(c, "queryTs");
                item.jsonExt = str(c, "jsonExt");
                item.cid = (int) num(c, "cid");
                return item;
            }));
        }

        public void addGInfo(GInfoItem item) {
            SQLiteDatabase db = db();
            if (db == null || item == null) {
                return;
            }
            ContentValues v = new ContentValues();
            v.put("gid", item.gid);
            v.put("status", item.status);
            v.put("cts", item.cts);
            v.put("uts", item.uts);
            v.put("name", item.name);
            v.put("avatarUrl", item.avatarUrl);
            v.put("info", item.info);
            v.put("queryTs", item.queryTs);
            v.put("jsonExt", item.jsonExt);
            v.put("cid", item.cid);
            // CONFLICT_REPLACE turns a uniqueness clash into a replacement of that row.
            db.insertWithOnConflict("ginfo", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public void addGInfos(Collection<GInfoItem> items) {
            // Each item is written alone, with no transaction. addGInfo skips null items.
            if (items != null) {
                for (GInfoItem item : items) {
                    addGInfo(item);
                }
            }
        }

        public int getDataCount() {
            return count("ginfo", "1=1");
        }

        /** Keeps the thousand groups queried last. */
        public void clearOldDatas() {
            // Keeps the 1000 rows with the highest queryTs. With 1200 rows, the 200 with the
            // lowest queryTs are deleted.
            delete("ginfo", "gid NOT IN (SELECT gid FROM ginfo ORDER BY queryTs DESC LIMIT 1000)");
        }
    }

    /** The groups the user is in. */
    public class GListTable {
        public GListItem getGListItem(long gid) {
            // A linear scan over the whole list. The result is null when the gid is absent or no
            // database is open.
            for (GListItem item : getGList()) {
                if (item.gid == gid) {
                    return item;
                }
            }
            return null;
        }

        public ArrayList<GListItem> getGList() {
            // Groups are ordered by jts, highest first.
            return query("glist", null, null, "jts DESC", null, c -> {
                GListItem item = new GListItem();
                item.gid = num(c, "gid");
                item.type = (short) num(c, "type");
                item.jts = num(c, "jts");
                item.name = str(c, "name");
                return item;
            });
        }

        public void addGListItem(GListItem item) {
            SQLiteDatabase db = db();
            if (db == null || item == null) {
                return;
            }
            ContentValues v = new ContentValues();
            v.put("gid", item.gid);
            v.put("type", item.type);
            v.put("jts", item.jts);
            v.put("name", item.name);
            db.insertWithOnConflict("glist", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public void replaceGList(List<GListItem> list) {
            // Clears first, so a null or empty list leaves the table empty. The rows are written
            // one by one, with no transaction.
            clearGList();
            if (list != null) {
                for (GListItem item : list) {
                    addGListItem(item);
                }
            }
        }

        public void deleteGListItem(long gid) {
            delete("glist", "gid=?", s(gid));
        }

        public void clearGList() {
            delete("glist", "1=1");
        }
    }

    /** The members of groups. */
    public class GMemberTable {
        /** Null when no member of the group is kept: a cache miss, on which its callers query the server. */
        public ArrayList<GMemberInfo> getMembersFromDB(long gid) {
            // Members come back ordered by jts ascending.
            ArrayList<GMemberInfo> members = query("gmember", "gid=?", new String[]{s(gid)}, "jts", null, c -> {
                GMemberInfo info = new GMemberInfo();
                info.gid = num(c, "gid");
                info.uid = num(c, "uid");
                info.jts = num(c, "jts");
                info.role = str(c, "role");
                info.jsonExt = str(c, "jsonExt");
                return info;
            });
            return members.isEmpty() ? null : members;
        }

        public GMemberInfo getMemberInfoFromDB(long gid, long uid) {
            ArrayList<GMemberInfo> members = getMembersFromDB(gid);
            // A null result from getMembersFromDB is treated as an empty list, so a group with no
            // stored members gives null here.
            for (GMemberInfo info : members == null ? new ArrayList<GMemberInfo>() : members) {
                if (info.uid == uid) {
                    return info;
                }
            }
            return null;
        }

        public void addMembers(Collection<GMemberInfo> members) {
            SQLiteDatabase db = db();
            if (db == null || members == null) {
                return;
            }
            for (GMemberInfo info : members) {
                ContentValues v = new ContentValues();
                v.put("gid", info.gid);
                v.put("uid", info.uid);
                v.put("jts", info.jts);
                v.put("role", info.role);
                v.put("jsonExt", info.jsonExt);
                // Each member is written alone, with replace on a uniqueness clash and no
                // transaction.
                db.insertWithOnConflict("gmember", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        public void replaceMembers(long gid, Collection<GMemberInfo> members) {
            // Deletes before adding, so members missing from the new collection are gone. A null
            // collection leaves the group with no rows.
            delMembers(gid);
            addMembers(members);
        }

        public void delMembers(long gid) {
            delete("gmember", "gid=?", s(gid));
        }

        public void delMembers(long gid, Collection<Long> uids) {
            if (uids != null) {
                for (Long uid : uids) {
                    // One delete for each uid; a null collection deletes nothing.
                    delete("gmember", "gid=? AND uid=?", s(gid), s(uid));
                }
            }
        }

        public void updateMemberRole(long gid, long uid, String role) {
            ContentValues v = new ContentValues();
            v.put("role", role);
            // Changes only the role of the one gid and uid pair.
            update("gmember", v, "gid=? AND uid=?", s(gid), s(uid));
        }
    }

    /** What members of a group may do, by permit name. */
    public class GPermitTable {
        public HashMap<String, Boolean> getGPermits(long gid) {
            HashMap<String, Boolean> map = new HashMap<>();
            // Each row becomes a pair of permit name and flag, the flag being true for any
            // non-zero value. If several rows share a name, the one read last wins in the map.
            for (Object[] row : query("gpermit", "gid=?", new String[]{s(gid)}, null, null,
                    c -> new Object[]{str(c, "permit"), num(c, "value") != 0})) {
                map.put((String) row[0], (Boolean) row[1]);
            }
            return map;
        }

        public void setGPermits(long gid, Map<String, Boolean> permits) {
            SQLiteDatabase db = db();
            if (db == null || permits == null) {
                return;
            }
            for (Map.Entry<String, Boolean> e : permits.entrySet()) {
                ContentValues v = new ContentValues();
                v.put("gid", gid);
                v.put("permit", e.getKey());
                // A null or false value is stored as 0.
                v.put("value", Boolean.TRUE.equals(e.getValue()) ? 1 : 0);
                // A plain insert, not a replace.
                db.insert("gpermit", null, v);
            }
        }

        public void deleteGPermits(long gid) {
            delete("gpermit", "gid=?", s(gid));
        }
    }

    /** How far each chat was read (on any of the user's devices). */
    public class IMSyncReadTable {
        public IMSyncReadItem getSyncItem(long chatId, int chatType, short peerAppid) {
            // Ordered by _id descending, so if several rows match, the last inserted one is
            // returned.
            return first(query("msg_read_sync", "chatId=? AND chatType=? AND peerAppid=?",
                    new String[]{s(chatId), s(chatType), s(peerAppid)}, "_id DESC", "1", DBService::syncFrom));
        }

        public ArrayList<IMSyncReadItem> getSyncItems() {
            // Every row, in the order SQLite returns them, since no order is given.
            return query("msg_read_sync", null, null, null, null, DBService::syncFrom);
        }

        /** Keeps one row a chat: the newest read state. */
        public void addSyncItem(IMSyncReadItem item) {
            SQLiteDatabase db = db();
            if (db == null || item == null) {
                return;
            }
            // The one-row-per-chat rule is kept by deleting before inserting. These are two
            // separate statements, not one transaction.
            removeSyncItem(item.chatId, item.chatType, item.peerAppid);
            ContentValues v = new ContentValues();
            v.put("chatId", item.chatId);
            v.put("chatType", item.chatType);
            v.put("peerAppid", item.peerAppid);
            v.put("lstamp", item.lstamp);
            v.put("rstamp", item.rstamp);
            db.insert("msg_read_sync", null, v);
        }

        public void removeSyncItem(long chatId, int chatType, short peerAppid) {
            delete("msg_read_sync", "chatId=? AND chatType=? AND peerAppid=?", s(chatId), s(chatType), s(peerAppid));
        }
    }

    /** The text each group is found by (its name and members' names). */
    public class GInfoLocalSearchTable {
        public void updateBatch(Map<Long, String> contents) {
            SQLiteDatabase db = db();
            if (db == null || contents == null) {
                return;
            }
            for (Map.Entry<Long, String> e : contents.entrySet()) {
                ContentValues v = new ContentValues();
                v.put("gid", e.getKey());
                v.put("content", e.getValue());
                // CONFLICT_REPLACE turns a uniqueness clash into a replacement of that row.
                db.insertWithOnConflict("ginfo_local_search", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        public void remove(long gid) {
            // Deletes the gid's search rows. Without a database it does nothing.
            delete("ginfo_local_search", "gid=?", s(gid));
        }
    }
}
