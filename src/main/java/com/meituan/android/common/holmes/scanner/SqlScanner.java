/*
 * Runs a caller-supplied SQL query against an SQLite database, taken either from the app's private
 * databases directory or from a path under external storage, and returns at most 4000 rows, each a
 * map from column name to string value in column order. When Holmes supplies a handler through
 * getHolmesSql, the query is handed to it right after the argument checks. Every failure to find
 * or open the database is thrown as a RuntimeException. The method is synchronized, so calls run
 * one at a time.
 */
package com.meituan.android.common.holmes.scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SqlScanner {

    static {
        PaladinResources.register("ee89980143594a66458fa8a646a18b33");
    }


    //获取本地数据库信息  此方法比较耗时 不要在主线程调用
    public static synchronized List<Map<String, String>> getDBInfo(String dbName, String sql, String storageDir) {
        if (TextUtils.isEmpty(dbName)) {
            throw new RuntimeException("db name is null");
        }

        if (TextUtils.isEmpty(sql)) {
            throw new RuntimeException("db sql command is null");
        }

        if (Holmes.getContext() == null) {
            throw new RuntimeException("the context is null in SqlScanner");
        }

        // Delegation happens before any storage, permission or file checks, so those checks only
        // guard the built-in path.
        if (Holmes.getHolmesSql() != null) {
            return Holmes.getHolmesSql().getDBInfo(dbName, sql, storageDir);
        }

        List<Map<String, String>> result = new ArrayList<>();

        File dbFile = null;
        // Any storageDir other than "0", null included, means external storage, and dbName is then
        // a path relative to the external storage root.
        if (!TextUtils.equals("0", storageDir)) {//sd card
            if (!(Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
                throw new RuntimeException("the sd card is not mounted");
            }
            // Paths under the app's own Android/data folder need no READ_EXTERNAL_STORAGE grant;
            // any other path does. Example: for package "a.b", dbName
            // "Android/data/a.b/files/x.db" passes without the permission.
            if (!dbName.startsWith("Android/data/" + Holmes.getContext().getPackageName()) &&
                    (ContextCompat.checkSelfPermission(Holmes.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                throw new RuntimeException("the sd card permission is not granted");
            }
            dbFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dbName);
        } else {//data/data
            // "0" selects the app's private databases directory, where dbName is a plain database
            // name.
            dbFile = Holmes.getContext().getDatabasePath(dbName);
        }
        if (dbFile == null || !dbFile.exists()) {
            throw new RuntimeException(dbName + " is not exists.");
        }

        String path = dbFile.getPath();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // The database is opened read-only, so a statement that writes fails instead of
            // changing data.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY); //打开数据库(只读方式)
        } catch (Exception e) {
            // After the first failure, up to two more attempts follow at once with no delay, three
            // in total; the loop exits early as soon as one succeeds.
            int times = 0;
            while (times < 2) {
                try {
                    database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                } catch (Exception er) {

                }
                if (database != null) {
                    break;
                }
                times++;
            }
        }
        if (database == null) {
            throw new RuntimeException("the SQLiteDatabase is null");
        }

        try {
            cursor = database.rawQuery(sql, null);//execSQL()不是查询，是执行其他的操作
            // An empty result skips the loop and returns an empty list, not an error.
            if (cursor != null && cursor.getCount() > 0) {
                int columnCount = cursor.getColumnCount();

                int num = 0;
                // num caps the rows copied: with 5000 matching rows, 4000 maps are built and the
                // loop stops.
                while (cursor.moveToNext() && num < QUERY_RECORD_LIMIT) {
                    num++;
                    Map<String, String> map = new LinkedHashMap<>(); //每条数据库条目，Map存储一条
                    // BLOB columns are replaced by the text "blob data" and are not converted to
                    // strings; other types are read with getString.
                    for (int i = 0; i < columnCount; i++) {
                        //展示blob字段
                        String data = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "blob data" : cursor.getString(i);
                        map.put(cursor.getColumnName(i), data);
                    }
                    if (map.size() > 0) {
                        result.add(map);
                    }
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs even when the query throws; database cannot be null here because of the check
            // above.
            database.close();
        }

        return result;
    }


    /**
     * Upper bound on rows returned per query, which limits memory used by large tables.
     */
    private static final int QUERY_RECORD_LIMIT = 4000;

}
