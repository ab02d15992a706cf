/*
 * Keeps per-user SQLite storage for user profiles, roster, stars, key/value pairs, config entries
 * and a local search index, behind one process-wide DBService instance. createDatabase or
 * updateDatabase opens a file named from the uid and appid and stores the handle in mDB and the
 * user in mUid. The table getters lazily build inner-class helpers that all share that one mDB,
 * and return null while mUid is 0. The key/value and config helpers load their rows into in-memory
 * maps when first built. release closes the file, clears every helper's cache and resets mUid, so
 * a new create call is needed before the tables work again.
 */
package com.sankuai.xm.uinfo.db;

import com.sankuai.xm.base.util.SQLiteStatmentUtils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Pair;

import com.sankuai.xm.base.util.DBUpgradeListener;
import com.sankuai.xm.base.util.FileUtils;
import android.util.LruCache;
import com.sankuai.xm.base.util.pinyin.PinyinUtils;
import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.StarItem;
import com.sankuai.xm.uinfo.UConfigItem;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.UInfoWorker;
import com.sankuai.xm.uinfo.db.task.DBClearOldDataTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the one open database and the table helpers bound to it. setContext should be called
 * before createDatabase or updateDatabase so the file path resolves under the app's files
 * directory; the table getters return null until one of those has run with a non-zero uid.
 */
public class DBService {

    /**
     * Common hook used by release so every helper drops its in-memory state when the database
     * closes. Helpers without a cache implement it as a no-op; the key/value and config helpers
     * empty their maps and the profile helper evicts its LRU cache.
     */
    public interface ITable {
        void clear();
    }

    private static final int LOAD_MSG_COUNT = 200;
    /**
     * Batch writes whose item count is greater than this value run inside one explicit
     * transaction; a batch of exactly one item is written directly, each statement committing on
     * its own.
     */
    private static final int DB_TRANSCATION_START_LMIMT = 1;
    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null reference outside the lock also sees a fully constructed object.
     */
    private static volatile DBService sInstance = null;

    /**
     * Shared by every inner table class; each of their methods checks it is non-null and open
     * before touching it.
     */
    private SQLiteDatabase mDB = null;
    private Context mContext  = null;
    /**
     * 0 means no user database is open; every table getter returns null while it is 0, and release
     * sets it back to 0.
     */
    private long mUid         = 0;

    private UInfoTable mUInfoTable = null;
    private UConfigTable mUConfigTable = null;
    private KeyValueTable mKVTable = null;
    private RosterTable mRosterTable = null;

    final private static int MAX_CACHE_NUM = 10;

    /**
     * The L suffix forces long arithmetic: 30 * 24 * 60 * 60 * 1000 is 2,592,000,000 ms, above the
     * int maximum of 2,147,483,647.
     */
    final private static long ONE_MONTH = 30L * 24 * 60 * 60 * 1000;
    final private static long FIFTEEN_DAYS = 15 * 24 * 60 * 60 * 1000;
    final private static long SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000;
    /**
     * Three times ONE_MONTH, that is 7,776,000,000 ms, computed as long because ONE_MONTH is long.
     */
    final private static long THREE_MONTHS = 3 * ONE_MONTH;

