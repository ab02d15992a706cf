/*
 * Keeps accounts in a single SQLite table named account, keyed by biz_account_id. upsertUser
 * counts the rows with the user's key, then inserts or updates through toContentValues. queryUsers
 * turns every row back into a User, and deleteAll empties the table. toContentValues, queryUsers
 * and the table built in onCreate use the same nine column names, so a column added to one must be
 * added to all three.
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

public class UserDatabaseHelper extends SQLiteOpenHelper {

    static {
        b.a("563e6cbd5f9014c34cd2ea3b6331a074");
    }

    public UserDatabaseHelper(Context context) {
        // onCreate runs only when this database file does not exist yet, so a schema change there
        // does not reach installs that already have the file.
        super(context, "epassport.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because biz_account_id is the primary key, each account has at most one row.
        String sql = "create table account " +
                "(biz_account_id integer primary key, " +
                "part_type integer, " +
                "part_key text, " +
                "login text, " +
                "is_weak_password integer," +
                "access_token text, " +
                "refresh_token text, " +
                "expire_in integer, " +
                "refresh_in integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns false for a null user. A count of 0 leads to an insert and a count of 1 leads to an
     * update; any other count returns false.
     */
    boolean upsertUser(User user) {
        if (user == null) {
            return false;
        }
        SQLiteDatabase db = getReadableDatabase();
        // If the count query throws, countByBizAccountId reports 0, so an insert is attempted.
        int count = countByBizAccountId(user.getBizAcctId(), db);
        switch (count) {
            case 0:
                if (insertUser(user, db)) {
                    return true;
                }
                break;
            case 1:
                return updateUser(user, db);
        }

        return false;
    }

    private boolean insertUser(@NonNull User user, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        // insertOrThrow throws an SQLException on a constraint failure instead of returning -1,
        // and that exception leaves upsertUser uncaught.
        long id = db.insertOrThrow("account", null, toContentValues(user));
        return id != -1;
    }

    private boolean updateUser(@NonNull User user, SQLiteDatabase db) {
        // Matches on the key alone, so every column of that row is overwritten with the user's
        // current values.
        int row = db.update("account", toContentValues(user), "biz_account_id=?", new String[]{
                String.valueOf(user.getBizAcctId())
        });
        return row > 0;
    }

    /**
     * Reads every row in table order and looks each column up by name.
     */
    @WorkerThread
    public List<User> queryUsers() {
        SQLiteDatabase db = getReadableDatabase();
        List<User> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("account",
                    null, null, null,
                    null,
                    null,
                    null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int bizAccountId = cursor.getInt(cursor.getColumnIndex("biz_account_id"));
                int partType = cursor.getInt(cursor.getColumnIndex("part_type"));
                String partKey = cursor.getString(cursor.getColumnIndex("part_key"));
                String login = cursor.getString(cursor.getColumnIndex("login"));
                int isWeakPassword = cursor.getInt(cursor.getColumnIndex("is_weak_password"));
                String accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
                String refreshToken = cursor.getString(cursor.getColumnIndex("refresh_token"));
                int expireIn = cursor.getInt(cursor.getColumnIndex("expire_in"));
                int refreshIn = cursor.getInt(cursor.getColumnIndex("refresh_in"));
                User user = new User(bizAccountId,
                        partType,
                        partKey,
                        login,
                        isWeakPassword,
                        accessToken,
                        refreshToken,
                        expireIn,
                        refreshIn);
                users.add(user);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * Returns true when the table ends up empty.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("account",
                    null, null, null,
                    null,
                    null,
                    null);
            int count = cursor.getCount();
            // Returns early because deleting from an empty table affects 0 rows, which the check
            // at the end would report as false.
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
        // Also reached when the count query throws.
        int rows = db.delete("account", null, null);
        return rows > 0;
    }

    /**
     * Returns the number of rows with this key, which is 0 or 1 under the primary key. Returns 0
     * if the query throws.
     */
    private int countByBizAccountId(int bizAcctId, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("account", null, "biz_account_id=?", new String[]{
                            String.valueOf(bizAcctId)},
                    null, null, null);
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Puts all nine columns, the key included, so the same values serve for both insert and
     * update.
     */
    private ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("biz_account_id", user.getBizAcctId());
        values.put("part_type", user.getPartType());
        values.put("part_key", user.getPartKey());
        values.put("login", user.getLogin());
        values.put("is_weak_password", user.getIsWeakPassword());
        values.put("access_token", user.getAccessToken());
        values.put("refresh_token", user.getRefreshToken());
        values.put("expire_in", user.getExpireIn());
        values.put("refresh_in", user.getRefreshIn());
        return values;
    }
}
