/*
 * Stores accounts in one SQLite table keyed by the business account id and maps rows to and from
 * User. saveUser acts as an upsert: hasKey counts the rows with the user's id, and that count
 * picks insert or update. Reads, writes and deletes all go through the handle from
 * getReadableDatabase. Every query closes its cursor in a finally block.
 */
package com.meituan.epassport.plugins.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.User;

import java.util.ArrayList;
import java.util.List;

public class SqlEpassportHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "epassport.db";
    public static final String EXPIRE_IN = "expire_in";
    public static final String REFRESH_IN = "refresh_in";
    private static final String TABLE_NAME = "account";
    public static final String PART_TYPE = "part_type";
    public static final String PART_KEY = "part_key";
    public static final String USER_NAME = "login";
    public static final String IS_WEAK_PASSWORD = "is_weak_password";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String ACCOUNT_ID = "biz_account_id";

    static {
        b.a("563e6cbd5f9014c34cd2ea3b6331a074");
    }

    public SqlEpassportHelper(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing databases
        // instead of onCreate.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The column order here need not
        // match getContentValues, because values are written and read by column name.
        String createSQL = "create table " + TABLE_NAME + " ("
                + ACCOUNT_ID + " integer primary key, " //id, integer,主键
                + PART_TYPE + " integer, " //账号类型，integer
                + PART_KEY + " text, " //三方标志，text
                + USER_NAME + " text, " //登录名,text
                + IS_WEAK_PASSWORD + " integer,"                    //是否是弱密码
                + ACCESS_TOKEN + " text, " //访问令牌,text
                + REFRESH_TOKEN + " text, " //刷新令牌,text
                + EXPIRE_IN + " integer, " //过期时间
                + REFRESH_IN + " integer)"; //刷新时间

        db.execSQL(createSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    boolean saveUser(User user) {
        if (user == null) {
            return false;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        // biz_account_id is the primary key, so the count is 0 or 1; a failed query also yields 0,
        // in which case an insert is tried.
        int hasCache = hasKey(user.getBizAcctId(), db);

        if (hasCache == 0) {
            return insertUser(user, db);
        } else if (hasCache == 1) {
            return updateUser(user, db);
        }

        return false;
    }

    private boolean insertUser(@NonNull User user, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // insertOrThrow throws SQLException on a constraint failure such as an existing id, so
        // that error reaches the caller of saveUser instead of becoming false.
        long id = db.insertOrThrow(TABLE_NAME, null, getContentValues(user));
        return id != -1;
    }

    private boolean updateUser(@NonNull User user, SQLiteDatabase db) {
        String where = ACCOUNT_ID + "=?";
        // The id is bound as a string argument. The result is true when at least one row changed
        // and false when no row has that id.
        long count = db.update(TABLE_NAME, getContentValues(user), where,
                new String[]{String.valueOf(user.getBizAcctId())});
        return count > 0;
    }

    public boolean deleteUser(User user, SQLiteDatabase db) {

        String where = ACCOUNT_ID + "=?";

        // Returns false when no row matches the user's id and true when one was removed.
        if (db.delete(TABLE_NAME, where,
                new String[]{String.valueOf(user.getBizAcctId())}) == 0) {
            return false;
        }

        return true;
    }

    @WorkerThread
    public List<User> getAllUsers() {

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        List<User> users = new ArrayList<>();
        try {
            // All columns with no filter; with no ORDER BY, the row order is not guaranteed.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty list is returned.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                int bizAcctId = cursor.getInt(cursor.getColumnIndex(ACCOUNT_ID));
                int partType = cursor.getInt(cursor.getColumnIndex(PART_TYPE));
                String partKey = cursor.getString(cursor.getColumnIndex(PART_KEY));
                String login = cursor.getString(cursor.getColumnIndex(USER_NAME));
                int isWeakPassword = cursor.getInt(cursor.getColumnIndex(IS_WEAK_PASSWORD));
                String accessToken = cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN));
                String refreshToken = cursor.getString(cursor.getColumnIndex(REFRESH_TOKEN));
                int expiredIn = cursor.getInt(cursor.getColumnIndex(EXPIRE_IN));
                int refreshIn = cursor.getInt(cursor.getColumnIndex(REFRESH_IN));

                // Arguments follow the User constructor's order; columns are looked up by name, so
                // the table's column order does not matter.
                User mUser = new User(bizAcctId, partType, partKey, login, isWeakPassword,
                        accessToken, refreshToken, expiredIn, refreshIn);

                users.add(mUser);
            }

        } catch (Exception e) {
            // On any error the rows read so far are still returned, so the list may be partial.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return users;
    }

    public boolean deleteAll() {

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            int count = cursor.getCount();
            // An empty table counts as cleared; without this check delete would return 0 and the
            // method would report failure.
            if (count == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached when rows exist or the count query threw; returns true only if at least one row
        // was deleted.
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    /**
     * 判断SQLite中是否有这条缓存
     *
     * @param key
     * @return 0: 无这条数据或出错  1: 有这条数据
     */
    private int hasKey(int key,
                       SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, ACCOUNT_ID + "=?", new String[]{
                    String.valueOf(key)}, null, null, null);
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A query error is reported as 0, the same as a missing row.
        return 0;
    }

    private ContentValues getContentValues(User user) {
        ContentValues values = new ContentValues();
        // Every column is set, the id included, so an update rewrites the whole row with the
        // User's current values. expire_in and refresh_in hold absolute seconds when the user came
        // through addAccount.
        values.put(SqlEpassportHelper.ACCOUNT_ID, user.getBizAcctId());
        values.put(PART_TYPE, user.getPartType());
        values.put(PART_KEY, user.getPartKey());
        values.put(USER_NAME, user.getLogin());
        values.put(IS_WEAK_PASSWORD, user.getIsWeakPassword());
        values.put(ACCESS_TOKEN, user.getAccessToken());
        values.put(REFRESH_TOKEN, user.getRefreshToken());
        values.put(EXPIRE_IN, user.getExpireIn());
        values.put(REFRESH_IN, user.getRefreshIn());
        return values;
    }
}
