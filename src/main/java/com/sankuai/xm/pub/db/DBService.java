/*
 * Keeps one SQLite database per user and app, and hands out table objects that read and write it
 * for pub messages, chat list summaries, pub profiles, subscriptions, menus, read markers and a
 * local search index. getInstance supplies a single DBService. setContext and then createDatabase
 * must run before the tables do any work, because every table method that touches the database
 * returns early while the shared mDB is null or closed. All tables use that one handle. The
 * profile, subscription and menu tables also keep in-memory maps that are loaded from their tables
 * and updated alongside each write. release closes the handle and drops those caches, and a
 * per-user message count is seeded from preferences at open and refreshed later by a delayed count
 * query.
 */
package com.sankuai.xm.pub.db;

import com.sankuai.xm.base.util.SQLiteStatmentUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Pair;

import com.sankuai.xm.base.util.DBUpgradeListener;
import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMenu;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubSharedPreference;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubChatListInfo;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSyncReadItem;
import com.sankuai.xm.pub.db.task.DBClearOldDataTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The table classes below are non-static inner classes, so each table object reads the current mDB
 * of the DBService that created it. A table reference obtained before a later createDatabase
 * therefore uses the newly opened handle.
 */
public class DBService {

    /**
     * Set by getInstance under the class lock and cleared by releaseInstance. It is volatile so
     * that the unlocked first null check in both methods sees a fully built instance.
     */
    private static volatile DBService sInstance;
    /**
     * Maps a user id to a message count. createDatabase seeds it from preferences,
     * queryMessageCount refreshes it and release empties it. Each access holds the lock of this
     * DBService instance, which is the same lock the synchronized getMessageCountByUid takes.
     */
    private static final HashMap<Long, Long> mMessageCount = new HashMap<Long, Long>();
    /**
     * Used for the files directory in getDBPath and passed to DBHelper. When it is null, getDBPath
     * logs an error and uses a fixed directory instead.
     */
    private Context mContext = null;
    /**
     * The one database handle shared by every inner table. It is null until createDatabase runs.
     * release closes it but keeps the reference, and table methods that touch the database test
     * both null and isOpen, so calls on a closed handle return early.
     */
    private SQLiteDatabase mDB = null;

    /**
     * Table objects are created lazily by the synchronized getters below. initDB creates the
     * message, chat list and pub info tables eagerly, and release clears and nulls every table
     * field except the local search one.
     */
    private MsgTable mMsgTable = null;
    private ChatListTable mChatListTable = null;
    private PubInfoTable mPubInfoTable = null;
    private PubSubscibeTable mPubSubscribeTable = null;
    private PubMenuTable mPubMenuTable = null;
    private PubSyncReadTable mPubSyncReadTable;
    private PubInfoLocalSearchTable mPubInfoLocalSearchTable;
    private static final int DB_TRANSCATION_START_LMIMT = 1;
    /**
     * Age limit for clearOldMsgs: 7,776,000,000 ms is 90 × 86,400,000 ms, which is 90 days.
     */
    private static final long THREE_MONTHS = 7776000000L;
    private static final int MAX_CACHE_NUM = 10;
    private static final int LOAD_MSG_COUNT = 200;