    /**
     * Lazily creates the singleton with double-checked locking. If construction throws, the field
     * stays null and the exception is logged, so callers must be ready for a null return.
     */
    public static DBService getInstance(){
        if (sInstance == null){
            synchronized (DBService.class){
                if (sInstance == null){
                    try {
                        sInstance = new DBService();
                        UInfoLog.log("DBService.getInstance, DBService instance created.");
                    }catch (Exception ex){
                        sInstance = null;
                        UInfoLog.error("DBService.getInstance, exception:" + ex.toString());
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Closes the database and clears the helpers through release, then drops the singleton. The
     * next getInstance builds a fresh, empty instance that needs setContext and a create call
     * again before its tables are usable.
     */
    public static void releaseInstance(){
        if (sInstance != null){
            synchronized (DBService.class){
                if (sInstance != null){
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    /**
     * Only reports whether the singleton currently exists; it does not say whether a database is
     * open.
     */
    public static boolean hasInstance(){
        return (sInstance != null);
    }

    /**
     * Does no work; the context, uid and database are all supplied later through setContext and
     * the create methods.
     */
    private DBService()throws Exception{
    }

    /**
     * Closes the database first, then clears and drops each helper so the next getter builds a new
     * one bound to the next user. mDB still refers to the closed database afterwards, so the
     * isOpen checks in the helpers are what stop later reads and writes.
     */
    synchronized public void release(){
        UInfoLog.log("DBService.release");

        if (mDB != null){
            mDB.close();
        }

        if (mUInfoTable != null){
            mUInfoTable.clear();
            mUInfoTable = null;
        }

        if (mUConfigTable != null){
            mUConfigTable.clear();
            mUConfigTable = null;
        }

        if (mKVTable != null){
            mKVTable.clear();
            mKVTable = null;
        }

        if (mRosterTable != null){
            mRosterTable.clear();
            mRosterTable = null;
        }

        if (mUInfoSearchTable != null) {
            mUInfoSearchTable.clear();
            mUInfoSearchTable = null;
        }

        if (mStarTable != null) {
            mStarTable.clear();
            mStarTable = null;
        }

        mUid = 0;
    }

    /**
     * Needed before any path is built; without it getDBPath falls back to a hard-coded files
     * directory.
     */
    public void setContext(Context context){
        mContext = context;
    }

    /**
     * Opens a helper at the same file and schema version as initDB and lets DBHelper.upgradeDB run
     * with the listener. It does not open or replace mDB, so a create call is still needed
     * afterwards.
     */
    public void upgradeDB(long uid, short appid, DBUpgradeListener listener) {
        String path = getDBPath(uid, appid);

        UInfoLog.log("DBService.upgradeDB, db file=" + path);
        DBHelper dbHelper = new DBHelper(mContext, path, 5);
        dbHelper.upgradeDB(listener);
    }

    /**
     * 创建数据库
     */
    synchronized public void updateDatabase(final long uid, final short appid, boolean needDelOldDb, UInfoWorker uInfoWorker)throws Exception{
        // uid 0 is the "no user" value of mUid, so it is rejected with an exception rather than
        // opening a file named after user 0.
        if (uid == 0){
            UInfoLog.error("DBService.updateDatabase, uid==0.");
            throw new Exception("DBService.updateDatabase with uid==0.");
        }
        // Any open database is released first, so caches and helpers of the previous user never
        // serve the new one.
        if (mDB != null){
            release();
        }
        String path = getDBPath(uid, appid);
        // Deleting the file before initDB makes the helper build the schema from scratch instead
        // of opening the old data.
        if (needDelOldDb) {
            UInfoLog.log("DBService.updateDatabase, need delete old db, path = " + path);
            FileUtils.deleteFile(path);
        }

        initDB(uid, path, uInfoWorker);
    }

    /**
     * Opens the file writable, records the uid and, when a worker is given, schedules a
     * DBClearOldDataTask to run after 60 * 1000 = 60,000 ms, so the cleanup does not run during
     * opening.
     */
    private void initDB(long uid, String path, UInfoWorker uInfoWorker) {
        DBHelper dbHelper = new DBHelper(mContext, path, 5);
        if (dbHelper == null){
            UInfoLog.error("DBService.createDatabase, dbHelper==null.");
        }
        // getWritableDatabase creates the file if it is missing and runs any schema create or
        // upgrade before returning.
        mDB = dbHelper.getWritableDatabase();
        mUid = uid;
        if (uInfoWorker != null) {
            uInfoWorker.post(new DBClearOldDataTask(), 60 * 1000);
        }
    }

    /**
     * 创建数据库
     */
    @SuppressLint("SdCardPath")
    synchronized public void createDatabase(long uid, short appid, UInfoWorker uInfoWorker)throws Exception{
        // Same rules as updateDatabase, but always keeps an existing file at the path and opens it
        // as is.
        if (uid == 0){
            UInfoLog.error("DBService.createDatabase, uid==0.");
            throw new Exception("DBService.createDatabase with uid==0.");
        }
        if (mDB != null){
            release();
        }
        String path = getDBPath(uid, appid);
        UInfoLog.log("DBService.createDatabase, db file=" + path);
        initDB(uid, path, uInfoWorker);
    }

    /**
     * Builds "<filesDir>/<uid>-<appid>_uinfo.db"; for example uid 12345 and appid 1 give
     * ".../12345-1_uinfo.db", so each user and app pair gets its own file.
     */
    private String getDBPath(long uid, short appid) {
        String path;
        if (mContext != null) {
            path = mContext.getFilesDir() + "/"
                    + Long.toString(uid) + "-" + Short.toString(appid) + "_uinfo.db";
        } else {
            UInfoLog.error("DBService.createDatabase, context==null.");
            // Fallback used only when setContext was never called; the file name part is the same
            // as in the normal branch.
            path = "/data/data/com.meituan/files/"
                    + Long.toString(uid) + "-" + Short.toString(appid) + "_uinfo.db";
        }
        return path;
    }

    /**
     * Builds the profile helper on first use but does not preload its cache; loadUInfos has to be
     * called for that, otherwise rows are read one at a time on cache misses.
     */
    public UInfoTable getUInfoTable(){
        if (mUid == 0){
            return null;
        }else{
            if (mUInfoTable == null) {
                mUInfoTable = new UInfoTable();
            }
            return mUInfoTable;
        }
    }

    /**
     * On first use the helper reads the whole uconfig table into memory, so later getConfig calls
     * never touch the database.
     */
    public UConfigTable getUConfigTable(){
        if (mUid == 0){
            return null;
        }else{
            if (mUConfigTable == null){
                mUConfigTable = new UConfigTable();
                mUConfigTable.loadConfigs();
            }
        }
        return mUConfigTable;
    }

    /**
     * On first use the helper loads every key/value row into its map; getValue later reads only
     * that map.
     */
    public KeyValueTable getKVTable(){
        if (mUid == 0){
            return null;
        }else{
            if (mKVTable == null){
                mKVTable = new KeyValueTable();
                mKVTable.loadKV();
            }
        }
        return mKVTable;
    }

    /**
     * Roster reads and writes always go to the database; this helper keeps no cache, so building
     * it costs nothing.
     */
    public RosterTable getRosterTable(){
        if (mUid == 0){
            return null;
        }else{
            if (mRosterTable == null){
                mRosterTable = new RosterTable();
            }
        }
        return mRosterTable;
    }

    private UInfoLocalSearchTable mUInfoSearchTable = null;

    /**
     * Same lazy pattern as the other getters: null while no user is open, otherwise one shared
     * helper.
     */
    public UInfoLocalSearchTable getUInfoSearchTable() {
        if (mUid == 0) {
            return null;
        } else {
            if (mUInfoSearchTable == null) {
                mUInfoSearchTable = new UInfoLocalSearchTable();
            }
        }
        return mUInfoSearchTable;
    }

    private StarTable mStarTable = null;

    public StarTable getStarTable() {
        if (mUid == 0) {
            return null;
        } else {
            if (mStarTable == null) {
                mStarTable = new StarTable();
            }
        }
        return mStarTable;
    }

    /**
     * Builds the key that identifies a config entry in the in-memory map: key1, a dash, then key2
     * when it is non-empty. For key1 "a" and key2 "b" the key is "a-b"; for key2 null or "" it is
     * "a-", so those two cases share one map entry.
     */
    static public String getUConfigCacheKey(UConfigItem item){
        String ret = item.key1 + "-";
        if (item.key2 != null && !TextUtils.isEmpty(item.key2)){
            ret += item.key2;
        }

        return ret;
    }

    /**
     * Stores one free-text search string per uid in uinfo_local_search and finds profiles by
     * matching that text.
     */
    public class UInfoLocalSearchTable implements ITable {

        @Override
        public void clear() {
        }

        /**
         * Returns every (uid, content) pair. On a closed database, no rows or a missing uid column
         * it returns an empty list rather than null.
         */
        public List<Pair<Long, String>> getAll() {
            List<Pair<Long, String>> ret = new ArrayList<Pair<Long, String>>();
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService UInfoSearchTable getALl mDB is null");
                return ret;
            }
            Cursor cursor = mDB.query("uinfo_local_search", null, null, null, null, null, null, null);
            if (cursor == null) {
                UInfoLog.error("DBService UInfoSearchTable getALl cursor is null");
                return ret;
            }
            int count = cursor.getCount();
            if (count == 0) {
                UInfoLog.error("DBService UInfoSearchTable getALl cursor count is 0");
                cursor.close();
                return ret;
            }
            // Safe because count is already known to be above zero; the do-while below then visits
            // each row starting at the first.
            cursor.moveToFirst();
            int col_uid = cursor.getColumnIndex("uid");
            int col_content = cursor.getColumnIndex("content");
            if (col_uid < 0) {
                UInfoLog.error("DBService UInfoSearchTable getALl col_uid < 0");
                cursor.close();
                cursor = null;
                return ret;
            }
            do {
                long uid = cursor.getLong(col_uid);
                String content = cursor.getString(col_content);
                ret.add(Pair.create(uid, content));
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return ret;
        }

        /**
         * Ignores non-positive uids and empty text. CONFLICT_REPLACE removes any row that clashes
         * on a table constraint before inserting, and failures are only logged.
         */
        public void update(long uid, String content) {
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService UInfoSearchTable update mDB is null or is not open");
                return;
            }
            if (uid <= 0 || TextUtils.isEmpty(content)) {
                UInfoLog.error("DBService UInfoSearchTable update uid<=0 or content is empty");
                return;
            }
            try {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("content", content);
                mDB.insertWithOnConflict("uinfo_local_search", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                UInfoLog.error("DBService UInfoSearchTable update exception: " + e);
            }
        }

        /**
         * Deletes the search text of one uid; uids of 0 or less are ignored and failures are only
         * logged.
         */
        public void remove(long uid) {
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService UInfoSearchTable remove mDB is null or is not open");
                return;
            }

            if (uid <= 0) {
                UInfoLog.error("DBService UInfoSearchTable remove uid<=0");
                return;
            }
            try {
                String whereClause = "uid=?";
                String[] args = {String.valueOf(uid)};
                mDB.delete("uinfo_local_search", whereClause, args);
            } catch (Exception e) {
                UInfoLog.error("UInfoSearchTable remove exception: " + e);
            }
        }

        /**
         * One entry is passed to update, which also checks the uid and text; larger maps are
         * written in one transaction without those checks. If a statement throws,
         * setTransactionSuccessful is never reached, so the finally block's endTransaction rolls
         * the whole batch back.
         */
        public void updateBatch(HashMap<Long, String> items) {
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService UInfoSearchTable update mDB is null or is not open");
                return;
            }
            if (items == null || items.isEmpty()) {
                return;
            }
            try {
                if ( items.size() <= DB_TRANSCATION_START_LMIMT) {
                    // With exactly one entry, the first key from the iterator is that entry.
                    long uid = items.keySet().iterator().next();
                    String content = items.get(uid);
                    update(uid, content);
                } else {
                    mDB.beginTransaction();
                    long uid;
                    String content;
                    for (Map.Entry<Long,String> item : items.entrySet()) {
                        uid = item.getKey();
                        content = item.getValue();
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        values.put("content", content);
                        mDB.insertWithOnConflict("uinfo_local_search", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    mDB.setTransactionSuccessful();
                }
            } catch (Exception e) {
                UInfoLog.error("DBService UInfoSearchTable update exception: " + e);
            } finally{
                if (mDB.inTransaction()){
                    mDB.endTransaction();
                }
            }
        }

        /**
         * Empties the whole search index; unlike the other writes here it has no try/catch, so a
         * database error reaches the caller.
         */
        public void removeAll() {
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService UInfoSearchTable removeAll mDB is null or is not open");
                return;
            }
            mDB.delete("uinfo_local_search", null, null);
        }

        /**
         * Finds full uinfo rows whose uid has search text matching either the raw key or its
         * pinyin form. Both patterns are bound as parameters, so the key cannot change the SQL,
         * though any % or _ it contains still act as LIKE wildcards.
         */
        public List<UInfoSDK.UInfoItem> search(String searchKey) {
            List<UInfoSDK.UInfoItem> ret = new ArrayList<UInfoSDK.UInfoItem>();
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService UInfoSearchTable search mDB is null or is not open");
                return ret;
            }
            if (TextUtils.isEmpty(searchKey)) {
                UInfoLog.error("DBService UInfoSearchTable search param is null or empty");
                return ret;
            }
            String sql = null;
            StringBuilder sb = new StringBuilder();
            // Default for the second pattern is the key plus a trailing space; it is replaced when
            // the pinyin conversion returns at least one string.
            sb.append(searchKey).append(" ");
            String pinyin = sb.toString();
            String[] tmp = PinyinUtils.hanzi2Pinyin(searchKey);
            if (tmp != null && tmp.length > 0) {
                // Only the first conversion result is used, again followed by a space, so the
                // second pattern becomes "%<pinyin> %" and matches only where that text is
                // followed by a space in content.
                pinyin = tmp[0] + " ";
            }
            // The subquery selects matching uids from the index and the outer query returns their
            // complete rows from uinfo, so uids indexed but missing from uinfo give no result.
            sql = "SELECT * FROM uinfo WHERE uid IN (SELECT uid FROM uinfo_local_search WHERE content LIKE ? or content like ?)";
            String[] selectionArgs = {"%" + searchKey + "%", "%" + pinyin + "%"};

            Cursor cursor = mDB.rawQuery(sql, selectionArgs);
            if (cursor == null) {
                UInfoLog.error("DBService UInfoSearchTable search cursor is null");
                return ret;
            }
            int count = cursor.getCount();
            if (count == 0) {
                UInfoLog.error("DBService UInfoSearchTable search cursor count is 0");
                cursor.close();
                return ret;
            }
            cursor.moveToFirst();
            int col_uid = cursor.getColumnIndex("uid");
            int col_nick = cursor.getColumnIndex("nick");
            int col_mobile = cursor.getColumnIndex("mobile");
            int col_passport = cursor.getColumnIndex("passport");
            int col_address = cursor.getColumnIndex("address");
            int col_sex = cursor.getColumnIndex("sex");
            int col_age = cursor.getColumnIndex("age");
            int col_avatar = cursor.getColumnIndex("avatar");
            int col_avatar_big = cursor.getColumnIndex("avatar_big");
            // The "sign" column index is held in col_act and is copied into uinfo.sign below.
            int col_act = cursor.getColumnIndex("sign");
            int col_source = cursor.getColumnIndex("source");
            int col_stamp = cursor.getColumnIndex("stamp");
            int col_json = cursor.getColumnIndex("json_ext");
            int col_type = cursor.getColumnIndex("user_type");
            int col_cid = cursor.getColumnIndex("cid");
            // In this case the method returns null, not the empty list it returns in the other
            // failure cases, so callers must handle both.
            if (col_uid < 0) {
                UInfoLog.error("DBService UInfoSearchTable search, col_uid<0, return");
                cursor.close();
                return null;
            }
            do {
                UInfoSDK.UInfoItem uinfo = new UInfoSDK.UInfoItem();
                uinfo.uid = cursor.getLong(col_uid);
                uinfo.nick = cursor.getString(col_nick);

                uinfo.mobile = cursor.getString(col_mobile);
                uinfo.passport = cursor.getString(col_passport);
                uinfo.sign = cursor.getString(col_act);
                uinfo.source = cursor.getInt(col_source);
                uinfo.stamp = cursor.getLong(col_stamp);

                uinfo.address = cursor.getString(col_address);
                uinfo.sex = cursor.getInt(col_sex);
                uinfo.age = cursor.getInt(col_age);
                uinfo.avatar = cursor.getString(col_avatar);
                uinfo.avatar_big = cursor.getString(col_avatar_big);
                uinfo.user_type = cursor.getShort(col_type);
                uinfo.cid = cursor.getInt(col_cid);
                uinfo.json_ext = cursor.getString(col_json);
                ret.add(uinfo);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return ret;
        }
    }

    /**
     * Keeps the starred contacts as uid and nick rows in the star table, with no in-memory cache.
     */
    public class StarTable implements DBService.ITable {
        @Override
        public void clear() {
        }

        /**
         * Returns null when the database is closed, the cursor is null or the table is empty, so a
         * non-null result always holds at least one item.
         */
        public ArrayList<StarItem> getStarList() {
            ArrayList<StarItem> list = null;

            if (mDB == null || !mDB.isOpen()){
                return list;
            }
            Cursor cursor = mDB.query("star", null, null, null, null, null, null);
            if (cursor == null) {
                return list;
            }
            if (cursor.getCount() <= 0) {
                cursor.close();
                return list;
            }

            list = new ArrayList<StarItem>();
            // The cursor starts before the first row, so calling moveToNext first visits each row
            // exactly once.
            while (cursor.moveToNext()) {
                StarItem starItem = new StarItem();
                starItem.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                starItem.nick = cursor.getString(cursor.getColumnIndex("nick"));
                list.add(starItem);
            }

            cursor.close();
            return list;
        }

        /**
         * Each star is written with replace, which deletes any row that clashes on a constraint
         * before inserting. More than one star is written inside a single transaction, one star
         * directly.
         */
        public void addStars(ArrayList<StarItem> Stars) {
            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            if (Stars == null || Stars.isEmpty()) {
                return;
            }

            if (Stars.size() > DB_TRANSCATION_START_LMIMT) {
                mDB.beginTransaction();
            }
            for (StarItem star: Stars){
                ContentValues values = new ContentValues();
                values.put("uid", star.uid);
                values.put("nick", star.nick);
                mDB.replace("star", null, values);
            }
            if (Stars.size() > DB_TRANSCATION_START_LMIMT) {
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
            }
        }

        /**
         * Deletes by uid only; a star whose uid has no row is skipped silently by SQLite. Lists of
         * two or more run in one transaction.
         */
        public void delStars(ArrayList<StarItem> Stars) {

            if (mDB == null || !mDB.isOpen()) {
                return;
            }
            if (Stars == null || Stars.isEmpty()) {
                return;
            }

            if (Stars.size() > DB_TRANSCATION_START_LMIMT) {
                mDB.beginTransaction();
            }

            for (StarItem star: Stars) {
                mDB.delete("star", "uid = ?",
                        new String[]{String.valueOf(star.uid)});
            }

            if (Stars.size() > DB_TRANSCATION_START_LMIMT) {
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
            }
        }

        /**
         * Deletes every star and inserts the given list in one transaction, so a SQLException
         * rolls back the delete too and the old list stays. A null list commits with an empty
         * table.
         */
        public void replaceAllStars(ArrayList<StarItem> Stars) {

            if (mDB == null || !mDB.isOpen()){
                return;
            }

            try {
                mDB.beginTransaction();
                mDB.delete("star", null, null);
                if (Stars != null) {
                    for (StarItem star : Stars){
                      ContentValues cv = new ContentValues();
                        cv.put("uid", star.uid);
                        cv.put("nick", star.nick);
                        mDB.insert("star", null, cv);
                    }
                }
                mDB.setTransactionSuccessful();
            } catch (SQLException ex){
                UInfoLog.error("DBService.StarTable.replaceAllStars,ex = " + ex.toString());
            } finally {
                if (mDB.inTransaction()){
                    mDB.endTransaction();
                }
            }
        }
    }

    /**
     * Reads and writes contact rows in the roster table; the status code stored in each row
     * decides whether it counts as a normal contact, a blacklisted one or a deleted one.
     */
    public class RosterTable implements ITable{

        @Override
        public void clear() {
        }

        /**
         * Reads every roster row and keeps only those whose status code equals BLACKLIST. Returns
         * null when the database is closed, the table is empty or the uid column is missing, and
         * an empty list when rows exist but none is blacklisted.
         */
        public List<RosterItem> getBlackList(){
            List<RosterItem> ret = null;
            if (mDB == null || !mDB.isOpen()){
                return ret;
            }

            Cursor cursor = mDB.query("roster", null, null, null, null, null,
                    null, null);
            if (cursor == null) {
                UInfoLog.error("DBService.getBlackList, cursor == null for table roster");
                return ret;
            }
            int count = cursor.getCount();
            if (count == 0) {
                UInfoLog.error("DBService.getBlackList, rows==0");
                cursor.close();
                return ret;
            }

            cursor.moveToFirst();
            int col_uid = cursor.getColumnIndex("uid");
            int col_nick = cursor.getColumnIndex("nick");
            int col_remark = cursor.getColumnIndex("remark");
            int col_star = cursor.getColumnIndex("star");
            int col_status = cursor.getColumnIndex("status");
            int col_ext= cursor.getColumnIndex("json_ext");
            if (col_uid < 0){
                cursor.close();
                return ret;
            }
            ret = new ArrayList<RosterItem>();
            do{
                RosterItem item = new RosterItem();
                item.uid = cursor.getLong(col_uid);
                item.nick = cursor.getString(col_nick);
                item.remark = cursor.getString(col_remark);
                item.star = cursor.getInt(col_star);
                int tStatus = cursor.getInt(col_status);
                // A status code that matches none of the three known values leaves item.status at
                // whatever RosterItem sets by default.
                if( tStatus == RosterItem.RosterStatus.NORMAL.getStatus()) {
                    item.status = RosterItem.RosterStatus.NORMAL;
                }
                else if (tStatus == RosterItem.RosterStatus.BLACKLIST.getStatus()){
                    item.status = RosterItem.RosterStatus.BLACKLIST;
                }
                else if (tStatus == RosterItem.RosterStatus.DELETED.getStatus()){
                    item.status = RosterItem.RosterStatus.DELETED;
                }
                item.jsonExt = cursor.getString(col_ext);
                if (tStatus == RosterItem.RosterStatus.BLACKLIST.getStatus()) {
                    ret.add(item);
                }
            }while (cursor.moveToNext());

            if (cursor != null){
                cursor.close();
                cursor = null;
            }
            return ret;
        }

        /**
         * Same scan as getBlackList but keeps only rows whose status code equals NORMAL;
         * blacklisted and deleted contacts are left out.
         */
        synchronized public ArrayList<RosterItem> getRoster(){
            ArrayList<RosterItem> ret = null;

            if (mDB == null || !mDB.isOpen()){
                return ret;
            }

            Cursor cursor = mDB.query("roster", null, null,
                        null, null, null, null, null);
            if (cursor == null) {
                UInfoLog.error("DBService.getRoster, cursor == null for table roster");
                return ret;
            }
            int count = cursor.getCount();
            if (count == 0) {
                UInfoLog.error("DBService.getRoster, rows==0");
                cursor.close();
                return ret;
            }

            cursor.moveToFirst();
            int col_uid = cursor.getColumnIndex("uid");
            int col_nick = cursor.getColumnIndex("nick");
            int col_remark = cursor.getColumnIndex("remark");
            int col_star = cursor.getColumnIndex("star");
            int col_status = cursor.getColumnIndex("status");
            int col_ext= cursor.getColumnIndex("json_ext");
            if (col_uid < 0){
                cursor.close();
                return ret;
            }
            ret = new ArrayList<RosterItem>();
            do{
                RosterItem item = new RosterItem();
                item.uid = cursor.getLong(col_uid);
                item.nick = cursor.getString(col_nick);
                item.remark = cursor.getString(col_remark);
                item.star = cursor.getInt(col_star);
                int tStatus = cursor.getInt(col_status);
                if( tStatus == RosterItem.RosterStatus.NORMAL.getStatus()) {
                    item.status = RosterItem.RosterStatus.NORMAL;
                }
                else if (tStatus == RosterItem.RosterStatus.BLACKLIST.getStatus()){
                    item.status = RosterItem.RosterStatus.BLACKLIST;
                }
                else if (tStatus == RosterItem.RosterStatus.DELETED.getStatus()){
                    item.status = RosterItem.RosterStatus.DELETED;
                }
                item.jsonExt = cursor.getString(col_ext);
                if (tStatus == RosterItem.RosterStatus.NORMAL.getStatus()) {
                    ret.add(item);
                }
            }while (cursor.moveToNext());

            if (cursor != null){
                cursor.close();
                cursor = null;
            }
            return ret;
        }

        /**
         * Looks up one uid; if several rows match, the loop overwrites ret each time, so the last
         * row read wins. Returns null when nothing matches.
         */
        synchronized public RosterItem getRosterItem(long uid){
            RosterItem ret = null;

            if (mDB == null|| !mDB.isOpen()){
                return ret;
            }

            Cursor cursor = mDB.query("roster", null,
                    "uid=?", new String[] { Long.toString(uid) },
                    null, null, null, null);
            if (cursor == null){
                UInfoLog.error("DBService.getRosterItem, cursor == null for table roster");
                return ret;
            }

            int count = cursor.getCount();
            if (count == 0){
                cursor.close();
                return ret;
            }

            cursor.moveToFirst();
            int col_uid = cursor.getColumnIndex("uid");
            int col_nick = cursor.getColumnIndex("nick");
            int col_remark = cursor.getColumnIndex("remark");
            int col_star = cursor.getColumnIndex("star");
            int col_status = cursor.getColumnIndex("status");
            int col_ext= cursor.getColumnIndex("json_ext");
            if (col_uid < 0){
                cursor.close();
                return ret;
            }
            do{
                ret = new RosterItem();
                ret.uid = cursor.getLong(col_uid);
                ret.nick = cursor.getString(col_nick);
                ret.remark = cursor.getString(col_remark);
                ret.star = cursor.getInt(col_star);
                int tStatus = cursor.getInt(col_status);
                if( tStatus == RosterItem.RosterStatus.NORMAL.getStatus()) {
                    ret.status = RosterItem.RosterStatus.NORMAL;
                }
                else if (tStatus == RosterItem.RosterStatus.BLACKLIST.getStatus()){
                    ret.status = RosterItem.RosterStatus.BLACKLIST;
                }
                else if (tStatus == RosterItem.RosterStatus.DELETED.getStatus()){
                    ret.status = RosterItem.RosterStatus.DELETED;
                }
                ret.jsonExt = cursor.getString(col_ext);

            }while (cursor.moveToNext());

            if (cursor != null){
                cursor.close();
                cursor = null;
            }
            return ret;
        }

        /**
         * Inserts a full row when the uid is new; a null status is stored as NORMAL. For an
         * existing uid only the fields chosen by the flag bits are updated: 1 nick, 2 remark, 4
         * star, 8 status. For example flag 5 updates nick and star only, and json_ext is never
         * changed on this path.
         */
        synchronized public void addRosterItem(RosterItem rosterItem){
            if (mDB == null || !mDB.isOpen()){
                UInfoLog.error("DBService.addRosterItem, mDB is null or is not open");
                return;
            }
            if (rosterItem == null || rosterItem.uid <= 0){
                UInfoLog.error("DBService.addRosterItem, item is null or item's uid is invalid");
                return;
            }
            // This re-enters the synchronized getRosterItem on the same monitor, which Java
            // allows, and decides between insert and update.
            RosterItem old = getRosterItem(rosterItem.uid);
            if (old == null){
                ContentValues values = new ContentValues();
                values.put("uid", rosterItem.uid);
                values.put("nick", rosterItem.nick);
                values.put("remark", rosterItem.remark);
                values.put("star", rosterItem.star);

                values.put("status",
                        (rosterItem.status == null) ? RosterItem.RosterStatus.NORMAL.getStatus():rosterItem.status.getStatus());
                values.put("json_ext", rosterItem.jsonExt);
                try {
                    mDB.insert("roster", null, values);
                }catch (Exception e){
                    UInfoLog.error("DBService.addRosterItem, e=" + e.getMessage());
                }
            }else{
                // only the fields marked in flag are updated
                ContentValues values = new ContentValues();
                // With no flag bit set the update has no values; Android's update throws on empty
                // values and the catch below only logs it.
                if ((rosterItem.flag & 1) != 0){
                    values.put("nick", rosterItem.nick);
                }
                if ((rosterItem.flag & 2) != 0){
                    values.put("remark", rosterItem.remark);
                }
                if ((rosterItem.flag & 4) != 0){
                    values.put("star", rosterItem.star);
                }
                if ((rosterItem.flag & (1<<3)) != 0){
                    values.put("status",
                            (rosterItem.status == null) ? RosterItem.RosterStatus.NORMAL.getStatus():rosterItem.status.getStatus());
                }

                try {
                    mDB.update("roster", values,
                            "uid=?", new String[] { String.valueOf(rosterItem.uid) });
                }catch (Exception ex){
                    UInfoLog.error("DBService.addRosterItem, ex=" + ex.toString());
                }
            }
        }

        /**
         * A list of two or more items is written in one transaction around repeated addRosterItem
         * calls, so each insert-or-update check sees rows written earlier in the same batch.
         */
        synchronized public void addRosters(ArrayList<RosterItem> items){
            if (mDB == null || !mDB.isOpen()){
                UInfoLog.error("DBService.addRosterItem, mDB is null or is not open");
                return;
            }

            if (items == null || items.isEmpty()){
                return;
            }

            if (items.size() <= DB_TRANSCATION_START_LMIMT){
                for (RosterItem item : items){
                    addRosterItem(item);
                }
            }else{
                mDB.beginTransaction();
                for (RosterItem item : items){
                    addRosterItem(item);
                }
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
            }
        }

        synchronized public void deleteRosterItem(long uid) {
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService.deleteRosterItem, mDB is null");
                return;
            }

            try {
                mDB.delete("roster",
                        "uid=?", new String[]{Long.toString(uid)});
            }catch (Exception e){
                UInfoLog.error("DBService.deleteRosterItem, e=" + e.getMessage());
            }
        }

        /**
         * Deletes all given uids in one transaction; any exception, including one from the loop,
         * is logged and the finally block ends the transaction without committing, rolling back
         * deletes already done.
         */
        synchronized public void deleteRosterItems(ArrayList<Long> uids) {
            if (mDB == null || !mDB.isOpen()){
                UInfoLog.error("DBService.deleteRosterItem, mDB is null");
                return;
            }
            try {
                mDB.beginTransaction();
                for (long uid : uids) {
                    mDB.delete("roster",
                            "uid=?", new String[]{Long.toString(uid)});
                }
                mDB.setTransactionSuccessful();
            } catch (Exception e) {
                UInfoLog.error("DBService.deleteRosterItem, e=" + e.getMessage());
            }finally{
                if (mDB.inTransaction()){
                    mDB.endTransaction();
                }
            }
        }
        /**
         * Deletes every roster row in one statement with no transaction or try/catch.
         */
        synchronized public void cleanLocalBuddyList(){
            if (mDB == null || !mDB.isOpen()){
                UInfoLog.error("DBService.deleteRosterItem, mDB is null");
                return;
            }
            mDB.delete("roster", null, null);
        }

        /**
         * status must be non-null, since its code is read before the update; a uid with no row
         * changes nothing.
         */
        synchronized public void updateStatus(long uid, RosterItem.RosterStatus status) {
            if (mDB == null || !mDB.isOpen()){
                UInfoLog.error("DBService.updateStatus, mDB is null");
                return;
            }

            ContentValues values = new ContentValues();
            values.put("status", status.getStatus());
            try {
                mDB.update("roster", values,
                        "uid=?", new String[]{String.valueOf(uid)});
            } catch (Exception ex) {
                UInfoLog.error("DBService.updateStatus, ex=" + ex.toString());
            }
        }
    }

    /**
     * Write-through cache of the key_value table: writes go to the database and the map, reads
     * come only from the map.
     */
    public class KeyValueTable implements ITable{
        private HashMap<String, String> mPairs = new HashMap<String, String>();

        @Override
        synchronized public void clear() {
            mPairs.clear();
        }

        /**
         * Returns false only when the database is closed or the query gives no cursor; an empty
         * table still returns true. The map is not cleared first, so loaded rows are merged into
         * whatever it already holds.
         */
        synchronized public boolean loadKV(){

            if (mDB == null || !mDB.isOpen()){
                return false;
            }

            Cursor cursor = mDB.query("key_value", null, null, null, null, null, null, null);
            if (cursor == null) {
                UInfoLog.error("DBService.loadKV, cursor == null for table key_value");
                return false;
            }

            int count = cursor.getCount();
            if (count == 0){
                UInfoLog.error("DBService.loadKV, rows==0");
                cursor.close();
                return true;
            }

            cursor.moveToFirst();
            int col_key = cursor.getColumnIndex("key");
            int col_value = cursor.getColumnIndex("value");
            do{
                String key = cursor.getString(col_key);
                String value = cursor.getString(col_value);
                mPairs.put(key, value);
            }while(cursor.moveToNext());

            if (cursor != null){
                cursor.close();
                cursor = null;
            }
            return true;
        }

        /**
         * Writes the pair with replace, then stores it in the map so later getValue calls see it.
         * The log line records both key and value.
         */
        synchronized public void addKV(String key, String value){
            if (mDB == null || !mDB.isOpen()){
                return;
            }
            try{
                UInfoLog.log("DBService.addKV, key=" + key + ", value=" + value);
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                mDB.replace("key_value", null, values);
                if (mPairs.containsKey(key)){
                    mPairs.remove(key);
                }
                mPairs.put(key, value);
            } catch (Exception ex) {
                UInfoLog.error("DBService.KeyValueTable.addKV, ex=" + ex.toString());
            }
        }

        /**
         * Reads only the map, so a pair written directly to the table after loadKV is not seen;
         * returns null for a missing key.
         */
        synchronized public String getValue(String key){
            if (mPairs.containsKey(key)){
                return mPairs.get(key);
            }else{
                return null;
            }
        }

        /**
         * Deletes the row, then drops the key from the map. Returns without touching the map when
         * the database is closed.
         */
        synchronized public void removeValue(String key){
            if (mDB == null || !mDB.isOpen()){
                return;
            }

            try{
                mDB.delete("key_value",
                        "key=?", new String[]{key});
                if (mPairs.containsKey(key)){
                    mPairs.remove(key);
                }
            } catch (Exception ex) {
                UInfoLog.error("DBService.KeyValueTable.removeValue, ex=" + ex.toString());
            }
        }
    }

    /**
     * Profile rows in uinfo with an LRU cache in front; reads fill the cache on misses, and writes
     * update both the table and the cached object.
     */
    public class UInfoTable implements ITable {
        public static final int MAX_ITEM_COUNT = 1000;
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; clearOldDatas deletes rows whose stamp is
         * older than this.
         */
        private static final int max_milis_to_delete = 24 * 60 * 60 * 1000;
        /**
         * This LruCache does not override sizeOf, so each entry counts as 1 and the limit is
         * 204,800 profiles.
         */
        private LruCache<Long, UInfoSDK.UInfoItem> mUInfos = new LruCache<Long, UInfoSDK.UInfoItem>(204800);

        @Override
        synchronized public void clear() {
            mUInfos.evictAll();
        }

        /**
         * Checks the cache first and on a miss reads the row from the database, which also puts it
         * in the cache; returns null when neither holds the uid.
         */
        synchronized public UInfoSDK.UInfoItem getUInfo(long peer) {
            UInfoSDK.UInfoItem uinfo = mUInfos.get(peer);
            if (uinfo == null) {
                uinfo = getInfoFromDB(peer);
            }
            return uinfo;
        }

        /**
         * A cache hit with a null json_ext still goes to the database, and that read replaces the
         * cached entry with a fresh object.
         */
        synchronized public String getExtendInfo(long peer) {
            String json_ext = null;
            UInfoSDK.UInfoItem uInfoItem = mUInfos.get(peer);
            if (uInfoItem != null && uInfoItem.json_ext != null) {
                json_ext = uInfoItem.json_ext;
            } else {
                uInfoItem = getInfoFromDB(peer);
                if (uInfoItem != null) {
                    json_ext = uInfoItem.json_ext;
                }
            }
            return json_ext;
        }

        /**
         * Copies every uinfo row into the LRU cache. Returns true for an empty table or a missing
         * uid column; only a closed database or null cursor returns false.
         */
        synchronized public boolean loadUInfos() {
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService.loadUInfos, mDB is null or is not open");
                return false;
            }

            Cursor cursor = mDB.query("uinfo", null, null, null, null, null, null, null);
            if (cursor == null) {
                UInfoLog.error("DBService.loadUInfos, cursor == null for table uinfo");
                return false;
            }

            int count = cursor.getCount();
            if (count == 0) {
                UInfoLog.error("DBService.loadUInfos, rows==0");
                cursor.close();
                return true;
            }

            cursor.moveToFirst();
            int col_uid = cursor.getColumnIndex("uid");
            int col_nick = cursor.getColumnIndex("nick");

            int col_mobile = cursor.getColumnIndex("mobile");
            int col_passport = cursor.getColumnIndex("passport");
            int col_address = cursor.getColumnIndex("address");
            int col_sex = cursor.getColumnIndex("sex");
            int col_age = cursor.getColumnIndex("age");
            int col_avatar = cursor.getColumnIndex("avatar");
            int col_avatar_big = cursor.getColumnIndex("avatar_big");
            int col_act = cursor.getColumnIndex("sign");
            int col_source = cursor.getColumnIndex("source");
            int col_stamp = cursor.getColumnIndex("stamp");
            // These indices are looked up but the values are not kept; only the columns read in
            // the loop below reach the cached item.
            cursor.getColumnIndex("remark");
            cursor.getColumnIndex("star");
            int col_json = cursor.getColumnIndex("json_ext");
            cursor.getColumnIndex("buddylist_ext");
            int col_status = cursor.getColumnIndex("status");
            int col_type = cursor.getColumnIndex("user_type");
            int col_cid = cursor.getColumnIndex("cid");

            if (col_uid < 0) {
                UInfoLog.error("DBService.loadUInfos, col_uid<0, return");
                cursor.close();
                return true;
            }

            do {
                UInfoSDK.UInfoItem uinfo = new UInfoSDK.UInfoItem();
                uinfo.uid = cursor.getLong(col_uid);
                uinfo.nick = cursor.getString(col_nick);

                uinfo.mobile = cursor.getString(col_mobile);
                uinfo.passport = cursor.getString(col_passport);
                uinfo.sign = cursor.getString(col_act);
                uinfo.source = cursor.getInt(col_source);
                uinfo.stamp = cursor.getLong(col_stamp);

                uinfo.address = cursor.getString(col_address);
                uinfo.sex = cursor.getInt(col_sex);
                uinfo.age = cursor.getInt(col_age);
                uinfo.avatar = cursor.getString(col_avatar);
                uinfo.avatar_big = cursor.getString(col_avatar_big);
                uinfo.json_ext = cursor.getString(col_json);
                uinfo.status = cursor.getShort(col_status);
                uinfo.user_type = cursor.getShort(col_type);
                uinfo.cid = cursor.getInt(col_cid);
                mUInfos.put(uinfo.uid, uinfo);
            }
            while (cursor.moveToNext());

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return true;
        }

        /**
         * Reads the first matching row into a new item and caches it, replacing any cached object
         * for that uid. Returns null when the database is closed or the uid has no row.
         */
        synchronized public UInfoSDK.UInfoItem getInfoFromDB(long uid) {
            UInfoSDK.UInfoItem uinfo = null;

            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService.getInfoFromDB, mDB is null or is not open");
                return uinfo;
            }

            Cursor cursor = mDB.query("uinfo", null,
                    "uid=?", new String[]{Long.toString(uid)},
                    null, null, null, null);
            if (cursor == null) {
                UInfoLog.error("DBService.getInfoFromDB, cursor == null for table uinfo");
                return uinfo;
            }

            int count = cursor.getCount();
            if (count == 0) {
                cursor.close();
                return uinfo;
            }

            cursor.moveToFirst();
            int col_uid = cursor.getColumnIndex("uid");
            int col_nick = cursor.getColumnIndex("nick");

            int col_mobile = cursor.getColumnIndex("mobile");
            int col_passport = cursor.getColumnIndex("passport");
            int col_address = cursor.getColumnIndex("address");
            int col_sex = cursor.getColumnIndex("sex");
            int col_age = cursor.getColumnIndex("age");
            int col_avatar = cursor.getColumnIndex("avatar");
            int col_avatar_big = cursor.getColumnIndex("avatar_big");
            int col_act = cursor.getColumnIndex("sign");
            int col_source = cursor.getColumnIndex("source");
            int col_stamp = cursor.getColumnIndex("stamp");
            int col_json = cursor.getColumnIndex("json_ext");
            int col_status = cursor.getColumnIndex("status");
            int col_type = cursor.getColumnIndex("user_type");
            int col_cid = cursor.getColumnIndex("cid");

            if (col_uid < 0) {
                UInfoLog.error("DBService.getInfoFromDB, col_uid<0, return");
                cursor.close();
                return uinfo;
            }

            uinfo = new UInfoSDK.UInfoItem();
            uinfo.uid = cursor.getLong(col_uid);
            uinfo.nick = cursor.getString(col_nick);

            uinfo.mobile = cursor.getString(col_mobile);
            uinfo.passport = cursor.getString(col_passport);
            uinfo.sign = cursor.getString(col_act);
            uinfo.source = cursor.getInt(col_source);
            uinfo.stamp = cursor.getLong(col_stamp);

            uinfo.address = cursor.getString(col_address);
            uinfo.sex = cursor.getInt(col_sex);
            uinfo.age = cursor.getInt(col_age);
            uinfo.avatar = cursor.getString(col_avatar);
            uinfo.avatar_big = cursor.getString(col_avatar_big);
            uinfo.json_ext = cursor.getString(col_json);
            uinfo.status = cursor.getShort(col_status);
            uinfo.user_type = cursor.getShort(col_type);
            uinfo.cid = cursor.getInt(col_cid);

            mUInfos.put(uinfo.uid, uinfo);

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return uinfo;
        }

        /**
         * Inserts a new row when getUInfo finds nothing, otherwise merges into the existing one.
         * The insert path writes every column except json_ext.
         */
        synchronized public void addUInfo(UInfoSDK.UInfoItem uinfo) {
            if (mDB == null || !mDB.isOpen()){
                UInfoLog.error("DBService.addUInfo, mDB is null or is not open");
            }else{
                if (uinfo == null || mDB == null){
                    return;
                }
                if (uinfo.uid == 0){
                    UInfoLog.error("DBService.addUInfo, invalid uid=" + uinfo.uid);
                }else{
                    // getUInfo may read the database and cache the row; the merge below then
                    // changes that same cached object in place, so cache and table stay in step.
                    UInfoSDK.UInfoItem old = getUInfo(uinfo.uid);
                    if (old == null){
                        ContentValues values = new ContentValues();
                        values.put("uid", uinfo.uid);
                        values.put("nick", uinfo.nick);

                        values.put("mobile", uinfo.mobile);
                        values.put("passport", uinfo.passport);
                        values.put("sign", uinfo.sign);
                        values.put("source", uinfo.source);
                        values.put("stamp", uinfo.stamp);

                        values.put("address", uinfo.address);
                        values.put("sex", uinfo.sex);
                        values.put("age", uinfo.age);
                        values.put("avatar", uinfo.avatar);
                        values.put("avatar_big", uinfo.avatar_big);
                        values.put("status", uinfo.status);
                        values.put("user_type", uinfo.user_type);
                        values.put("cid", uinfo.cid);

                        try {
                            mDB.insert("uinfo", null, values);
                        } catch (Exception e) {
                            UInfoLog.error("DBService.addUInfo, e=" + e.getMessage());
                        }
                        mUInfos.put(uinfo.uid, uinfo);
                    }else{
                        // merge: only non-empty / changed fields overwrite the stored ones
                        ContentValues values = new ContentValues();
                        // uid is always included, so the update never runs with empty values even
                        // when nothing else changed.
                        values.put("uid", uinfo.uid);
                        if (uinfo.nick != null && uinfo.nick.length() != 0) {
                            values.put("nick", uinfo.nick);
                            old.nick = uinfo.nick;
                        }

                        if (uinfo.mobile != null && uinfo.mobile.length() != 0) {
                            values.put("mobile", uinfo.mobile);
                            old.mobile = uinfo.mobile;
                        }
                        if (uinfo.passport != null && uinfo.passport.length() != 0) {
                            values.put("passport", uinfo.passport);
                            old.passport = uinfo.passport;
                        }
                        if (uinfo.address != null && uinfo.address.length() != 0) {
                            values.put("address", uinfo.address);
                            old.address = uinfo.address;
                        }

                        if (uinfo.sex != 0) {
                            values.put("sex", uinfo.sex);
                            old.sex = uinfo.sex;
                        }

                        if (uinfo.age != 0) {
                            values.put("age", uinfo.age);
                            old.age = uinfo.age;
                        }

                        if (uinfo.avatar != null) {
                            values.put("avatar", uinfo.avatar);
                            old.avatar = uinfo.avatar;
                        }

                        if (uinfo.avatar_big != null) {
                            values.put("avatar_big", uinfo.avatar_big);
                            old.avatar_big = uinfo.avatar_big;
                        }

                        if (uinfo.sign != null) {
                            values.put("sign", uinfo.sign);
                            old.sign = uinfo.sign;
                        }

                        if (uinfo.source != 0) {
                            values.put("source", uinfo.source);
                            old.source = uinfo.source;
                        }

                        if (uinfo.stamp != 0) {
                            values.put("stamp", uinfo.stamp);
                            old.stamp = uinfo.stamp;
                        }

                        if (uinfo.json_ext != null) {
                            values.put("json_ext", uinfo.json_ext);
                            old.json_ext = uinfo.json_ext;
                        }

                        if (uinfo.status != old.status) {
                            values.put("status", uinfo.status);
                            old.status = uinfo.status;
                        }

                        if (uinfo.user_type != old.user_type) {
                            values.put("user_type", uinfo.user_type);
                            old.user_type = uinfo.user_type;
                        }

                        if (uinfo.cid != old.cid) {
                            values.put("cid", uinfo.cid);
                            old.cid = uinfo.cid;
                        }

                        mDB.update("uinfo", values,
                                "uid=?",
                                new String[] { Long.toString(uinfo.uid) });
                    }
                }
            }
        }

        /**
         * A collection of two or more items is merged inside one transaction around addUInfo; a
         * single item is merged directly.
         */
        synchronized public void addUInfos(Collection<UInfoSDK.UInfoItem> uinfos){
            if (mDB == null || !mDB.isOpen()){
                UInfoLog.error("DBService.addUInfo, mDB is null or is not open");
                return;
            }

            if (uinfos == null || uinfos.isEmpty()){
                return;
            }

            if (uinfos.size() <= DB_TRANSCATION_START_LMIMT){
                for (UInfoSDK.UInfoItem uinfo : uinfos){
                    addUInfo(uinfo);
                }
            }else{
                mDB.beginTransaction();
                for (UInfoSDK.UInfoItem uinfo : uinfos){
                    addUInfo(uinfo);
                }
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
            }
        }

        /**
         * Sets json_ext for any uid. An unknown uid gets a new row holding only uid and json_ext,
         * written to the table but not the cache; a known uid has both its row and its cached
         * object updated.
         */
        public void updateOtherExtendInfo(long peer, String extend) {
            if (peer <= 0 || extend == null) {
                return;
            }

            UInfoSDK.UInfoItem uinfo = getUInfo(peer);
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("updateOtherExtendInfo db is null or is not open");
            } else{
                if (uinfo == null){
                    ContentValues values = new ContentValues();
                    values.put("uid", peer);
                    values.put("json_ext", extend);
                    mDB.insert("uinfo", null, values);
                }else{
                    ContentValues values = new ContentValues();
                    values.put("json_ext", extend);
                    uinfo.json_ext = extend;
                    mDB.update("uinfo", values,
                            "uid=?", new String[]{Long.toString(peer)});
                }
            }
        }

        /**
         * Unlike updateOtherExtendInfo, does nothing when the uid has no profile, so it never
         * creates a row.
         */
        public void updateExtendInfo(long myUid, String json_ext) {
            if (myUid <= 0 || json_ext == null) return;

            UInfoSDK.UInfoItem uinfo = getUInfo(myUid);
            if (uinfo == null) return;

            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("updateExtendInfo db is null or is not open");
            } else {
                ContentValues values = new ContentValues();
                values.put("json_ext", json_ext);
                uinfo.json_ext = json_ext;
                mDB.update("uinfo", values,
                        "uid=?", new String[]{Long.toString(myUid)});
            }
        }

        /**
         * COUNT(*) always yields one row, so the value is read from column 0 of the first row; 0
         * is returned on a closed database or missing cursor.
         */
        public int getDataCount() {
            int ret = 0;

            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService getDataCount, mDB is null or is not open");
                return ret;
            }

            String sql = "SELECT COUNT(*) FROM uinfo";
            Cursor cursor = mDB.rawQuery(sql, null);
            if (cursor == null) {
                UInfoLog.error("DBService getDataCount, cursor == null for table uinfo");
                return ret;
            }

            int count = cursor.getCount();
            if (count == 0){
                UInfoLog.error("DBService getDataCount, rows==0");
            } else {
                cursor.moveToFirst();
                ret = cursor.getInt(0);
            }
            cursor.close();
            return ret;
        }

        /**
         * Deletes rows whose stamp is more than one day old; with now = 1,000,000,000,000 the
         * cutoff is 999,913,600,000. The LRU cache is not touched, so deleted profiles can still
         * be served from it until evicted.
         */
        public void clearOldDatas(){
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService clearOldDatas, mDB is null or is not open");
                return;
            }
            long cur = System.currentTimeMillis();
            mDB.delete("uinfo"," stamp < ?",new String[] {String.valueOf(cur - max_milis_to_delete)});
        }
    }

    /**
     * Config entries keyed by key1 and key2, kept fully in memory under getUConfigCacheKey and
     * written through to the uconfig table.
     */
    public class UConfigTable implements ITable {
        private HashMap<String, UConfigItem> mConfigs = new HashMap<String, UConfigItem>();

        @Override
        synchronized public void clear() {
            mConfigs.clear();
        }

        /**
         * Loads every uconfig row into the map; like loadKV it returns true for an empty table and
         * merges into any existing entries.
         */
        synchronized public boolean loadConfigs() {
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("DBService.loadConfigs, mDB is null or is not open");
                return false;
            }

            Cursor cursor = mDB.query("uconfig", null, null, null, null, null, null, null);
            if (cursor == null) {
                UInfoLog.error("DBService.loadConfigs, cursor == null for table uconfig");
                return false;
            }

            int count = cursor.getCount();
            if (count == 0) {
                cursor.close();
                return true;
            }

            cursor.moveToFirst();
            int col_key1 = cursor.getColumnIndex("key1");
            int col_key2 = cursor.getColumnIndex("key2");
            int col_value = cursor.getColumnIndex("value");
            do {
                UConfigItem item = new UConfigItem();
                item.key1 = cursor.getString(col_key1);
                item.key2 = cursor.getString(col_key2);
                item.value = cursor.getString(col_value);
                String key = getUConfigCacheKey(item);
                mConfigs.put(key, item);
            }
            while (cursor.moveToNext());

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return true;
        }

        /**
         * Returns a new list of the cached items in HashMap order, which is not specified; the
         * items themselves are shared with the cache.
         */
        synchronized public ArrayList<UConfigItem> getAllConfigs(){
            ArrayList<UConfigItem> ret = new ArrayList<UConfigItem>();
            for(Map.Entry<String, UConfigItem> e : mConfigs.entrySet()){
                ret.add(e.getValue());
            }

            return ret;
        }

        /**
         * Chooses insert or update from the cache alone. On update, a non-empty key2 matches key1
         * and key2; otherwise every row with that key1 gets the new value.
         */
        synchronized public void addConfig(UConfigItem item){
            if (mDB == null || !mDB.isOpen()) return;

            String key = getUConfigCacheKey(item);

            UConfigItem old = mConfigs.get(key);
            if (old == null){
                ContentValues values = new ContentValues();
                values.put("key1", item.key1);
                values.put("key2", item.key2);
                values.put("value", item.value);
                try {
                    mDB.insert("uconfig", null, values);
                } catch (Exception ex) {
                    UInfoLog.error("DBService.UConfigTable.addConfig, ex=" + ex.getMessage());
                }
                mConfigs.put(key, item);
            }else{
                ContentValues values = new ContentValues();
                values.put("value", item.value);
                old.value = item.value;
                try {
                    if (item.key2 != null && !TextUtils.isEmpty(item.key2)) {
                        mDB.update("uconfig", values,
                                "key1=? and key2=?",
                                new String[] { item.key1, item.key2 });
                    } else {
                        mDB.update("uconfig", values,
                                "key1=?", new String[] { item.key1 });
                    }
                } catch (Exception ex) {
                    UInfoLog.error("DBService.UConfigTable.addConfig, ex=" + ex.getMessage());
                }
            }
        }

        /**
         * Reuses one compiled statement for all items inside one transaction. Each item is put
         * into the cache right after its statement runs, before the transaction commits; a null
         * items list throws inside the try and is only logged.
         */
        synchronized public void addConfigs(ArrayList<UConfigItem> items){
            if (mDB == null || !mDB.isOpen()) return;

            String sql = "insert or replace into uconfig(key1, key2, value) values(?,?,?)";
            SQLiteStatement stat = mDB.compileStatement(sql);
            mDB.beginTransaction();
            try{
                for (int i = 0; i < items.size(); i++){
                    UConfigItem item = items.get(i);
                    SQLiteStatmentUtils.bindString(stat, 1, item.key1);
                    SQLiteStatmentUtils.bindString(stat, 2, item.key2);
                    SQLiteStatmentUtils.bindString(stat, 3, item.value);
                    SQLiteStatmentUtils.executeInsert(stat);

                    String key = getUConfigCacheKey(item);
                    mConfigs.put(key, item);
                }
                mDB.setTransactionSuccessful();
            } catch (Exception ex) {
                UInfoLog.error("DBService.addConfigs, ex=" + ex.toString());
            }finally{
                stat.close();
                if (mDB.inTransaction()){
                    mDB.endTransaction();
                }
            }
        }

        /**
         * Items already cached are updated in place, new ones are inserted, all in one
         * transaction. The cache is cleared first and refilled from cfgs only, so afterwards it
         * holds just those entries, while older rows not in cfgs stay in the table.
         */
        synchronized public void replaceConfig(ArrayList<UConfigItem> cfgs){
            if (mDB == null || !mDB.isOpen()) return;
            if (cfgs == null || cfgs.isEmpty()) return;

            List<UConfigItem> insertList = new ArrayList<UConfigItem>();
            List<UConfigItem> updateList = new ArrayList<UConfigItem>();
            for (UConfigItem item : cfgs){
                String k = getUConfigCacheKey(item);
                if (!mConfigs.containsKey(k)){
                    insertList.add(item);
                }else{
                    updateList.add(item);
                }

            }
            mConfigs.clear();
            mDB.beginTransaction();
            for (UConfigItem item : updateList){

                ContentValues values = new ContentValues();
                values.put("value", item.value);
                try {
                    if (item.key2 != null && !TextUtils.isEmpty(item.key2)) {
                        mDB.update("uconfig", values,
                                "key1=? and key2=?",
                                new String[] { item.key1, item.key2 });
                    } else {
                        mDB.update("uconfig", values,
                                "key1=?", new String[] { item.key1 });
                    }
                } catch (Exception ex) {
                    UInfoLog.error("DBService.UConfigTable.replaceConfig, ex=" + ex.getMessage());
                }

                mConfigs.put(getUConfigCacheKey(item), item);
            }

            String sql = "insert or replace into uconfig(key1, key2, value) values(?,?,?)";
            SQLiteStatement stat = mDB.compileStatement(sql);
            for (UConfigItem item : insertList){
                SQLiteStatmentUtils.bindString(stat, 1, item.key1);
                SQLiteStatmentUtils.bindString(stat, 2, item.key2);
                SQLiteStatmentUtils.bindString(stat, 3, item.value);
                SQLiteStatmentUtils.executeInsert(stat);
                mConfigs.put(getUConfigCacheKey(item), item);
            }
            stat.close();
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }

        /**
         * Removes the entry from the cache, then deletes from the table; an empty key2 deletes
         * every row with that key1, not only the one whose key2 is empty.
         */
        synchronized public void removeConfig(String key1, String key2){
            if (mDB == null || !mDB.isOpen()) {
                UInfoLog.error("UConfigTable removeConfig mDB is null or is not open");
                return;
            }

            if (TextUtils.isEmpty(key1)) {
                UInfoLog.error("UConfigTable removeConfig key1 is empty");
                return;
            }

            UConfigItem item = new UConfigItem();
            item.key1 = key1;
            item.key2 = key2;

            String key = getUConfigCacheKey(item);
            mConfigs.remove(key);

            if (TextUtils.isEmpty(key2)){
                mDB.delete("uconfig", "key1=?", new String[] {key1});
            }else{
                mDB.delete("uconfig", "key1=? and key2=?", new String[] {key1, key2});
            }
        }

        /**
         * Clears the cache before the delete, so the cache is empty even if the delete fails and
         * is only logged.
         */
        synchronized public void removeAllConfig(){
            if (mDB == null || !mDB.isOpen()) return;

            mConfigs.clear();
            try {
                mDB.delete("uconfig", null, null);
            } catch (Exception ex) {
                UInfoLog.error("DBService.UConfigTable.removeAllConfig, ex=" + ex.getMessage());
            }
        }

        /**
         * Reads only the cache, using the same key built by getUConfigCacheKey, so null and empty
         * key2 find the same entry.
         */
        synchronized public UConfigItem getConfig(String key1, String key2){
            UConfigItem item = new UConfigItem();
            item.key1 = key1;
            item.key2 = key2;

            String key = getUConfigCacheKey(item);
            if (mConfigs.containsKey(key)){
                return mConfigs.get(key);
            }else{
                return null;
            }
        }
    }
}