    /**
     * Lazily builds the singleton with double-checked locking on the class. If construction
     * throws, the field stays null and this call returns null, so callers must allow for a null
     * result; the next call tries again.
     */
    public static DBService getInstance() {
        if (sInstance == null) {
            synchronized (DBService.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new DBService();
                        PubLog.log("DBService.getInstance, DBService instance created.");
                    } catch (Exception ex) {
                        sInstance = null;
                        PubLog.error("DBService.getInstance, exception:" + ex.toString());
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Must be called before createDatabase or upgradeDB so that getDBPath builds the path under
     * the app files directory rather than the fixed fallback.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Opens its own DBHelper on the same per-user file, with the same third argument 9 that initDB
     * passes, and hands the listener to that helper. It neither reads nor sets mDB, so it can run
     * before createDatabase.
     */
    public void upgradeDB(long uid, short appid, DBUpgradeListener listener){
        String filename = getDBPath(uid, appid);
        PubLog.log("DBService.upgradeDB, db file=" + filename);
        DBHelper dbHelper = new DBHelper(mContext, filename, 9);
        dbHelper.upgradeDB(listener);
    }

    /**
     * Opens the database for one user and app, and a uid of 0 is rejected with an exception before
     * anything changes. Any open database is first released, which also empties the table caches
     * and mMessageCount, so the count has to be stored after initDB and not before. The elapsed
     * time covers opening plus the initial status update and pub info load, and it is reported
     * together with the count under the event name pddr.
     */
    public synchronized void createDatabase(long uid, short appId) throws Exception {
        if (uid == 0) {
            PubLog.error("DBService.createDatabase, uid==0.");
            throw new Exception("DBService.createDatabase with uid==0.");
        }
        long start = System.currentTimeMillis();
        if (mDB != null) {
            release();
        }
        String filename = getDBPath(uid, appId);
        PubLog.log("DBService.createDatabase, db file=" + filename);
        initDB(uid, filename);
        // The preference key holds no uid, so the value seeded here is the last count
        // queryMessageCount saved, for whichever user that was. The delayed query started by
        // initDB replaces it about 15 seconds later.
        long msgCount = PubSharedPreference.getInstance().getLong("pub_message_count", 0);
        // Keyed by the uid passed in here. queryMessageCount keys its update by the uid
        // LoginMyInfo reports when it runs.
        mMessageCount.put(uid, msgCount);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("time", System.currentTimeMillis() - start);
        params.put("msg_num", msgCount);
        LogRecordUtils.logEvent("pddr", params);
    }

    /**
     * Builds the file name from uid and appId joined by a hyphen, followed by the suffix _pub.db.
     * For uid 12345 and appId 1 this gives <files dir>/12345-1_pub.db. The same pair maps to the
     * same file, which is how upgradeDB and createDatabase reach one database.
     */
    private String getDBPath(long uid, short appId) {
        String filename;
        if (mContext != null) {
            filename = mContext.getFilesDir() + "/" + Long.toString(uid) + "-" + Short.toString(appId) + "_pub.db";
        } else {
            PubLog.error("DBService.createDatabase, context==null.");
            // Fallback used when no context was set: the same file name pattern is appended to a
            // fixed directory.
            filename = "/data/data/com.meituan/files/" + Long.toString(uid) + "-" + Short.toString(appId) + "_pub.db";
        }
        return filename;
    }

    /**
     * Opens the writable database before creating any table, because table methods return early
     * while mDB is null. The message table then runs adjustStatus for the given uid, and the pub
     * info table fills its cache. Cleanup of old data is posted to PubWorker with a 60,000 ms
     * delay, and the message count query goes to AsyncExecutor with a 15,000 ms delay, so neither
     * runs inside createDatabase.
     */
    private void initDB(long myUid, String dbPath) {
        DBHelper dbHelper = new DBHelper(mContext, dbPath, 9);
        mDB = dbHelper.getWritableDatabase();
        this.mChatListTable = new ChatListTable();

        this.mMsgTable = new MsgTable();
        // Right after opening, rewrites this user's own messages from status 3 to status 4; see
        // adjustStatus.
        this.mMsgTable.adjustStatus(myUid);

        this.mPubInfoTable = new PubInfoTable();
        this.mPubInfoTable.loadPubInfos();

        DBClearOldDataTask task = new DBClearOldDataTask();
        PubWorker.getInstance().post(task, 60 * 1000);
        // Runs on the executor thread. queryMessageCount checks mDB again when it runs, so if
        // release happened during the 15 seconds it does nothing.
        AsyncExecutor.getInstance().postDelay(new Runnable() {
            @Override
            public void run() {
                queryMessageCount();
            }
        }, 15000L);
    }

    /**
     * Counts every row of pub_msg_info and stores the count in mMessageCount under the uid
     * LoginMyInfo reports at run time. It then saves the count to preferences with apply and logs
     * the plmc event with the query time. When the cursor is empty, the count stays 0 and nothing
     * is stored. Any exception is logged, and the cursor is closed in finally.
     */
    private void queryMessageCount() {
        if (mDB == null || !mDB.isOpen()){
            return;
        }
        Cursor cursor = null;
        long count = 0;
        long start = System.currentTimeMillis();
        try {
            // count(1) counts rows regardless of column values, so the result is the total number
            // of stored messages.
            cursor = mDB.rawQuery("select count(1) from pub_msg_info", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                    long uid = LoginMyInfo.getInstance().getUid();
                    // Taken on this instance because getMessageCountByUid and createDatabase read
                    // and write the same map under that lock.
                    synchronized (this) {
                        mMessageCount.put(uid, count);
                    }
                    // apply writes the preference without blocking. createDatabase reads this
                    // value back at the next open.
                    PubSharedPreference.apply(PubSharedPreference.getInstance().putLong("pub_message_count", count));
                    long end = System.currentTimeMillis();

                    HashMap<String, Object> msgParams = new HashMap<String, Object>();
                    msgParams.put("time", end - start);
                    msgParams.put("msg_num", count);
                    LogRecordUtils.logEvent("plmc", msgParams);
                }
            }
            PubLog.log("DBService.queryMessageCount, count = " + count + ", time = " + (System.currentTimeMillis() - start) + "ms");
        } catch (Exception ex) {
            PubLog.error("DBService.queryMessageCount, ex = " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 for a uid with no entry, for example before createDatabase or after release has
     * emptied the map.
     */
    public synchronized long getMessageCountByUid(long uid) {
        if (mMessageCount.containsKey(uid)) {
            return mMessageCount.get(uid);
        }
        return 0;
    }

    /**
     * Releases and drops the singleton under the class lock. The next getInstance builds a new
     * object whose mContext is null, so setContext has to be called again before createDatabase.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (DBService.class) {
                if (sInstance != null) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    /**
     * Closes the handle but leaves mDB set, so later table calls see a closed database and return
     * early. Tables that hold state are cleared and their fields nulled, and the getters rebuild
     * and reload them on the next call. The local search table keeps no state and is left in
     * place.
     */
    public void release() {
        PubLog.log("DBService.release");
        if (mDB != null) {
            mDB.close();
        }
        if (mMsgTable != null) {
            mMsgTable.clear();
            mMsgTable = null;
        }

        if (mChatListTable != null) {
            mChatListTable.clear();
            mChatListTable = null;
        }

        if (mPubInfoTable != null) {
            mPubInfoTable.clear();
            mPubInfoTable = null;
        }

        if (mPubSubscribeTable != null) {
            mPubSubscribeTable.clear();
            mPubSubscribeTable = null;
        }

        if (mPubMenuTable != null) {
            mPubMenuTable.clear();
            mPubMenuTable = null;
        }

        if (mPubSyncReadTable != null) {
            mPubSyncReadTable.clear();
            mPubSyncReadTable = null;
        }
        // The map is static but is guarded by this instance's lock, matching queryMessageCount and
        // getMessageCountByUid.
        synchronized (this) {
            mMessageCount.clear();
        }
    }

    /**
     * Created on first use. The returned table reads the current mDB on each call, so it does real
     * work only after createDatabase.
     */
    public synchronized MsgTable getMsgTable() {
        if (null == this.mMsgTable) {
            this.mMsgTable = new MsgTable();
        }
        return mMsgTable;
    }

    public synchronized ChatListTable getChatListTable(){
        if(null == this.mChatListTable){
            this.mChatListTable = new ChatListTable();
        }
        return mChatListTable;
    }

    /**
     * A newly created table loads its cache from pub_info once. If the database is not open at
     * that moment, the cache stays empty, because this getter does not load it again until release
     * nulls the field.
     */
    public synchronized PubInfoTable getPubInfoTable() {
        if (null == this.mPubInfoTable) {
            this.mPubInfoTable = new PubInfoTable();
            this.mPubInfoTable.loadPubInfos();
        }
        return this.mPubInfoTable;
    }

    /**
     * Same pattern as getPubInfoTable: the subscription cache is loaded from pub_subscribe only
     * when the table object is created.
     */
    public synchronized PubSubscibeTable getPubSubscribeTable() {
        if (null == mPubSubscribeTable) {
            mPubSubscribeTable = new PubSubscibeTable();
            mPubSubscribeTable.loadSubscribes();
        }
        return mPubSubscribeTable;
    }

    /**
     * Builds the menu cache from pub_menu on first use. Later calls return the same object until
     * release clears it.
     */
    public synchronized PubMenuTable getPubMenuTable() {
        if (null == mPubMenuTable) {
            mPubMenuTable = new PubMenuTable();
            mPubMenuTable.loadMenus();
        }
        return mPubMenuTable;
    }

    /**
     * Holds no cache, so creating it only allocates the object.
     */
    public synchronized PubSyncReadTable getPubSyncReadTable() {
        if (null == mPubSyncReadTable) {
            mPubSyncReadTable = new PubSyncReadTable();
        }
        return mPubSyncReadTable;
    }

    /**
     * release does not reset this field. The table keeps no state of its own, so one object serves
     * every open database.
     */
    public synchronized PubInfoLocalSearchTable getPubInfoLocalSearchTable() {
        if (null == mPubInfoLocalSearchTable) {
            mPubInfoLocalSearchTable = new PubInfoLocalSearchTable();
        }
        return mPubInfoLocalSearchTable;
    }

    /**
     * The hook release calls on each cached table before dropping it. Tables with no in-memory
     * state implement it as a no-op.
     */
    public interface ITable {
        void clear();
    }

    /**
     * Stores read markers in pub_sync_read, one row per chatId, chatType and peerUid, each
     * carrying lstamp and rstamp. Nothing is cached: each method queries or writes mDB while
     * holding this table object's lock, which is separate from the DBService lock and from the
     * other tables' locks.
     */
    public class PubSyncReadTable implements ITable {

        /**
         * Writes the item with SQLiteDatabase.replace. That call inserts the row and, when it
         * clashes with an existing row on a unique constraint, removes that row first. Errors are
         * logged rather than thrown, and nothing is returned.
         */
        public synchronized void addSyncItem(PubSyncReadItem item) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("chatId", item.chatId);
            values.put("chatType", item.chatType);
            values.put("peerUid", item.peerUid);
            values.put("lstamp", item.lstamp);
            values.put("rstamp", item.rstamp);

            try {
                mDB.replace("pub_sync_read", null, values);
            } catch (Exception ex) {
                PubLog.error("DBService.IMSyncReadTable.addSyncItem, ex=" + ex.getMessage());
            }
        }

        /**
         * The arguments arrive as chatid, peerUid, chattype, but whereArgs lists chatId, chatType,
         * peerUid to match the placeholder order in the clause; keep the two in step when editing.
         * Only the row with that exact peerUid is deleted.
         */
        public synchronized void removeSyncItem(final long chatid, final long peerUid, final int chattype) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            PubLog.log("DBService.removeSyncItem, chatId=" + chatid + ",peerUid=" + peerUid + ", chattype=" + chattype);
            String whereClause = "chatId=? and chatType=? and peerUid=?";
            String[] whereArgs = { Long.toString(chatid), Integer.toString(chattype), Long.toString(peerUid) };
            try {
                mDB.delete("pub_sync_read", whereClause, whereArgs);
            } catch (Exception ex) {
                PubLog.error("DBService.IMSyncReadTable.removeSyncItem, ex=" + ex.getMessage());
            }
        }

        /**
         * Returns null, not an empty list, when the database is closed, the table is empty or the
         * chatId column is missing. Otherwise it returns every row in the order the query yields
         * them.
         */
        public synchronized ArrayList<PubSyncReadItem> getSyncItems() {
            if (mDB == null || !mDB.isOpen()) {
                return null;
            }
            Cursor cursor = mDB.query("pub_sync_read", null, null, null, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            cursor.moveToFirst();
            int col_chatid = cursor.getColumnIndex("chatId");
            int col_chattype = cursor.getColumnIndex("chatType");
            int col_peerUid = cursor.getColumnIndex("peerUid");
            int col_lstamp = cursor.getColumnIndex("lstamp");
            int col_rstamp = cursor.getColumnIndex("rstamp");

            if (col_chatid < 0) {
                PubLog.error("DBService.loadSyncItems, col_chatid = " + col_chatid);
                cursor.close();
                return null;
            }

            ArrayList<PubSyncReadItem> items = new ArrayList<PubSyncReadItem>();
            PubSyncReadItem item;

            // moveToFirst has already placed the cursor on the first row, so the body runs before
            // the first moveToNext, and the loop stops after the last row.
            do {
                item = new PubSyncReadItem();
                item.chatId = cursor.getLong(col_chatid);
                item.chatType = cursor.getInt(col_chattype);
                item.peerUid = cursor.getLong(col_peerUid);
                item.lstamp = cursor.getLong(col_lstamp);
                item.rstamp = cursor.getLong(col_rstamp);
                items.add(item);
            } while (cursor.moveToNext());
            cursor.close();
            return items;
        }

        @Override
        public void clear() {

        }

        /**
         * With peerUid > 0, the query matches both the peer's own row and the chat's peerUid 0
         * row, and returns whichever has the larger rstamp. For example, rows for peer 0 with
         * rstamp 500 and for peer 42 with rstamp 300 give the peer 0 row when asked for peerUid
         * 42. With peerUid <= 0, only the peer 0 row is considered, with no ordering. Null is
         * returned when nothing matches.
         */
        public synchronized PubSyncReadItem getSyncItem(final long chatid, final long peerUid, final int chattype) {
            if (mDB == null || !mDB.isOpen()) {
                return null;
            }
            Cursor cursor;
            if (peerUid > 0) {
                String whereClause = "chatId=? and chatType=? and (peerUid=? or peerUid=0)";
                String[] whereArgs = { Long.toString(chatid), Integer.toString(chattype), Long.toString(peerUid) };
                cursor = mDB.query("pub_sync_read", null, whereClause, whereArgs, null, null, "rstamp DESC", null);
            } else {
                String whereClause = "chatId=? and chatType=? and peerUid=0";
                String[] whereArgs = { Long.toString(chatid), Integer.toString(chattype) };
                cursor = mDB.query("pub_sync_read", null, whereClause, whereArgs, null, null, null, null);
            }

            if (cursor == null) {
                PubLog.error("DBService PubSyncReadItem search cursor is null");
                return null;
            } else if (cursor.getCount() <= 0){
                PubLog.error("DBService PubSyncReadItem search cursor size == 0");
                cursor.close();
                return null;
            }

            // Only the first row is read, and any further rows the query found are ignored.
            cursor.moveToFirst();
            int col_chatid = cursor.getColumnIndex("chatId");
            int col_chattype = cursor.getColumnIndex("chatType");
            int col_peerUid = cursor.getColumnIndex("peerUid");
            int col_lstamp = cursor.getColumnIndex("lstamp");
            int col_rstamp = cursor.getColumnIndex("rstamp");

            if (col_chatid < 0) {
                PubLog.error("DBService.loadSyncItems, col_chatid = " + col_chatid);
                cursor.close();
                return null;
            }

            PubSyncReadItem item = new PubSyncReadItem();
            item.chatId = cursor.getLong(col_chatid);
            item.chatType = cursor.getInt(col_chattype);
            item.peerUid = cursor.getLong(col_peerUid);
            item.lstamp = cursor.getLong(col_lstamp);
            item.rstamp = cursor.getLong(col_rstamp);
            cursor.close();
            return item;
        }
    }

    /**
     * Keeps one searchable text per pubUid in the pubinfo_local_search table and joins it to
     * pub_info in search. Unlike the other tables, its methods are not synchronized and it has no
     * cache, so its clear is empty.
     */
    public class PubInfoLocalSearchTable implements ITable {
        @Override
        public void clear() {

        }

        // 获取pub_info_local_search所有数据
        public List<Pair<Long, String>> getAll(){
            // Every failure path returns the same empty list instead of null: a closed database, a
            // null cursor, no rows or a missing pubUid column. Each pair holds a pubUid and its
            // content string as stored.
            List<Pair<Long, String>> ret = new ArrayList<>();
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService PubInfoLocalSearchTable getALl mDB is null");
                return ret;
            }

            Cursor cursor = mDB.query("pubinfo_local_search", null, null, null, null, null, null, null);
            if (cursor == null) {
                PubLog.error("DBService PubInfoLocalSearchTable getALl cursor is null");
            } else {
                int count = cursor.getCount();
                if (count == 0) {
                    PubLog.error("DBService PubInfoLocalSearchTable getALl cursor count is 0");
                    cursor.close();
                } else {
                    cursor.moveToFirst();
                    int col_uid = cursor.getColumnIndex("pubUid");
                    int col_content = cursor.getColumnIndex("content");

                    if (col_uid < 0) {
                        PubLog.error("DBService PubInfoLocalSearchTable getALl col_uid < 0");
                        cursor.close();
                    } else {
                        do {
                            long uid = cursor.getLong(col_uid);
                            String content = cursor.getString(col_content);
                            ret.add(Pair.create(uid, content));
                        } while (cursor.moveToNext());

                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            return ret;
        }

        // 更新对应pub_info_local_search
        public void update(long pubUid, String content) {
            // Skips a closed database, a pubUid of 0 or below, and a null or empty content.
            // CONFLICT_REPLACE makes the insert replace any row that clashes on a unique
            // constraint. Errors are logged.
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService PubInfoLocalSearchTable update mDB is null");
                return;
            }

            if(pubUid <= 0 || TextUtils.isEmpty(content)){
                PubLog.error("DBService PubInfoLocalSearchTable update pubUid<=0 or content is empty");
                return;
            }

            try {
                ContentValues values = new ContentValues();
                values.put("pubUid", pubUid);
                values.put("content", content);
                mDB.insertWithOnConflict("pubinfo_local_search", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                PubLog.error("PubInfoLocalSearchTable update exception: " + e);
            }
        }

        // 删除对应的pub_info_local_search
        public void remove(long pubUid) {
            // A pubUid of 0 or below is ignored. Otherwise the rows with that pubUid are deleted,
            // and any exception is logged.
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService PubInfoLocalSearchTable remove mDB is null");
                return;
            }

            if(pubUid <= 0){
                PubLog.error("DBService PubInfoLocalSearchTable remove pubUid<=0");
                return;
            }

            String whereClause = "pubUid=?";
            try {
                mDB.delete("pubinfo_local_search", whereClause, new String[]{String.valueOf(pubUid)});
            } catch (Exception e) {
                PubLog.error("PubInfoLocalSearchTable remove exception: " + e);
            }
        }

        // 删除表pub_info_local_search所有数据
        public void removeAll() {
            // Deletes every row, since a null where clause matches all rows.
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService PubInfoLocalSearchTable removeAll mDB is null");
                return;
            }

            mDB.delete("pubinfo_local_search", null, null);
        }

        // 搜索指定关键字对应的pub
        public List<PubInfoItem> search(String searchKey){
            // Returns the pub_info rows whose pubUid has a search row matching the key, either as
            // typed or in its pinyin form. An empty key or a closed database gives an empty list.
            List<PubInfoItem> ret = new ArrayList<>();
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService PubInfoLocalSearchTable search mDB is null or is not open");
                return ret;
            }

            if(TextUtils.isEmpty(searchKey)){
                PubLog.error("DBService PubInfoLocalSearchTable search param is null or empty");
                return ret;
            }

            // Doubles each single quote because the key is placed inside a quoted SQL literal
            // below; for example, O'Neil becomes O''Neil. The LIKE wildcards % and _ are left as
            // they are, so they still match any run of characters or any single character.
            String s = searchKey.replace("'", "''");

            // 搜索时，同时按原字符串和汉字首字母两种方式搜索。
            // 原字符串按正常搜索方式进行,AAA能够搜索上AAA。或者AAA能够搜索上AAAbbb
            // 希望使用汉字首字母搜索时可以首字母搜索。如: 搜索wmw可以搜索上"王某网"
            String pyKey = s + " "; // 空格，解决aa能搜索上"阿安"或者aabb能搜索上"阿安比"的问题
            // Only the first element of the converted array is used, and only when the array is
            // neither null nor empty. Otherwise pyKey stays as the escaped key plus a space.
            String[] tmp = PinyinUtils.hanzi2Pinyin(s);
            if(null != tmp && tmp.length > 0) {
                pyKey = tmp[0] + " ";
            }

            // Worked case: the key ab with no pinyin result gives the inner condition content LIKE
            // '%ab%' or content like '%ab %'. The matching rows select pubUids, and the outer
            // query reads those pubs from pub_info. A pub with no pub_info row is not returned.
            String sql = "SELECT * FROM pub_info"
                    + " WHERE pubUid IN (SELECT pubUid FROM " +
                    "pubinfo_local_search" + " WHERE " +
                    "content" + " LIKE '%" + s + "%'" +
                    " or " + "content" + " like '%" + pyKey +  "%')";

            Cursor cursor = mDB.rawQuery(sql, null);
            if (cursor == null) {
                PubLog.error("DBService PubInfoLocalSearchTable search cursor is null");
            } else {
                int count = cursor.getCount();
                if (count == 0) {
                    PubLog.error("DBService PubInfoLocalSearchTable search cursor count is 0");
                    cursor.close();
                } else {
                    cursor.moveToFirst();

                    // The column set matches loadPubInfos except for isEncryed, which is not read
                    // here, so items from this search keep the default value of that field.
                    int col_pubid = cursor.getColumnIndex("pubUid");
                    int col_status = cursor.getColumnIndex("status");
                    int col_type = cursor.getColumnIndex("type");
                    int col_mune_feature = cursor.getColumnIndex("menu_feature");
                    int col_passport = cursor.getColumnIndex("passport");
                    int col_avatar = cursor.getColumnIndex("avatarUrl");
                    int col_bigAvatar = cursor.getColumnIndex("bigAvatarUrl");
                    int col_name = cursor.getColumnIndex("name");
                    int col_description = cursor.getColumnIndex("description");
                    int col_uts = cursor.getColumnIndex("uts");
                    int col_json_ext = cursor.getColumnIndex("json_ext");
                    int col_cid = cursor.getColumnIndex("cid");

                    // moveToFirst has positioned the cursor on the first row, so the do-while maps
                    // every row of the result.
                    do{
                        PubInfoItem item = new PubInfoItem();
                        item.pubId = cursor.getLong(col_pubid);
                        item.status = (short)cursor.getInt(col_status);
                        item.type = cursor.getInt(col_type);
                        item.menu_feature = cursor.getInt(col_mune_feature);
                        item.passport = cursor.getString(col_passport);
                        item.avatarUrl = cursor.getString(col_avatar);
                        item.bigAvatarUrl = cursor.getString(col_bigAvatar);
                        item.name = cursor.getString(col_name);
                        item.description = cursor.getString(col_description);
                        item.uts = cursor.getLong(col_uts);
                        item.json_ext = cursor.getString(col_json_ext);
                        item.cid = cursor.getInt(col_cid);
                        ret.add(item);
                    }while(cursor.moveToNext());

                    if(cursor != null)
                        cursor.close();
                }
            }

            return ret;
        }
    }

    /**
     * Caches each pub's menus, keyed by pubUid and parsed by PubMsgHelper.parsePubMenuValue from
     * the json column of pub_menu. The database keeps the raw json and the map keeps the parsed
     * list; addMenu writes both.
     */
    public class PubMenuTable implements ITable {
        /**
         * Holds the parsed menu lists. getPubMenu returns these list objects themselves, so clear
         * and addMenu, which empty them, also affect lists that callers still hold.
         */
        private HashMap<Long, ArrayList<PubMenu>> mMenus = new HashMap<Long, ArrayList<PubMenu>>();

        /**
         * Empties each stored list before emptying the map, so a list a caller obtained earlier
         * from getPubMenu is left empty too.
         */
        @Override
        public synchronized void clear() {
            for (Map.Entry<Long, ArrayList<PubMenu>> e : mMenus.entrySet()) {
                ArrayList<PubMenu> tmp = e.getValue();
                if (tmp != null) {
                    tmp.clear();
                }
            }
            mMenus.clear();
        }

        /**
         * Adds entries without clearing the map first. A row is skipped when its json is null or
         * empty or when parsing returns null. A missing pubUid column ends the load with nothing
         * added. When two rows share a pubUid, the later one wins.
         */
        public synchronized void loadMenus() {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }

            Cursor cursor = mDB.query("pub_menu", null, null, null, null, null, null);

            if (cursor == null) {
                PubLog.error("DBService.loadMenus, cursor == null for table pub_menu");
                return;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            cursor.moveToFirst();

            int col_pubid = cursor.getColumnIndex("pubUid");
            int col_json = cursor.getColumnIndex("json");

            if (col_pubid < 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            while (true) {
                long pubId = cursor.getLong(col_pubid);
                String json = cursor.getString(col_json);
                if (json != null && !TextUtils.isEmpty(json)) {
                    ArrayList<PubMenu> menus = PubMsgHelper.parsePubMenuValue(json);

                    if (menus != null) {
                        mMenus.put(pubId, menus);
                    }
                }

                // The loop ends once moveToNext fails past the last row. The first pass reads the
                // row that moveToFirst selected.
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            PubLog.log("DBService.loadMenus.loadPubInfos, size=" + mMenus.size());
        }

        /**
         * Chooses between insert and update from the cache, not from the database. With no cached
         * entry it uses replace, so a row left on disk without a cache entry is overwritten
         * instead of clashing. With a cached entry it updates the row by pubUid. In both branches
         * the map changes only when the json parses to a non-null list; otherwise the database
         * holds the new json while the cache keeps its previous state.
         */
        public synchronized void addMenu(final long pubUid, final String json) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            ArrayList<PubMenu> old = mMenus.get(pubUid);
            if (old == null) {
                ContentValues values = new ContentValues();
                values.put("pubUid", pubUid);
                values.put("json", json);
                try {
                    mDB.replace("pub_menu", null, values);
                    ArrayList<PubMenu> menu = PubMsgHelper.parsePubMenuValue(json);
                    if (menu != null) {
                        mMenus.put(pubUid, menu);
                    }
                } catch (Exception e) {
                    PubLog.log("DBService.addMenu, ex=" + e.toString());
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("pubUid", pubUid);
                values.put("json", json);
                try {
                    mDB.update("pub_menu", values, "pubUid=?", new String[] { Long.toString(pubUid) });
                    ArrayList<PubMenu> menu = PubMsgHelper.parsePubMenuValue(json);
                    if (menu != null) {
                        // The old list is emptied before it is removed, so callers still holding
                        // it see no menus rather than outdated ones.
                        ArrayList<PubMenu> tmp = mMenus.get(pubUid);
                        if (tmp != null) {
                            tmp.clear();
                        }
                        mMenus.remove(pubUid);
                        mMenus.put(pubUid, menu);
                    }
                } catch (Exception e) {
                    PubLog.log("DBService.addMenu, ex=" + e.toString());
                }
            }
        }

        /**
         * Returns the cached list itself, or null for an unknown pubUid. The database is not
         * consulted.
         */
        public synchronized ArrayList<PubMenu> getPubMenu(final long pubUid) {
            if (mMenus.containsKey(pubUid)) {
                return mMenus.get(pubUid);
            }
            return null;
        }
    }

    /**
     * Mirrors pub_subscribe in mSubscribes, keyed by pubId. Reads come from the map. Writes go to
     * the database first and then to the map, and replaceList reloads the map from disk when its
     * transaction fails.
     */
    public class PubSubscibeTable implements ITable {
        private HashMap<Long, PubListItem> mSubscribes = new HashMap<Long, PubListItem>();

        @Override
        public synchronized void clear() {
            mSubscribes.clear();
        }

        /**
         * Puts each row into the map without clearing it first, so a caller that needs an exact
         * mirror clears the map before calling, as replaceList does. A later row with the same
         * pubUid replaces an earlier one.
         */
        public synchronized void loadSubscribes() {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            Cursor cursor = mDB.query("pub_subscribe", null, null, null, null, null, null);

            if (cursor == null) {
                PubLog.error("DBService.PubSubscibeTable, cursor == null for table pub_subscribe");
                return;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            cursor.moveToFirst();

            int col_pubid = cursor.getColumnIndex("pubUid");
            int col_name = cursor.getColumnIndex("name");
            int col_type = cursor.getColumnIndex("type");
            int col_json_ext = cursor.getColumnIndex("json_ext");
            int col_star = cursor.getColumnIndex("star");

            do {
                PubListItem item = new PubListItem();
                item.pubId = cursor.getLong(col_pubid);
                item.name = cursor.getString(col_name);
                item.type = cursor.getInt(col_type);
                item.jsonExt = cursor.getString(col_json_ext);
                item.star = cursor.getInt(col_star);
                mSubscribes.put(item.pubId, item);
            } while (cursor.moveToNext());

            if (cursor != null) {
                cursor.close();
            }
            PubLog.log("DBService.PubSubscibeTable.loadSubscribes, size=" + mSubscribes.size());
        }

        /**
         * A type of 0 returns every subscription; any other value returns only those whose type
         * equals it. The result is a new list holding the cached item objects, in HashMap
         * iteration order, which has no defined sort.
         */
        public synchronized ArrayList<PubListItem> getSubscribeList(int type) {
            ArrayList<PubListItem> ret = new ArrayList<PubListItem>();

            for (Map.Entry<Long, PubListItem> e : mSubscribes.entrySet()) {
                PubListItem val = e.getValue();
                if ((type == 0) || (val.type == type)) {
                    ret.add(val);
                }
            }
            return ret;
        }


        /**
         * Reads the cache only, and returns null for an unknown pubid.
         */
        public synchronized PubListItem getSubscribeItem(final long pubid) {
            if(mSubscribes.containsKey(pubid)){
                return mSubscribes.get(pubid);
            }
            return null;
        }

        /**
         * A null list is ignored, while an empty list removes every subscription. The items passed
         * in become the cache entries themselves.
         */
        public synchronized void replaceList(ArrayList<PubListItem> lists) {
            if(mDB == null || !mDB.isOpen() || lists == null){
                return;
            }
            SQLiteStatement stat = null;
            boolean done = false;
            try {
                // The delete and the inserts share one transaction and roll back together on
                // failure. The map is then reloaded from the table.
                mDB.beginTransaction();
                mDB.delete("pub_subscribe", null, null);
                mSubscribes.clear();
                // Compiled once and rebound for each item, so every row goes through the same
                // prepared insert.
                stat = mDB.compileStatement("insert into pub_subscribe(pubUid, name, type,json_ext , star) values (?,?,?,?,?)");
                for(PubListItem item : lists){
                    SQLiteStatmentUtils.bindLong(stat, 1, item.pubId);
                    SQLiteStatmentUtils.bindString(stat, 2, item.name);
                    SQLiteStatmentUtils.bindLong(stat, 3, item.type);
                    SQLiteStatmentUtils.bindString(stat, 4, item.jsonExt);
                    SQLiteStatmentUtils.bindLong(stat, 5, item.star);
                    SQLiteStatmentUtils.executeInsert(stat);
                    mSubscribes.put(item.pubId, item);
                }
                mDB.setTransactionSuccessful();
                done = true;
            } catch (Exception e){
                PubLog.log("DBService.PubSubscibeTable.replaceList, ex=" + e.toString());
            } finally{
                // endTransaction runs only when a transaction is open, so a failure in
                // beginTransaction does not end a transaction that was never begun.
                if(mDB.inTransaction()){
                    mDB.endTransaction();
                }
                if(stat != null){
                    stat.close();
                }
                // After a rollback the table again holds the rows from before the call, so
                // clearing and reloading returns the cache to that state.
                if(!done){
                    mSubscribes.clear();
                    loadSubscribes();
                }
            }
        }

        /**
         * Worked case: with cache {A of type 1, B of type 2}, replaceList([C of type 2], 2)
         * deletes B's row and map entry and inserts C, leaving {A, C}. A null list is ignored.
         */
        public synchronized void replaceList(ArrayList<PubListItem> lists , final int type){
            if(mDB == null || !mDB.isOpen() || lists == null){
                return;
            }
            SQLiteStatement stat = null;
            boolean done = false;
            try {
                // Only rows and cache entries of the given type are dropped. Items in lists are
                // inserted whatever their own type is. The delete and the inserts share one
                // transaction; on failure the map is reloaded from the table.
                mDB.beginTransaction();
                mDB.delete("pub_subscribe", "type=?", new String[] {Integer.toString(type)});

                // The matching ids are collected first and removed in a second loop, because
                // removing from the map while iterating its entry set would throw
                // ConcurrentModificationException.
                ArrayList<Long> pubids = new ArrayList<Long>();
                for (Map.Entry<Long, PubListItem> e : mSubscribes.entrySet()) {
                    PubListItem tmp = e.getValue();
                    if (tmp.type == type) {
                        pubids.add(tmp.pubId);
                    }
                }
                int i = 0;
                for (i = 0; i < pubids.size(); i++) {
                    mSubscribes.remove(pubids.get(i));
                }

                stat = mDB.compileStatement("insert into pub_subscribe(pubUid, name, type,json_ext , star) values (?,?,?,?,?)");
                for(PubListItem item : lists){
                    SQLiteStatmentUtils.bindLong(stat, 1, item.pubId);
                    SQLiteStatmentUtils.bindString(stat, 2, item.name);
                    SQLiteStatmentUtils.bindLong(stat, 3, item.type);
                    SQLiteStatmentUtils.bindString(stat, 4, item.jsonExt);
                    SQLiteStatmentUtils.bindLong(stat, 5, item.star);
                    SQLiteStatmentUtils.executeInsert(stat);
                    mSubscribes.put(item.pubId, item);
                }
                mDB.setTransactionSuccessful();
                done = true;
            } catch (Exception e){
                PubLog.log("DBService.PubSubscibeTable.replaceList, ex=" + e.toString());
            } finally{
                if(mDB.inTransaction()){
                    mDB.endTransaction();
                }
                if(stat != null){
                    stat.close();
                }
                // Reached when any step threw. The rolled-back table is reloaded so the cache
                // matches the disk again.
                if(!done){
                    mSubscribes.clear();
                    loadSubscribes();
                }
            }
        }

        /**
         * Chooses between insert and update from the cache. A new pub is inserted and the given
         * item object is cached. A known pub has its row updated by pubUid, and the cached entry
         * is replaced with the given item.
         */
        public synchronized void addSubscribe(final PubListItem item) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            PubListItem old = mSubscribes.get(item.pubId);
            if (old == null) {
                ContentValues values = new ContentValues();
                values.put("pubUid", item.pubId);
                values.put("name", item.name);
                values.put("type", item.type);
                values.put("json_ext", item.jsonExt);
                values.put("star", item.star);
                try {
                    mDB.insert("pub_subscribe", null, values);
                    mSubscribes.put(item.pubId, item);
                } catch (Exception e) {
                    PubLog.log("DBService.PubSubscibeTable.addSubscribe, ex=" + e.toString());
                }
            }else{
                ContentValues values = new ContentValues();
                values.put("pubUid", item.pubId);
                values.put("name", item.name);
                values.put("type", item.type);
                values.put("json_ext", item.jsonExt);
                values.put("star", item.star);
                try {
                    mDB.update("pub_subscribe", values, "pubUid=?", new String[] { Long.toString(item.pubId) });
                    mSubscribes.remove(item.pubId);
                    mSubscribes.put(item.pubId, item);
                } catch (Exception e) {
                    PubLog.log("DBService.PubSubscibeTable.addSubscribe, ex=" + e.toString());
                }
            }
        }

        /**
         * Deletes the row and then the cache entry. If the delete throws, the entry stays cached.
         */
        public synchronized void unsubscribe(final long pubId) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            try {
                mDB.delete("pub_subscribe", "pubUid=?", new String[] { Long.toString(pubId) });
                mSubscribes.remove(pubId);
            } catch (Exception e) {
                PubLog.log("DBService.PubSubscibeTable.unsubscribe, ex=" + e.toString());
            }
        }
    }

    /**
     * Caches the rows of pub_info as PubInfoItem objects keyed by pubUid. Writes go to the
     * database and the cache together. clear is empty, so release drops this cache only by
     * discarding the table object.
     */
    public class PubInfoTable implements ITable {
        public static final int MAX_ITEM_COUNT = 1000;
        private static final int max_milis_to_delete = 86400000; // 一天
        private HashMap<Long, PubInfoItem> mPubInfos = new HashMap<Long, PubInfoItem>();

        @Override
        public void clear() {

        }

        /**
         * Adds every row to the cache without clearing it. If the database is closed or the table
         * is empty, the cache is left as it was.
         */
        public synchronized void loadPubInfos() {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            Cursor cursor = mDB.query("pub_info", null, null, null, null, null, null);

            if (cursor == null) {
                PubLog.error("DBService.loadPubInfos, cursor == null for table pub_info");
                return;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }
            cursor.moveToFirst();

            int col_pubid = cursor.getColumnIndex("pubUid");
            int col_status = cursor.getColumnIndex("status");
            int col_type = cursor.getColumnIndex("type");
            int col_mune_feature = cursor.getColumnIndex("menu_feature");
            int col_passport = cursor.getColumnIndex("passport");
            int col_avatar = cursor.getColumnIndex("avatarUrl");
            int col_bigAvatar = cursor.getColumnIndex("bigAvatarUrl");
            int col_name = cursor.getColumnIndex("name");
            int col_description = cursor.getColumnIndex("description");
            int col_uts = cursor.getColumnIndex("uts");
            int col_json_ext = cursor.getColumnIndex("json_ext");
            int col_isEncryed = cursor.getColumnIndex("isEncryed");
            int col_cid = cursor.getColumnIndex("cid");

            do {
                PubInfoItem item = new PubInfoItem();
                item.pubId = cursor.getLong(col_pubid);
                item.status = (short)cursor.getInt(col_status);
                item.type = cursor.getInt(col_type);
                item.menu_feature = cursor.getInt(col_mune_feature);
                item.passport = cursor.getString(col_passport);
                item.avatarUrl = cursor.getString(col_avatar);
                item.bigAvatarUrl = cursor.getString(col_bigAvatar);
                item.name = cursor.getString(col_name);
                item.description = cursor.getString(col_description);
                item.uts = cursor.getLong(col_uts);
                item.json_ext = cursor.getString(col_json_ext);
                item.isEncryed = (byte) cursor.getInt(col_isEncryed);
                item.cid = cursor.getInt(col_cid);
                mPubInfos.put(item.pubId, item);
            } while (cursor.moveToNext());

            if (cursor != null) {
                cursor.close();
            }
            PubLog.log("DBService.PubInfoTable.loadPubInfos, size=" + mPubInfos.size());
        }

        /**
         * The cache decides between insert and update. A new pub is inserted and the passed item
         * is cached. For a known pub, the row is updated on disk and the fields are copied into
         * the cached object, so that object keeps its identity and anyone holding it sees the new
         * values. Exceptions are logged, and one thrown by the update leaves the cached fields
         * unchanged.
         */
        public synchronized void addPubInfo(final PubInfoItem item) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            try {
                PubInfoItem old = mPubInfos.get(item.pubId);
                if (old == null) {
                    ContentValues values = new ContentValues();
                    values.put("pubUid", item.pubId);
                    values.put("status", item.status);
                    values.put("type", item.type);
                    values.put("menu_feature", item.menu_feature);
                    values.put("passport", item.passport);
                    values.put("avatarUrl", item.avatarUrl);
                    values.put("bigAvatarUrl", item.bigAvatarUrl);
                    values.put("name", item.name);
                    values.put("description", item.description);
                    values.put("uts", item.uts);
                    values.put("json_ext", item.json_ext);
                    values.put("isEncryed", item.isEncryed);
                    values.put("cid", item.cid);
                    mDB.insert("pub_info", null, values);
                    mPubInfos.put(item.pubId, item);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("pubUid", item.pubId);
                    values.put("status", item.status);
                    values.put("type", item.type);
                    values.put("menu_feature", item.menu_feature);
                    values.put("passport", item.passport);
                    values.put("avatarUrl", item.avatarUrl);
                    values.put("bigAvatarUrl", item.bigAvatarUrl);
                    values.put("name", item.name);
                    values.put("description", item.description);
                    values.put("uts", item.uts);
                    values.put("json_ext", item.json_ext);
                    values.put("isEncryed", item.isEncryed);
                    values.put("cid", item.cid);
                    mDB.update("pub_info", values, "pubUid=?", new String[] { Long.toString(item.pubId) });
                    old.status = item.status;
                    old.type = item.type;
                    old.menu_feature = item.menu_feature;
                    old.passport = item.passport;
                    old.avatarUrl = item.avatarUrl;
                    old.bigAvatarUrl = item.bigAvatarUrl;
                    old.name = item.name;
                    old.description = item.description;
                    old.uts = item.uts;
                    old.json_ext = item.json_ext;
                    old.isEncryed = item.isEncryed;
                    old.cid = item.cid;
                }
            } catch (Exception e) {
                PubLog.error("DBService.PubInfoTable.addPubInfo, ex=" + e.toString());
            }
        }

        /**
         * A single item goes straight to addPubInfo, while two or more run inside one transaction
         * so the writes commit together. addPubInfo catches its own exceptions, so the transaction
         * is marked successful even when one item fails. Both methods lock this table, and the
         * lock is reentrant.
         */
        public synchronized void addPubInfos(Collection<PubInfoItem> items) {
            if (mDB == null || !mDB.isOpen() || items == null || items.isEmpty()) {
                return;
            }
            if (items.size() <= 1) {
                for (PubInfoItem item : items) {
                    addPubInfo(item);
                }
            } else {
                mDB.beginTransaction();
                for (PubInfoItem item : items) {
                    addPubInfo(item);
                }
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
            }
        }

        /**
         * Reads the cache only, and returns null for an unknown pubUid.
         */
        public synchronized PubInfoItem getPubInfo(long pubUid) {
            if (mPubInfos.containsKey(pubUid)) {
                return mPubInfos.get(pubUid);
            }
            return null;
        }

        /**
         * The cache entry is removed first, even when the database is closed, so in that case the
         * cache can lack a pub that is still on disk.
         */
        public synchronized void removePubInfo(long pubUid) {
            if (mPubInfos.containsKey(pubUid)) {
                mPubInfos.remove(pubUid);
            }

            if (mDB == null || !mDB.isOpen()) {
                return;
            }

            try {
                mDB.delete("pub_info", "pubUid=?", new String[] { Long.toString(pubUid) });
            } catch (Exception e) {
                PubLog.error("DBService.PubInfoTable.removePubInfo, ex=" + e.toString());
            }
        }

        /**
         * Counts the rows of pub_info on disk. This can differ from the size of the cache.
         */
        public int getDataCount() {
            // COUNT(*) yields one row, so the zero-row branch is reached only if the cursor is
            // empty. In that branch, and when the database is closed, 0 is returned.
            int ret = 0;
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService getDataCount, mDB is null");
                return ret;
            }
            String sql = "SELECT COUNT(*) FROM pub_info";
            Cursor cursor = mDB.rawQuery(sql, null);
            if (cursor == null) {
                PubLog.error("DBService getDataCount, cursor == null for table uinfo");
            } else {
                int count = cursor.getCount();
                if (count == 0) {
                    PubLog.error("DBService getDataCount, rows==0");
                    cursor.close();
                } else {
                    cursor.moveToFirst();
                    ret = cursor.getInt(0);
                    cursor.close();
                }
            }
            return ret;
        }

        public synchronized void clearOldDatas() {
            // Holding the table lock keeps addPubInfo from interleaving with the delete and the
            // cache sweep.
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService clearOldDatas, mDB is null or is not open");
                return;
            }
            // Taken once so that the database delete and the cache sweep use the same cutoff.
            long cur = System.currentTimeMillis();
            // Deletes rows whose uts is more than one day before now. With now at
            // 1,000,000,000,000 ms the cutoff is 999,913,600,000. The same pubs are dropped from
            // mPubInfos so that a later addPubInfo inserts them again.
            mDB.delete("pub_info", " uts < ?", new String[] { String.valueOf(cur - max_milis_to_delete)});
            // Iterator.remove is used because removing through the map during iteration would
            // throw ConcurrentModificationException.
            Iterator<Map.Entry<Long, PubInfoItem>> it = mPubInfos.entrySet().iterator();
            while (it.hasNext()) {
                // Uses the same strict less-than as the SQL, so a pub whose uts equals the cutoff
                // is kept both on disk and in the cache.
                if (it.next().getValue().uts < cur - max_milis_to_delete) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Stores one summary row per pubUid and peerUid in pub_chat_list, holding the latest message
     * fields and an unread count. Nothing is cached: every method queries mDB under this table's
     * lock.
     */
    public class ChatListTable implements ITable{

        @Override
        public void clear() {

        }

        /**
         * Writes every column from the info with replace, so a row that clashes on a unique
         * constraint is swapped for this one. Failures are logged, not thrown.
         */
        public synchronized void addChatList(PubChatListInfo chat) {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.addChatList, mDB is null or is not open");
                return;
            }

            ContentValues values = new ContentValues();
            values.put("pubUid", chat.pubUid);
            values.put("peerUid", chat.peerUid);
            values.put("category", chat.category);
            values.put("unread", chat.unread);

            values.put("msgUuid", chat.msgUuid);
            values.put("msgid", chat.msgId);
            values.put("sstamp", chat.sstamp);
            values.put("sender", chat.sender);
            values.put("type", chat.msgtype);
            values.put("msgStatus", chat.msgStatus);

            values.put("fromName", chat.fromName);
            values.put("content", chat.content);
            values.put("content_reserve1", chat.content_reserve1);
            values.put("content_reserve2", chat.content_reserve2);
            values.put("content_reserve3", chat.content_reserve3);

            values.put("reserve_string1", chat.reserve_string1);
            values.put("reserve_string2", chat.reserve_string2);
            values.put("reserve_string3", chat.reserve_string3);

            values.put("reserve64_1", chat.reserve64_1);
            values.put("reserve64_2", chat.reserve64_2);
            values.put("reserve64_3", chat.reserve64_3);

            values.put("reserve32_1", chat.reserve32_1);
            values.put("reserve32_2", chat.reserve32_2);
            values.put("reserve32_3", chat.reserve32_3);
            values.put("reserve32_4", chat.reserve32_4);

            values.put("extension", chat.extension);
            try {
                mDB.replace("pub_chat_list", null, values);
            } catch (Exception ex) {
                PubLog.error("DBService.addMsg, ex=" + ex.getMessage());
            }
        }

        // peerUid <= 0 ===> chat list
        public synchronized PubChatListInfo getChatList(long pubUid, long peerUid) {
            // For peerUid <= 0, the pub's rows are merged into one result. The message fields come
            // from the row with the largest sstamp, peerUid is set to 0, and unread is the sum
            // over all rows. For example, rows with sstamp 100 and unread 2, and sstamp 200 and
            // unread 3, give the sstamp 200 fields with unread 5. Null is returned when no row
            // matches or the database is closed.
            if (mDB == null || !mDB.isOpen()) {
                return null;
            }

            PubChatListInfo ret = null;
            if (peerUid <= 0) {
                // Sorting by sstamp DESC puts the latest row first, and that row supplies the
                // message fields.
                Cursor cursor = mDB.query("pub_chat_list", null, "pubUid = ?", new String[]{String.valueOf(pubUid)}, null, null, "sstamp DESC");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            ret =  new PubChatListInfo();
                            ret.pubUid = cursor.getLong(cursor.getColumnIndex("pubUid"));
                            ret.peerUid = 0;
                            ret.category = cursor.getInt(cursor.getColumnIndex("category"));

                            ret.msgUuid = cursor.getString(cursor.getColumnIndex("msgUuid"));
                            ret.msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
                            ret.sstamp = cursor.getLong(cursor.getColumnIndex("sstamp"));
                            ret.sender = cursor.getLong(cursor.getColumnIndex("sender"));
                            ret.msgtype = cursor.getInt(cursor.getColumnIndex("type"));
                            ret.msgStatus = cursor.getInt(cursor.getColumnIndex("msgStatus"));

                            ret.fromName = cursor.getString(cursor.getColumnIndex("fromName"));
                            ret.content = cursor.getString(cursor.getColumnIndex("content"));
                            ret.content_reserve1 = cursor.getString(cursor.getColumnIndex("content_reserve1"));
                            ret.content_reserve2 = cursor.getString(cursor.getColumnIndex("content_reserve2"));
                            ret.content_reserve3 = cursor.getString(cursor.getColumnIndex("content_reserve3"));

                            ret.reserve_string1 = cursor.getString(cursor.getColumnIndex("reserve_string1"));
                            ret.reserve_string2 = cursor.getString(cursor.getColumnIndex("reserve_string2"));
                            ret.reserve_string3 = cursor.getString(cursor.getColumnIndex("reserve_string3"));

                            ret.reserve64_1 = cursor.getLong(cursor.getColumnIndex("reserve64_1"));
                            ret.reserve64_2 = cursor.getLong(cursor.getColumnIndex("reserve64_2"));
                            ret.reserve64_3 = cursor.getLong(cursor.getColumnIndex("reserve64_3"));

                            ret.reserve32_1 = cursor.getInt(cursor.getColumnIndex("reserve32_1"));
                            ret.reserve32_2 = cursor.getInt(cursor.getColumnIndex("reserve32_2"));
                            ret.reserve32_3 = cursor.getInt(cursor.getColumnIndex("reserve32_3"));
                            ret.reserve32_4 = cursor.getInt(cursor.getColumnIndex("reserve32_4"));

                            ret.extension = cursor.getString(cursor.getColumnIndex("extension"));
                            // The loop starts on the first row, so that row's unread count is
                            // included in the sum.
                            do {
                                ret.unread += cursor.getInt(cursor.getColumnIndex("unread"));
                            } while(cursor.moveToNext());
                        }
                    }
                    cursor.close();
                }
            } else {
                // With a peer given, the exact row is read, and its unread count is taken as
                // stored.
                Cursor cursor = mDB.query("pub_chat_list", null, "pubUid = ? AND peerUid = ?", new String[]{String.valueOf(pubUid), String.valueOf(peerUid)}, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            ret =  new PubChatListInfo();
                            ret.pubUid = cursor.getLong(cursor.getColumnIndex("pubUid"));
                            ret.peerUid = cursor.getLong(cursor.getColumnIndex("peerUid"));
                            ret.category = cursor.getInt(cursor.getColumnIndex("category"));
                            ret.unread = cursor.getInt(cursor.getColumnIndex("unread"));

                            ret.msgUuid = cursor.getString(cursor.getColumnIndex("msgUuid"));
                            ret.msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
                            ret.sstamp = cursor.getLong(cursor.getColumnIndex("sstamp"));
                            ret.sender = cursor.getLong(cursor.getColumnIndex("sender"));
                            ret.msgtype = cursor.getInt(cursor.getColumnIndex("type"));
                            ret.msgStatus = cursor.getInt(cursor.getColumnIndex("msgStatus"));

                            ret.fromName = cursor.getString(cursor.getColumnIndex("fromName"));
                            ret.content = cursor.getString(cursor.getColumnIndex("content"));
                            ret.content_reserve1 = cursor.getString(cursor.getColumnIndex("content_reserve1"));
                            ret.content_reserve2 = cursor.getString(cursor.getColumnIndex("content_reserve2"));
                            ret.content_reserve3 = cursor.getString(cursor.getColumnIndex("content_reserve3"));

                            ret.reserve_string1 = cursor.getString(cursor.getColumnIndex("reserve_string1"));
                            ret.reserve_string2 = cursor.getString(cursor.getColumnIndex("reserve_string2"));
                            ret.reserve_string3 = cursor.getString(cursor.getColumnIndex("reserve_string3"));

                            ret.reserve64_1 = cursor.getLong(cursor.getColumnIndex("reserve64_1"));
                            ret.reserve64_2 = cursor.getLong(cursor.getColumnIndex("reserve64_2"));
                            ret.reserve64_3 = cursor.getLong(cursor.getColumnIndex("reserve64_3"));

                            ret.reserve32_1 = cursor.getInt(cursor.getColumnIndex("reserve32_1"));
                            ret.reserve32_2 = cursor.getInt(cursor.getColumnIndex("reserve32_2"));
                            ret.reserve32_3 = cursor.getInt(cursor.getColumnIndex("reserve32_3"));
                            ret.reserve32_4 = cursor.getInt(cursor.getColumnIndex("reserve32_4"));

                            ret.extension = cursor.getString(cursor.getColumnIndex("extension"));
                        }
                    }
                    cursor.close();
                }
            }
            return ret;
        }

        // peerUid <= 0 ===> chat list
        public synchronized void updateStatus(long pubUid, long peerUid, int status) {
            // With peerUid <= 0, every row of the pub gets the status; otherwise only that peer's
            // row does.
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.updateMsgStatus, mDB is null or is not open");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("msgStatus", status);
            try {
                if (peerUid <= 0) {
                    mDB.update("pub_chat_list",
                            values,
                            "pubUid = ?",
                            new String[] {String.valueOf(pubUid)});
                } else {
                    mDB.update("pub_chat_list",
                            values,
                            "pubUid = ? AND peerUid = ?",
                            new String[] {String.valueOf(pubUid), String.valueOf(peerUid)});
                }
            } catch (Exception ex) {
                PubLog.error("DBService.updateStatus, ex=" + ex.getMessage());
            }
        }

        public synchronized void updateStatusToPlayed(long pubUid, long peerUid) {
            // Sets status 11 only on rows whose status is 9 or 7, and leaves rows in any other
            // status alone. peerUid <= 0 covers all rows of the pub.
            if (mDB == null || !mDB.isOpen()) {
                return;
            }

            try {
                ContentValues values = new ContentValues();
                values.put("msgStatus", 11);
                if (peerUid <= 0) {
                    mDB.update("pub_chat_list", values,
                            "pubUid = ? and (msgStatus=? or msgStatus=?)",
                            new String[] {String.valueOf(pubUid), Integer.toString(9), Integer.toString(7)});
                } else {
                    mDB.update("pub_chat_list", values,
                            "pubUid = ? and peerUid = ? and (msgStatus=? or msgStatus=?)",
                            new String[] {String.valueOf(pubUid), String.valueOf(peerUid), Integer.toString(9), Integer.toString(7)});
                }
            } catch (Exception ex) {
                PubLog.error("DBService.updateStatusToPlayed, ex=" + ex.getMessage());
            }
        }

        // peerUid <= 0 ===> chat list
        public synchronized void setUnread(long pubUid, long peerUid, int unread) {
            // Only the combination peerUid <= 0 and unread 0 updates every row of the pub. With
            // peerUid <= 0 and a nonzero count, the else branch runs and matches the literal
            // peerUid. So setUnread(5, 0, 3) sets 3 only on the row with pubUid 5 and peerUid 0,
            // while setUnread(5, 0, 0) clears all rows of pub 5.
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.updateMsgStatus, mDB is null or is not open");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("unread", unread);
            try {
                if (peerUid <= 0 && unread == 0) {
                    mDB.update("pub_chat_list",
                            values,
                            "pubUid = ?",
                            new String[] {String.valueOf(pubUid)});
                } else {
                    mDB.update("pub_chat_list",
                            values,
                            "pubUid = ? AND peerUid = ?",
                            new String[] {String.valueOf(pubUid), String.valueOf(peerUid)});
                }
            } catch (Exception ex) {
                PubLog.error("DBService.updateStatus, ex=" + ex.getMessage());
            }
        }

        /**
         * Returns null only for a closed database; with no rows it returns an empty list. Rows
         * come back unmerged, one entry per pubUid and peerUid pair.
         */
        public synchronized ArrayList<PubChatListInfo> getAllChatList() {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.getAllChatList, db is null");
                return null;
            }
            ArrayList<PubChatListInfo> ret = new ArrayList<PubChatListInfo>();
            Cursor cursor = mDB.query("pub_chat_list", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        PubChatListInfo chatListInfo = new PubChatListInfo();
                        chatListInfo.pubUid = cursor.getLong(cursor.getColumnIndex("pubUid"));
                        chatListInfo.peerUid = cursor.getLong(cursor.getColumnIndex("peerUid"));
                        chatListInfo.category = cursor.getInt(cursor.getColumnIndex("category"));
                        chatListInfo.unread = cursor.getInt(cursor.getColumnIndex("unread"));

                        chatListInfo.msgUuid = cursor.getString(cursor.getColumnIndex("msgUuid"));
                        chatListInfo.msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
                        chatListInfo.sstamp = cursor.getLong(cursor.getColumnIndex("sstamp"));
                        chatListInfo.sender = cursor.getLong(cursor.getColumnIndex("sender"));
                        chatListInfo.msgtype = cursor.getInt(cursor.getColumnIndex("type"));
                        chatListInfo.msgStatus = cursor.getInt(cursor.getColumnIndex("msgStatus"));

                        chatListInfo.fromName = cursor.getString(cursor.getColumnIndex("fromName"));
                        chatListInfo.content = cursor.getString(cursor.getColumnIndex("content"));
                        chatListInfo.content_reserve1 = cursor.getString(cursor.getColumnIndex("content_reserve1"));
                        chatListInfo.content_reserve2 = cursor.getString(cursor.getColumnIndex("content_reserve2"));
                        chatListInfo.content_reserve3 = cursor.getString(cursor.getColumnIndex("content_reserve3"));

                        chatListInfo.reserve_string1 = cursor.getString(cursor.getColumnIndex("reserve_string1"));
                        chatListInfo.reserve_string2 = cursor.getString(cursor.getColumnIndex("reserve_string2"));
                        chatListInfo.reserve_string3 = cursor.getString(cursor.getColumnIndex("reserve_string3"));

                        chatListInfo.reserve64_1 = cursor.getLong(cursor.getColumnIndex("reserve64_1"));
                        chatListInfo.reserve64_2 = cursor.getLong(cursor.getColumnIndex("reserve64_2"));
                        chatListInfo.reserve64_3 = cursor.getLong(cursor.getColumnIndex("reserve64_3"));

                        chatListInfo.reserve32_1 = cursor.getInt(cursor.getColumnIndex("reserve32_1"));
                        chatListInfo.reserve32_2 = cursor.getInt(cursor.getColumnIndex("reserve32_2"));
                        chatListInfo.reserve32_3 = cursor.getInt(cursor.getColumnIndex("reserve32_3"));
                        chatListInfo.reserve32_4 = cursor.getInt(cursor.getColumnIndex("reserve32_4"));

                        chatListInfo.extension = cursor.getString(cursor.getColumnIndex("extension"));
                        ret.add(chatListInfo);
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }
            return ret;
        }

        /**
         * Looks up every pubUid and peerUid pair inside one transaction. Each lookup goes through
         * getChatList, so a peer of 0 or below yields the merged summary, and a missing pair adds
         * null to the list. The result holds one entry per peer in the sets.
         */
        public synchronized ArrayList<PubChatListInfo> getChatLists(HashMap<Long, Set<Long>> keys) {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.getChatLists, mDB is null or is not open");
                return null;
            }
            if (keys == null || keys.isEmpty()) {
                return null;
            }
            mDB.beginTransaction();
            ArrayList<PubChatListInfo> ret = new ArrayList<PubChatListInfo>();
            for (Map.Entry<Long, Set<Long>> e1 : keys.entrySet()) {
                long pubUid = e1.getKey();
                Set<Long> tmp = e1.getValue();
                for (Long peerUid : tmp) {
                    ret.add(getChatList(pubUid, peerUid));
                }
            }
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
            return ret;
        }

        // peerUid <= 0 ===> chat list
        public synchronized void removeChatList(long pubUid, long peerUid) {
            // peerUid <= 0 removes every row of the pub; otherwise only the peer's row is removed.
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.removeChatList, mDB is null or is not open");
                return;
            }
            try {
                if (peerUid <= 0) {
                    mDB.delete("pub_chat_list",
                            "pubUid = ?",
                            new String[] {String.valueOf(pubUid)});
                } else {
                    mDB.delete("pub_chat_list",
                            "pubUid = ? AND peerUid = ?",
                            new String[] {String.valueOf(pubUid), String.valueOf(peerUid)});
                }
            } catch (Exception e) {
                PubLog.log("DBService.removeChatList, ex=" + e.getMessage());
            }
        }

        public synchronized int getUnreadCnt() {
            int ret = 0;
            if (mDB == null || !mDB.isOpen()) {
                return ret;
            }
            // An aggregate query returns one row even over an empty table, so the count check
            // passes and the first column is read.
            Cursor cursor = mDB.query("pub_chat_list", new String[]{"SUM(unread) AS unread"}, null, null, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    ret = cursor.getInt(0);
                }
                cursor.close();
            }
            return ret;
        }

        /**
         * Null or empty input does nothing. Two or more items share one transaction, and
         * addChatList logs its own failures, so the transaction is still committed.
         */
        public synchronized void addChatLists(List<PubChatListInfo> chats) {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.addChatList, mDB is null or is not open");
                return;
            }
            if (chats == null || chats.isEmpty()) {
                return;
            }
            if (chats.size() <= 1) {
                for (PubChatListInfo chat : chats) {
                    addChatList(chat);
                }
            } else {
                mDB.beginTransaction();
                for (PubChatListInfo chat : chats) {
                    addChatList(chat);
                }
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
            }
        }
    }

    /**
     * Reads and writes pub_msg_info, mapping each row to a PubMsgInfo with the same set of columns
     * in every reader. No cache is kept. Status values are compared as plain numbers: getUnread
     * counts rows at 7, and the read and click methods move rows to 9 and 11.
     */
    public class MsgTable implements ITable {

        /**
         * Sets status 4 on this sender's rows whose status is 3. initDB calls it with the given
         * uid each time the database opens.
         */
        public synchronized void adjustStatus(final long sender) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            try {
                ContentValues values = new ContentValues();
                values.put("msgStatus", 4);
                mDB.update("pub_msg_info", values, "sender=?" + " AND " + "msgStatus=?",
                        new String[] { Long.toString(sender), Integer.toString(3) });
                PubLog.log("DBService.MsgTable.adjustStatus");
            } catch (Exception e) {
                PubLog.error("DBService.adjustStatus, ex=" + e.getMessage());
            }
        }

        /**
         * Reads one page of a pub's messages, and both bounds at 0 or below give an empty list.
         * Only an end bound returns the newest rows before it, newest first. Only a start bound
         * returns the oldest rows after it, oldest first. Both bounds give the newest rows
         * strictly between them. A uid of 0 or below means all peers. Example: starttime 0,
         * endtime 1000 and limit 20 return up to 20 rows with sstamp below 1000, newest first.
         */
        public synchronized List<PubMsgInfo> getPubMessage(long pubId, long uid, long starttime, long endtime, int limit) {
            List<PubMsgInfo> ret = new ArrayList<PubMsgInfo>();

            if (mDB == null || !mDB.isOpen() || ((starttime <= 0) && (endtime <= 0))) {
                return ret;
            }

            Cursor cursor;
            if (starttime <= 0) {
                if (uid <= 0) {
                    cursor = mDB.query("pub_msg_info", null,
                            "pubUid=?" + " AND " + "sstamp<?",
                            new String[] { String.valueOf(pubId), String.valueOf(endtime) }, null, null,
                            "sstamp DESC", String.valueOf(limit));
                } else {
                    cursor = mDB.query("pub_msg_info", null, "pubUid=?" + " AND "
                            + "peerUid=?" + " AND " + "sstamp<?",
                            new String[] { String.valueOf(pubId), String.valueOf(uid), String.valueOf(endtime) }, null, null,
                            "sstamp DESC", String.valueOf(limit));
                }
            } else {
                if (endtime <= 0) {
                    if (uid <= 0) {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=?" + " AND "
                                + "sstamp>?", new String[] { String.valueOf(pubId), String.valueOf(starttime) },
                                null, null, "sstamp ASC", String.valueOf(limit));
                    } else {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=?" + " AND "
                                + "peerUid=?" + " AND " + "sstamp>?", new String[] {
                                String.valueOf(pubId), String.valueOf(uid), String.valueOf(starttime) }, null, null,
                                "sstamp ASC", String.valueOf(limit));
                    }
                } else {
                    if (uid <= 0) {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=?" + " AND "
                                + "sstamp>?" + " AND " + "sstamp<?", new String[] {
                                String.valueOf(pubId), String.valueOf(starttime), String.valueOf(endtime) }, null, null,
                                "sstamp DESC", String.valueOf(limit));
                    } else {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=?" + " AND "
                                + "peerUid=?" + " AND " + "sstamp>?" + " AND "
                                + "sstamp<?", new String[] { String.valueOf(pubId), String.valueOf(uid),
                                String.valueOf(starttime), String.valueOf(endtime) }, null, null, "sstamp DESC", String.valueOf(limit));
                    }
                }
            }
            // Unlike the other exits, a null cursor gives null rather than an empty list.
            if (cursor == null) {
                PubLog.error("DBService getPubMessage, cursor == null for table pub_msg_info");
                return null;
            }

            int count = cursor.getCount();
            PubLog.log("DBService getPubMessage, size=" + count);
            if (count == 0) {
                cursor.close();
                return ret;
            }
            cursor.moveToFirst();
            do {
                PubMsgInfo info = new PubMsgInfo();

                info.msgUuid = (cursor.getString(cursor.getColumnIndex("msgUuid")));
                info.msgId = (cursor.getLong(cursor.getColumnIndex("msgid")));
                info.msgtype = (cursor.getInt(cursor.getColumnIndex("type")));
                info.category = (cursor.getInt(cursor.getColumnIndex("category")));
                info.pubUid = (cursor.getLong(cursor.getColumnIndex("pubUid")));
                info.peerUid = (cursor.getLong(cursor.getColumnIndex("peerUid")));
                info.sender = (cursor.getLong(cursor.getColumnIndex("sender")));
                info.sstamp = (cursor.getLong(cursor.getColumnIndex("sstamp")));

                info.dir = (cursor.getInt(cursor.getColumnIndex("dir")));
                info.msgStatus = (cursor.getInt(cursor.getColumnIndex("msgStatus")));
                info.fileStatus = (cursor.getInt(cursor.getColumnIndex("fileStatus")));
                info.fromName = (cursor.getString(cursor.getColumnIndex("fromName")));

                info.content = (cursor.getString(cursor.getColumnIndex("content")));
                info.content_reserve1 = (cursor.getString(cursor.getColumnIndex("content_reserve1")));
                info.content_reserve2 = (cursor.getString(cursor.getColumnIndex("content_reserve2")));
                info.content_reserve3 = (cursor.getString(cursor.getColumnIndex("content_reserve3")));

                info.reserve_string1 = (cursor.getString(cursor.getColumnIndex("reserve_string1")));
                info.reserve_string2 = (cursor.getString(cursor.getColumnIndex("reserve_string2")));
                info.reserve_string3 = (cursor.getString(cursor.getColumnIndex("reserve_string3")));

                info.reserve64_1 = (cursor.getLong(cursor.getColumnIndex("reserve64_1")));
                info.reserve64_2 = (cursor.getLong(cursor.getColumnIndex("reserve64_2")));
                info.reserve64_3 = (cursor.getLong(cursor.getColumnIndex("reserve64_3")));
                info.reserve64_4 = (cursor.getLong(cursor.getColumnIndex("reserve64_4")));
                info.reserve64_5 = (cursor.getLong(cursor.getColumnIndex("reserve64_5")));

                info.reserve32_1 = (cursor.getInt(cursor.getColumnIndex("reserve32_1")));
                info.reserve32_2 = (cursor.getInt(cursor.getColumnIndex("reserve32_2")));
                info.reserve32_3 = (cursor.getInt(cursor.getColumnIndex("reserve32_3")));
                info.reserve32_4 = (cursor.getInt(cursor.getColumnIndex("reserve32_4")));
                info.reserve32_5 = (cursor.getInt(cursor.getColumnIndex("reserve32_5")));

                info.extension = (cursor.getString(cursor.getColumnIndex("extension")));
                ret.add(info);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        }

        /**
         * Pages backwards through a pub's messages. sstamp 0 starts from the newest, and any other
         * value returns rows strictly older than it; every branch sorts newest first. A peerUid of
         * exactly 0 means all peers, while any other value, negative ones included, filters on it.
         * Example: sstamp 5000, peerUid 0 and limit 10 return up to 10 rows below 5000. Null is
         * returned when nothing matches.
         */
        public synchronized ArrayList<PubMsgInfo> getMsgsFromDB(long pubUid, long peerUid, long sstamp, int limit) {
            ArrayList<PubMsgInfo> ret;
            if (mDB == null || !mDB.isOpen()) {
                return null;
            }

            Cursor cursor = null;
            try {
                if (sstamp == 0) {
                    if (peerUid == 0) {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=?",
                                new String[] { Long.toString(pubUid) }, null, null, "sstamp DESC", Integer.toString(limit));
                    } else {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=? and "
                                + "peerUid=?", new String[] { Long.toString(pubUid), Long.toString(peerUid) }, null, null,
                                "sstamp DESC", Integer.toString(limit));
                    }
                } else {
                    if (peerUid == 0) {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=? and "
                                + "sstamp<?", new String[] { Long.toString(pubUid), Long.toString(sstamp) }, null,
                                null, "sstamp DESC", Integer.toString(limit));
                    } else {
                        cursor = mDB.query("pub_msg_info", null, "pubUid=? and "
                                + "peerUid=? and " + "sstamp<?", new String[] {
                                Long.toString(pubUid), Long.toString(peerUid), Long.toString(sstamp) }, null, null,
                                "sstamp DESC", Integer.toString(limit));
                    }
                }

                if (cursor == null) {
                    PubLog.error("DBService.getMsgsFromDB, cursor == null for table pub_msg_info");
                    return null;
                }

                // Returning here still closes the cursor, because the finally block runs on every
                // exit from the try.
                if (cursor.getCount() == 0) {
                    return null;
                }
                ret = new ArrayList<PubMsgInfo>();
                int cnt = 0;
                cursor.moveToFirst();
                // The loop stops at limit rows or at the last row. A negative limit sets no upper
                // bound in SQLite, but this test then fails at once and the list comes back empty.
                while (cnt < limit) {
                    PubMsgInfo info = new PubMsgInfo();

                    info.msgUuid = (cursor.getString(cursor.getColumnIndex("msgUuid")));
                    info.msgId = (cursor.getLong(cursor.getColumnIndex("msgid")));
                    info.msgtype = (cursor.getInt(cursor.getColumnIndex("type")));
                    info.category = (cursor.getInt(cursor.getColumnIndex("category")));
                    info.pubUid = (cursor.getLong(cursor.getColumnIndex("pubUid")));
                    info.peerUid = (cursor.getLong(cursor.getColumnIndex("peerUid")));
                    info.sender = (cursor.getLong(cursor.getColumnIndex("sender")));
                    info.sstamp = (cursor.getLong(cursor.getColumnIndex("sstamp")));

                    info.dir = (cursor.getInt(cursor.getColumnIndex("dir")));
                    info.msgStatus = (cursor.getInt(cursor.getColumnIndex("msgStatus")));
                    info.fileStatus = (cursor.getInt(cursor.getColumnIndex("fileStatus")));
                    info.fromName = (cursor.getString(cursor.getColumnIndex("fromName")));

                    info.content = (cursor.getString(cursor.getColumnIndex("content")));
                    info.content_reserve1 = (cursor.getString(cursor.getColumnIndex("content_reserve1")));
                    info.content_reserve2 = (cursor.getString(cursor.getColumnIndex("content_reserve2")));
                    info.content_reserve3 = (cursor.getString(cursor.getColumnIndex("content_reserve3")));

                    info.reserve_string1 = (cursor.getString(cursor.getColumnIndex("reserve_string1")));
                    info.reserve_string2 = (cursor.getString(cursor.getColumnIndex("reserve_string2")));
                    info.reserve_string3 = (cursor.getString(cursor.getColumnIndex("reserve_string3")));

                    info.reserve64_1 = (cursor.getLong(cursor.getColumnIndex("reserve64_1")));
                    info.reserve64_2 = (cursor.getLong(cursor.getColumnIndex("reserve64_2")));
                    info.reserve64_3 = (cursor.getLong(cursor.getColumnIndex("reserve64_3")));
                    info.reserve64_4 = (cursor.getLong(cursor.getColumnIndex("reserve64_4")));
                    info.reserve64_5 = (cursor.getLong(cursor.getColumnIndex("reserve64_5")));

                    info.reserve32_1 = (cursor.getInt(cursor.getColumnIndex("reserve32_1")));
                    info.reserve32_2 = (cursor.getInt(cursor.getColumnIndex("reserve32_2")));
                    info.reserve32_3 = (cursor.getInt(cursor.getColumnIndex("reserve32_3")));
                    info.reserve32_4 = (cursor.getInt(cursor.getColumnIndex("reserve32_4")));
                    info.reserve32_5 = (cursor.getInt(cursor.getColumnIndex("reserve32_5")));

                    info.extension = (cursor.getString(cursor.getColumnIndex("extension")));
                    ret.add(info);
                    ++cnt;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                PubLog.log("DBService.getMsgsFromDB, size=" + cnt);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return ret;
        }

        /**
         * Returns 1 when the insert runs without an exception, and 2 when the database is closed
         * or the insert throws. CONFLICT_REPLACE overwrites a stored row that clashes on a unique
         * constraint instead of failing on it.
         */
        public synchronized int addMsg(PubMsgInfo msg) {
            int ret = 1;
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.addMsg, mDB is null or is not open");
                return 2;
            }
            ContentValues values = new ContentValues();
            values.put("msgUuid", msg.msgUuid);
            values.put("msgid", msg.msgId);
            values.put("type", msg.msgtype);
            values.put("category", msg.category);

            values.put("pubUid", msg.pubUid);
            values.put("peerUid", msg.peerUid);
            values.put("sender", msg.sender);
            values.put("sstamp", msg.sstamp);

            values.put("dir", msg.dir);
            values.put("msgStatus", msg.msgStatus);
            values.put("fileStatus", msg.fileStatus);
            values.put("fromName", msg.fromName);

            values.put("content", msg.content);
            values.put("content_reserve1", msg.content_reserve1);
            values.put("content_reserve2", msg.content_reserve2);
            values.put("content_reserve3", msg.content_reserve3);

            values.put("reserve_string1", msg.reserve_string1);
            values.put("reserve_string2", msg.reserve_string2);
            values.put("reserve_string3", msg.reserve_string3);

            values.put("reserve64_1", msg.reserve64_1);
            values.put("reserve64_2", msg.reserve64_2);
            values.put("reserve64_3", msg.reserve64_3);
            values.put("reserve64_4", msg.reserve64_4);
            values.put("reserve64_5", msg.reserve64_5);

            values.put("reserve32_1", msg.reserve32_1);
            values.put("reserve32_2", msg.reserve32_2);
            values.put("reserve32_3", msg.reserve32_3);
            values.put("reserve32_4", msg.reserve32_4);
            values.put("reserve32_5", msg.reserve32_5);

            values.put("extension", msg.extension);
            try {
                mDB.insertWithOnConflict("pub_msg_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                PubLog.error("DBService.addMsg, e=" + e.getMessage());
                ret = 2;
            }
            return ret;
        }

        /**
         * Returns 2 for a closed database or a null or empty list. One message goes through
         * addMsg. More are written with a single compiled insert or replace inside one
         * transaction, so either all rows are kept or, when any bind or insert throws, none are
         * and 2 is returned.
         */
        public synchronized int addMsgs(ArrayList<PubMsgInfo> msgs) {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.addMsg, mDB is null or is not open");
                return 2;
            }
            if (msgs == null || msgs.isEmpty()) {
                return 2;
            }
            int ret = 1;
            if (msgs.size() <= 1) {
                for (PubMsgInfo msg : msgs) {
                    ret = addMsg(msg);
                }
            } else {
                // Thirty columns and thirty placeholders. The bind indexes 1 to 30 below follow
                // the column order written here, so a new column has to be added to both lists at
                // the same position.
                SQLiteStatement stat = mDB.compileStatement("insert or replace into pub_msg_info"
                        + "(msgUuid, msgid, type, category, pubUid, peerUid, sender, sstamp, dir, msgStatus, fileStatus, fromName, content, "
                        + "content_reserve1, content_reserve2, content_reserve3, reserve_string1, reserve_string2,"
                        + "reserve_string3, reserve64_1, reserve64_2, reserve64_3, reserve64_4, reserve64_5, "
                        + "reserve32_1, reserve32_2, reserve32_3, reserve32_4, reserve32_5, extension) values(?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,?)");

                mDB.beginTransaction();
                try {
                    for (PubMsgInfo msg : msgs) {
                        SQLiteStatmentUtils.bindString(stat, 1, msg.msgUuid);
                        SQLiteStatmentUtils.bindLong(stat, 2, msg.msgId);
                        SQLiteStatmentUtils.bindLong(stat, 3, msg.msgtype);
                        SQLiteStatmentUtils.bindLong(stat, 4, msg.category);
                        SQLiteStatmentUtils.bindLong(stat, 5, msg.pubUid);
                        SQLiteStatmentUtils.bindLong(stat, 6, msg.peerUid);
                        SQLiteStatmentUtils.bindLong(stat, 7, msg.sender);
                        SQLiteStatmentUtils.bindLong(stat, 8, msg.sstamp);
                        SQLiteStatmentUtils.bindLong(stat, 9, msg.dir);
                        SQLiteStatmentUtils.bindLong(stat, 10, msg.msgStatus);
                        SQLiteStatmentUtils.bindLong(stat, 11, msg.fileStatus);
                        SQLiteStatmentUtils.bindString(stat, 12, msg.fromName);
                        SQLiteStatmentUtils.bindString(stat, 13, msg.content);
                        SQLiteStatmentUtils.bindString(stat, 14, msg.content_reserve1);
                        SQLiteStatmentUtils.bindString(stat, 15, msg.content_reserve2);
                        SQLiteStatmentUtils.bindString(stat, 16, msg.content_reserve3);
                        SQLiteStatmentUtils.bindString(stat, 17, msg.reserve_string1);
                        SQLiteStatmentUtils.bindString(stat, 18, msg.reserve_string2);
                        SQLiteStatmentUtils.bindString(stat, 19, msg.reserve_string3);
                        SQLiteStatmentUtils.bindLong(stat, 20, msg.reserve64_1);
                        SQLiteStatmentUtils.bindLong(stat, 21, msg.reserve64_2);
                        SQLiteStatmentUtils.bindLong(stat, 22, msg.reserve64_3);
                        SQLiteStatmentUtils.bindLong(stat, 23, msg.reserve64_4);
                        SQLiteStatmentUtils.bindLong(stat, 24, msg.reserve64_5);
                        SQLiteStatmentUtils.bindLong(stat, 25, msg.reserve32_1);
                        SQLiteStatmentUtils.bindLong(stat, 26, msg.reserve32_2);
                        SQLiteStatmentUtils.bindLong(stat, 27, msg.reserve32_3);
                        SQLiteStatmentUtils.bindLong(stat, 28, msg.reserve32_4);
                        SQLiteStatmentUtils.bindLong(stat, 29, msg.reserve32_5);
                        SQLiteStatmentUtils.bindString(stat, 30, msg.extension);
                        SQLiteStatmentUtils.executeInsert(stat);
                    }
                    mDB.setTransactionSuccessful();
                } catch (Exception e) {
                    PubLog.error("DBService.addMsgs, e=" + e.getMessage());
                    ret = 2;
                } finally {
                    // endTransaction without setTransactionSuccessful rolls the batch back. The
                    // statement is closed on every path through the try.
                    if (mDB.inTransaction()) {
                        mDB.endTransaction();
                    }
                    stat.close();
                }
            }
            return ret;
        }


        /**
         * Updates the row with this msgUuid, writing only the columns whose bit is set in flag: 1
         * msgid, 2 msgStatus, 4 fileStatus, 8 content, 0x10 to 0x40 the three content_reserve
         * columns, 0x200 reserve_string3 and 0x400 sstamp. Example: flag 0x0A writes content and
         * msgStatus. extension is written whenever it is non-null, whatever the flag. If nothing
         * is selected, the values are empty and SQLiteDatabase.update throws, which is caught and
         * logged.
         */
        public synchronized void updateMsg(final PubMsgInfo info) {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.loadMsgs, mDB is null or is not open");
                return;
            }
            ContentValues values = new ContentValues();
            if ((info.flag & 1) != 0) {
                values.put("msgid", info.msgId);
            }
            if ((info.flag & 2) != 0) {
                values.put("msgStatus", info.msgStatus);
            }
            if ((info.flag & 4) != 0) {
                values.put("fileStatus", info.fileStatus);
            }
            if ((info.flag & 8) != 0) {
                values.put("content", info.content);
            }
            if ((info.flag & 0x10) != 0) {
                values.put("content_reserve1", info.content_reserve1);
            }
            if ((info.flag & 0x20) != 0) {
                values.put("content_reserve2", info.content_reserve2);
            }
            if ((info.flag & 0x40) != 0) {
                values.put("content_reserve3", info.content_reserve3);
            }
            if ((info.flag & 0x400) != 0) {
                values.put("sstamp", info.sstamp);
            }
            if ((info.flag & 0x200) != 0) {
                values.put("reserve_string3", info.reserve_string3);
            }
            if (info.extension != null) { // 扩展字段允许置空
                values.put("extension", info.extension);
            }
            try {
                mDB.update("pub_msg_info", values, "msgUuid = ?", new String[] { info.msgUuid });
            } catch (Exception e) {
                PubLog.error("DBService.addMsg, e=" + e.getMessage());
            }
        }

        /**
         * Not synchronized itself; getMsg, its caller here, holds the table lock. Returns null
         * when no row has this msgUuid, and the first row when several do.
         */
        private PubMsgInfo getMsgFromDB(String msgUuid) {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.getMsgFromDB, mDB is null or is not open");
                return null;
            }
            Cursor cursor = mDB.query("pub_msg_info", null, "msgUuid=?", new String[] { msgUuid },
                    null, null, null);

            if (cursor == null) {
                PubLog.error("DBService.getMsgFromDB, cursor == null for table msg_info");
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();

            int col_msgUuid = cursor.getColumnIndex("msgUuid");
            int col_msgid = cursor.getColumnIndex("msgid");
            int col_type = cursor.getColumnIndex("type");
            int col_category = cursor.getColumnIndex("category");
            int col_pubUid = cursor.getColumnIndex("pubUid");
            int col_peerUid = cursor.getColumnIndex("peerUid");
            int col_sender = cursor.getColumnIndex("sender");
            int col_sstamp = cursor.getColumnIndex("sstamp");
            int col_dir = cursor.getColumnIndex("dir");

            int col_msgStatus = cursor.getColumnIndex("msgStatus");
            int col_fileStatus = cursor.getColumnIndex("fileStatus");
            int col_fromName = cursor.getColumnIndex("fromName");

            int col_content = cursor.getColumnIndex("content");
            int col_content_reserve1 = cursor.getColumnIndex("content_reserve1");
            int col_content_reserve2 = cursor.getColumnIndex("content_reserve2");
            int col_content_reserve3 = cursor.getColumnIndex("content_reserve3");

            int col_reserve_string1 = cursor.getColumnIndex("reserve_string1");
            int col_reserve_string2 = cursor.getColumnIndex("reserve_string2");
            int col_reserve_string3 = cursor.getColumnIndex("reserve_string3");

            int col_reserve64_1 = cursor.getColumnIndex("reserve64_1");
            int col_reserve64_2 = cursor.getColumnIndex("reserve64_2");
            int col_reserve64_3 = cursor.getColumnIndex("reserve64_3");
            int col_reserve64_4 = cursor.getColumnIndex("reserve64_4");
            int col_reserve64_5 = cursor.getColumnIndex("reserve64_5");

            int col_reserve32_1 = cursor.getColumnIndex("reserve32_1");
            int col_reserve32_2 = cursor.getColumnIndex("reserve32_2");
            int col_reserve32_3 = cursor.getColumnIndex("reserve32_3");
            int col_reserve32_4 = cursor.getColumnIndex("reserve32_4");
            int col_reserve32_5 = cursor.getColumnIndex("reserve32_5");

            int col_extension = cursor.getColumnIndex("extension");

            PubMsgInfo info = new PubMsgInfo();

            info.msgUuid = (cursor.getString(col_msgUuid));
            info.msgId = (cursor.getLong(col_msgid));
            info.msgtype = (cursor.getInt(col_type));
            info.category = (cursor.getInt(col_category));
            info.pubUid = (cursor.getLong(col_pubUid));
            info.peerUid = (cursor.getLong(col_peerUid));
            info.sender = (cursor.getLong(col_sender));
            info.sstamp = (cursor.getLong(col_sstamp));
            info.dir = (cursor.getInt(col_dir));

            info.msgStatus = (cursor.getInt(col_msgStatus));
            info.fileStatus = (cursor.getInt(col_fileStatus));
            info.fromName = (cursor.getString(col_fromName));

            info.content = (cursor.getString(col_content));
            info.content_reserve1 = (cursor.getString(col_content_reserve1));
            info.content_reserve2 = (cursor.getString(col_content_reserve2));
            info.content_reserve3 = (cursor.getString(col_content_reserve3));

            info.reserve_string1 = (cursor.getString(col_reserve_string1));
            info.reserve_string2 = (cursor.getString(col_reserve_string2));
            info.reserve_string3 = (cursor.getString(col_reserve_string3));

            info.reserve64_1 = (cursor.getLong(col_reserve64_1));
            info.reserve64_2 = (cursor.getLong(col_reserve64_2));
            info.reserve64_3 = (cursor.getLong(col_reserve64_3));
            info.reserve64_4 = (cursor.getLong(col_reserve64_4));
            info.reserve64_5 = (cursor.getLong(col_reserve64_5));

            info.reserve32_1 = (cursor.getInt(col_reserve32_1));
            info.reserve32_2 = (cursor.getInt(col_reserve32_2));
            info.reserve32_3 = (cursor.getInt(col_reserve32_3));
            info.reserve32_4 = (cursor.getInt(col_reserve32_4));
            info.reserve32_5 = (cursor.getInt(col_reserve32_5));

            info.extension = (cursor.getString(col_extension));
            if (cursor != null) {
                cursor.close();
            }
            return info;
        }

        /**
         * Holds the table lock around the private lookup.
         */
        public synchronized PubMsgInfo getMsg(String msgUuid) {
            return getMsgFromDB(msgUuid);
        }

        /**
         * Holds the table lock and delegates; see getMsgsFromDB for the paging rules.
         */
        public synchronized ArrayList<PubMsgInfo> getMsgs(long pubId, long uid, long stamp, int limit) {
            return getMsgsFromDB(pubId, uid, stamp, limit);
        }

        /**
         * peerUid <= 0 deletes every message of the pub; otherwise only that peer's messages are
         * deleted. Errors are logged.
         */
        public synchronized void removeMsg(long pubUid, long peerUid) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            try {
                if (peerUid <= 0) {
                    mDB.delete("pub_msg_info", "pubUid=?",
                            new String[] { Long.toString(pubUid)});
                } else {
                    mDB.delete("pub_msg_info", "pubUid=? and "
                                    + "peerUid=?", new String[] { Long.toString(pubUid), Long.toString(peerUid)});
                }
            } catch (Exception e) {
                PubLog.log("DBService.removeMsg, ex=" + e.getMessage());
            }
        }

        public synchronized void removeMsgByUuid(String msgUuid) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            try {
                mDB.delete("pub_msg_info", "msgUuid=?",
                        new String[] { msgUuid });
            } catch (Exception e) {
                PubLog.log("DBService.removeMsgByUuid, ex=" + e.getMessage());
            }
        }

        // msg db operations
        public synchronized void setChatRead(long pubUid, long peerUid) {
            // First finds the oldest status 7 timestamp, then moves status 7 rows at or after it
            // to 9. Every status 7 row with the same filter lies at or after that timestamp, so
            // all of them change. With none, the stamp is 0 and the update matches nothing.
            // peerUid <= 0 covers the whole pub.
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            long readStamp = getEarliestUnReadStamp(pubUid, peerUid);
            try {
                ContentValues values = new ContentValues();
                values.put("msgStatus", 9);
                if (peerUid <= 0) {
                    mDB.update("pub_msg_info", values,
                            "pubUid=? AND sstamp>=? AND msgStatus=?",
                            new String[] { Long.toString(pubUid), String.valueOf(readStamp), Integer.toString(7) });
                } else {
                    mDB.update("pub_msg_info", values,
                            "pubUid=? AND peerUid=? AND "
                                    + "sstamp>=? AND msgStatus=?",
                            new String[] { Long.toString(pubUid), Long.toString(peerUid), String.valueOf(readStamp), Integer.toString(7) });
                }
            } catch (Exception e) {
                PubLog.error("DBService.updateSessionRead, ex=" + e.getMessage());
            }
        }

        /**
         * Moves one message to status 11, and only if its status is 9 or 7.
         */
        public synchronized void markSpecificMsgClicked(String uuid) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }

            try {
                ContentValues values = new ContentValues();
                values.put("msgStatus", 11);
                mDB.update("pub_msg_info", values,
                        "msgUuid=? and (msgStatus=? or msgStatus=?)",
                        new String[] { uuid, Integer.toString(9), Integer.toString(7) });
            } catch (Exception e) {
                PubLog.error("DBService.MsgTable.markSpecificMsgClicked, ex=" + e.getMessage());
            }
        }

        /**
         * Deletes messages whose sstamp is more than 90 days before now. With now at
         * 10,000,000,000 ms, the cutoff is 10,000,000,000 − 7,776,000,000 = 2,224,000,000. The
         * deleted row count is only logged, not returned.
         */
        public synchronized void clearOldMsgs() {
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService, mDB is null or is not open");
                return;
            }

            long lastTime = System.currentTimeMillis() - THREE_MONTHS;

            String[] args = { Long.toString(lastTime) };
            int rows = mDB.delete("pub_msg_info", "sstamp<?", args);
            PubLog.log("DBService.clearOldMsgs, cleared rows=" + rows);
        }

        @Override
        public void clear() {

        }

        /**
         * pubUid > 0 时只搜索该公众号的消息，否则全局搜索
         */
        public List<PubMsgInfo> search(String searchKey, long pubUid, long begin, long end) {
            // An empty key gives an empty list before the database is checked. The bounds are
            // inclusive, and results come newest first. The column searched depends on type:
            // content for types 1 and 12, and content_reserve1 for types 5, 6 and 8; rows of other
            // types never match.
            List<PubMsgInfo> ret = new ArrayList<PubMsgInfo>();

            if(TextUtils.isEmpty(searchKey)) {
                return ret;
            }

            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.MsgTable.search, mDB is null or is not open");
                return ret;
            }
            // Single quotes are doubled because the key is pasted into a quoted SQL literal, so
            // it's becomes '%it''s%'. % and _ in the key keep their LIKE meaning. pubUid, begin
            // and end are numbers, so concatenating them needs no quoting.
            searchKey = searchKey.replace("'", "''");
            String key = "'%" + searchKey + "%'";
            String sql;
            if (pubUid > 0) {
                sql = "SELECT * FROM pub_msg_info"
                        + " WHERE (pubUid=" + pubUid + ") "
                        + "AND ("
                        + "sstamp>=" + begin + " AND sstamp<=" + end + ") "
                        + "AND ("
                        + "(type=1 AND content LIKE " + key + ")"
                        + " OR (type=5 AND content_reserve1 LIKE " + key + " )"
                        + " OR (type=6 AND content_reserve1 LIKE " + key + ")"
                        + " OR (type=8 AND content_reserve1 LIKE " + key + ")"
                        + " OR (type=12 AND content LIKE " + key + ")"
                        + ") "
                        + " ORDER BY sstamp DESC";
            } else {
                sql = "SELECT * FROM pub_msg_info"	//全局搜索公众号
                        + " WHERE ("
                        + "sstamp>=" + begin + " AND sstamp<=" + end + ") "
                        + "AND ("
                        + "(type=1 AND content LIKE " + key + ")"
                        + " OR (type=5 AND content_reserve1 LIKE " + key + " )"
                        + " OR (type=6 AND content_reserve1 LIKE " + key + ")"
                        + " OR (type=8 AND content_reserve1 LIKE " + key + ")"
                        + " OR (type=12 AND content LIKE " + key + ")"
                        + ") "
                        + " ORDER BY sstamp DESC";
            }

            Cursor cursor = mDB.rawQuery(sql, null);

            if (cursor == null) {
                PubLog.error("DBService.MsgTable.search, cursor == null for table msg_info");
                return ret;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return ret;
            }

            cursor.moveToFirst();

            int col_msgUuid = cursor.getColumnIndex("msgUuid");
            int col_msgid = cursor.getColumnIndex("msgid");
            int col_type = cursor.getColumnIndex("type");
            int col_category = cursor.getColumnIndex("category");
            int col_pubUid = cursor.getColumnIndex("pubUid");
            int col_peerUid = cursor.getColumnIndex("peerUid");
            int col_sender = cursor.getColumnIndex("sender");
            int col_sstamp = cursor.getColumnIndex("sstamp");
            int col_dir = cursor.getColumnIndex("dir");

            int col_msgStatus = cursor.getColumnIndex("msgStatus");
            int col_fileStatus = cursor.getColumnIndex("fileStatus");
            int col_fromName = cursor.getColumnIndex("fromName");

            int col_content = cursor.getColumnIndex("content");
            int col_content_reserve1 = cursor.getColumnIndex("content_reserve1");
            int col_content_reserve2 = cursor.getColumnIndex("content_reserve2");
            int col_content_reserve3 = cursor.getColumnIndex("content_reserve3");

            int col_reserve_string1 = cursor.getColumnIndex("reserve_string1");
            int col_reserve_string2 = cursor.getColumnIndex("reserve_string2");
            int col_reserve_string3 = cursor.getColumnIndex("reserve_string3");

            int col_reserve64_1 = cursor.getColumnIndex("reserve64_1");
            int col_reserve64_2 = cursor.getColumnIndex("reserve64_2");
            int col_reserve64_3 = cursor.getColumnIndex("reserve64_3");
            int col_reserve64_4 = cursor.getColumnIndex("reserve64_4");
            int col_reserve64_5 = cursor.getColumnIndex("reserve64_5");

            int col_reserve32_1 = cursor.getColumnIndex("reserve32_1");
            int col_reserve32_2 = cursor.getColumnIndex("reserve32_2");
            int col_reserve32_3 = cursor.getColumnIndex("reserve32_3");
            int col_reserve32_4 = cursor.getColumnIndex("reserve32_4");
            int col_reserve32_5 = cursor.getColumnIndex("reserve32_5");

            int col_extension = cursor.getColumnIndex("extension");

            do {
                PubMsgInfo info = new PubMsgInfo();
                info.msgUuid = (cursor.getString(col_msgUuid));
                info.msgId = (cursor.getLong(col_msgid));
                info.msgtype = (cursor.getInt(col_type));
                info.category = (cursor.getInt(col_category));
                info.pubUid = (cursor.getLong(col_pubUid));
                info.peerUid = (cursor.getLong(col_peerUid));
                info.sender = (cursor.getLong(col_sender));
                info.sstamp = (cursor.getLong(col_sstamp));
                info.dir = (cursor.getInt(col_dir));

                info.msgStatus = (cursor.getInt(col_msgStatus));
                info.fileStatus = (cursor.getInt(col_fileStatus));
                info.fromName = (cursor.getString(col_fromName));

                info.content = (cursor.getString(col_content));
                info.content_reserve1 = (cursor.getString(col_content_reserve1));
                info.content_reserve2 = (cursor.getString(col_content_reserve2));
                info.content_reserve3 = (cursor.getString(col_content_reserve3));

                info.reserve_string1 = (cursor.getString(col_reserve_string1));
                info.reserve_string2 = (cursor.getString(col_reserve_string2));
                info.reserve_string3 = (cursor.getString(col_reserve_string3));

                info.reserve64_1 = (cursor.getLong(col_reserve64_1));
                info.reserve64_2 = (cursor.getLong(col_reserve64_2));
                info.reserve64_3 = (cursor.getLong(col_reserve64_3));
                info.reserve64_4 = (cursor.getLong(col_reserve64_4));
                info.reserve64_5 = (cursor.getLong(col_reserve64_5));

                info.reserve32_1 = (cursor.getInt(col_reserve32_1));
                info.reserve32_2 = (cursor.getInt(col_reserve32_2));
                info.reserve32_3 = (cursor.getInt(col_reserve32_3));
                info.reserve32_4 = (cursor.getInt(col_reserve32_4));
                info.reserve32_5 = (cursor.getInt(col_reserve32_5));

                info.extension = (cursor.getString(col_extension));
                ret.add(info);
            } while (cursor.moveToNext());

            if (cursor != null) {
                cursor.close();
            }
            return ret;
        }

        /**
         * Returns the newest message of one pubUid and peerUid pair, matched exactly, so peerUid 0
         * finds only rows stored with peer 0. Null is returned when nothing matches or the
         * database is closed.
         */
        public PubMsgInfo getLatestMsg(long pubUid, long peerUid) {
            PubMsgInfo info;
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService.getLatestMsg, mDB is null or is not open");
                return null;
            }
            Cursor cursor = mDB.query("pub_msg_info", null, "pubUid=?" + " and " + "peerUid=?",
                    new String[] { Long.toString(pubUid), Long.toString(peerUid) }, null, null,
                    "sstamp DESC");

            if (cursor == null) {
                PubLog.error("DBService.getLatestMsg, cursor == null for table msg_info");
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();

            int col_msgUuid = cursor.getColumnIndex("msgUuid");
            int col_msgid = cursor.getColumnIndex("msgid");
            int col_type = cursor.getColumnIndex("type");
            int col_category = cursor.getColumnIndex("category");
            int col_pubUid = cursor.getColumnIndex("pubUid");
            int col_peerUid = cursor.getColumnIndex("peerUid");
            int col_sender = cursor.getColumnIndex("sender");
            int col_sstamp = cursor.getColumnIndex("sstamp");
            int col_dir = cursor.getColumnIndex("dir");

            int col_msgStatus = cursor.getColumnIndex("msgStatus");
            int col_fileStatus = cursor.getColumnIndex("fileStatus");
            int col_fromName = cursor.getColumnIndex("fromName");

            int col_content = cursor.getColumnIndex("content");
            int col_content_reserve1 = cursor.getColumnIndex("content_reserve1");
            int col_content_reserve2 = cursor.getColumnIndex("content_reserve2");
            int col_content_reserve3 = cursor.getColumnIndex("content_reserve3");

            int col_reserve_string1 = cursor.getColumnIndex("reserve_string1");
            int col_reserve_string2 = cursor.getColumnIndex("reserve_string2");
            int col_reserve_string3 = cursor.getColumnIndex("reserve_string3");

            int col_reserve64_1 = cursor.getColumnIndex("reserve64_1");
            int col_reserve64_2 = cursor.getColumnIndex("reserve64_2");
            int col_reserve64_3 = cursor.getColumnIndex("reserve64_3");
            int col_reserve64_4 = cursor.getColumnIndex("reserve64_4");
            int col_reserve64_5 = cursor.getColumnIndex("reserve64_5");

            int col_reserve32_1 = cursor.getColumnIndex("reserve32_1");
            int col_reserve32_2 = cursor.getColumnIndex("reserve32_2");
            int col_reserve32_3 = cursor.getColumnIndex("reserve32_3");
            int col_reserve32_4 = cursor.getColumnIndex("reserve32_4");
            int col_reserve32_5 = cursor.getColumnIndex("reserve32_5");

            int col_extension = cursor.getColumnIndex("extension");

            info = new PubMsgInfo();

            info.msgUuid = (cursor.getString(col_msgUuid));
            info.msgId = (cursor.getLong(col_msgid));
            info.msgtype = (cursor.getInt(col_type));
            info.category = (cursor.getInt(col_category));
            info.pubUid = (cursor.getLong(col_pubUid));
            info.peerUid = (cursor.getLong(col_peerUid));
            info.sender = (cursor.getLong(col_sender));
            info.sstamp = (cursor.getLong(col_sstamp));
            info.dir = (cursor.getInt(col_dir));

            info.msgStatus = (cursor.getInt(col_msgStatus));
            info.fileStatus = (cursor.getInt(col_fileStatus));
            info.fromName = (cursor.getString(col_fromName));

            info.content = (cursor.getString(col_content));
            info.content_reserve1 = (cursor.getString(col_content_reserve1));
            info.content_reserve2 = (cursor.getString(col_content_reserve2));
            info.content_reserve3 = (cursor.getString(col_content_reserve3));

            info.reserve_string1 = (cursor.getString(col_reserve_string1));
            info.reserve_string2 = (cursor.getString(col_reserve_string2));
            info.reserve_string3 = (cursor.getString(col_reserve_string3));

            info.reserve64_1 = (cursor.getLong(col_reserve64_1));
            info.reserve64_2 = (cursor.getLong(col_reserve64_2));
            info.reserve64_3 = (cursor.getLong(col_reserve64_3));
            info.reserve64_4 = (cursor.getLong(col_reserve64_4));
            info.reserve64_5 = (cursor.getLong(col_reserve64_5));

            info.reserve32_1 = (cursor.getInt(col_reserve32_1));
            info.reserve32_2 = (cursor.getInt(col_reserve32_2));
            info.reserve32_3 = (cursor.getInt(col_reserve32_3));
            info.reserve32_4 = (cursor.getInt(col_reserve32_4));
            info.reserve32_5 = (cursor.getInt(col_reserve32_5));

            info.extension = (cursor.getString(col_extension));
            if (cursor != null) {
                cursor.close();
            }
            return info;
        }

        /**
         * Marks status 7 rows as 9, from the oldest unread up to stamp, with both ends inclusive.
         * Example: unread rows at 100, 200 and 300 with stamp 250 change the first two and leave
         * 300 at status 7. peerUid <= 0 covers all peers of the pub.
         */
        public synchronized void syncRead(final long pubUid, final long peerUid, final long stamp) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            PubLog.log("DBService.syncRead, chatId=" + pubUid + ",peerUid=" + peerUid + ", stamp=" + stamp);
            final long readStamp = getEarliestUnReadStamp(pubUid, peerUid);
            try {
                ContentValues values = new ContentValues();
                values.put("msgStatus", 9);
                if (peerUid <= 0) {
                    mDB.update(
                            "pub_msg_info",
                            values,
                            "pubUid=? AND sstamp>=? AND "
                                    + "sstamp<=? AND msgStatus=? ",
                            new String[] { Long.toString(pubUid), String.valueOf(readStamp), Long.toString(stamp),
                                    Integer.toString(7) });
                } else {
                    mDB.update(
                            "pub_msg_info",
                            values,
                            "pubUid=? AND peerUid=? AND sstamp"
                                    + ">=? AND sstamp<=? AND msgStatus=? ",
                            new String[] { Long.toString(pubUid), Long.toString(peerUid), String.valueOf(readStamp), Long.toString(stamp),
                                    Integer.toString(7) });
                }
            } catch (Exception e) {
                PubLog.error("DBService.syncRead, ex=" + e.getMessage());
            }
        }

        /**
         * Works like syncRead without the upper bound: every status 7 row of the pub, or of one
         * peer when peerUid > 0, becomes 9.
         */
        public synchronized void updateSessionRead(final long pubUid, final long peerUid) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            PubLog.log("DBService.updateSessionRead, chatId=" + pubUid + ",peerUid=" + peerUid);
            final long readStamp = getEarliestUnReadStamp(pubUid, peerUid);
            try {
                ContentValues values = new ContentValues();
                values.put("msgStatus", 9);
                if (peerUid <= 0) {
                    mDB.update(
                            "pub_msg_info",
                            values,
                            "pubUid=? AND sstamp>=? AND msgStatus"
                                    + "=?",
                            new String[] { Long.toString(pubUid), String.valueOf(readStamp), Integer.toString(7) });
                } else {
                    mDB.update(
                            "pub_msg_info",
                            values,
                            "pubUid=? AND peerUid=? AND sstamp"
                                    + ">=? AND msgStatus=?",
                            new String[] { Long.toString(pubUid), Long.toString(peerUid), String.valueOf(readStamp), Integer.toString(7) });
                }
            } catch (Exception e) {
                PubLog.error("DBService.updateSessionRead, ex=" + e.getMessage());
            }
        }

        /**
         * Returns the smallest sstamp among status 7 rows, or 0 when there is none or the database
         * is closed. It is called only from locked methods and takes no lock itself. The numbers
         * are formatted with Locale.US so the digits are ASCII whatever the device locale.
         */
        private long getEarliestUnReadStamp(long pubUid, long peerUid) {
            long ret = 0;
            if (mDB == null || !mDB.isOpen()) {
                PubLog.error("DBService TABLE_MSG getEarliestUnReadStamp, mDB is null");
                return ret;
            }

            String sql;
            if (peerUid <= 0) {
                sql = String.format(Locale.US, "SELECT sstamp FROM pub_msg_info WHERE pubUid=%d AND msgStatus=%d ORDER BY sstamp ASC LIMIT 1", pubUid, 7);
            } else {
                sql = String.format(Locale.US, "SELECT sstamp FROM pub_msg_info WHERE pubUid=%d AND peerUid=%d AND msgStatus=%d ORDER BY sstamp ASC LIMIT 1", pubUid, peerUid, 7);
            }
            Cursor cursor = mDB.rawQuery(sql, null);
            if (cursor == null) {
                PubLog.error("DBService TABLE_MSG getEarliestUnReadStamp, cursor == null for table uinfo");
            } else {
                int count = cursor.getCount();
                if (count == 0) {
                    PubLog.error("DBService TABLE_MSG getEarliestUnReadStamp, rows==0");
                    cursor.close();
                } else {
                    cursor.moveToFirst();
                    ret = cursor.getLong(0);
                    cursor.close();
                }
            }
            return ret;
        }

        /**
         * Counts status 7 messages for the pub, or for one peer when peerUid > 0. COUNT returns
         * one row even with no matches, giving 0. Exceptions are logged and 0 is returned.
         */
        public synchronized int getUnread(long pubUid, long peerUid) {
            int ret = 0;

            if (mDB == null || !mDB.isOpen()) {
                return ret;
            }

            try {
                Cursor cursor = null;
                if (peerUid <= 0) {
                    cursor = mDB.query("pub_msg_info", new String[]{"COUNT(*) AS unread"}, "pubUid=? and msgStatus=?", new String[]{Long.toString(pubUid), Integer.toString(7)}, null, null, null);
                } else {
                    cursor = mDB.query("pub_msg_info", new String[]{"COUNT(*) AS unread"}, "pubUid=? and peerUid=? and msgStatus=?", new String[]{Long.toString(pubUid), Long.toString(peerUid), Integer.toString(7)}, null, null, null);
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        ret = cursor.getInt(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                PubLog.error("DBService.updateSessionRead, ex=" + e.getMessage());
            }
            return ret;
        }
    }
}
