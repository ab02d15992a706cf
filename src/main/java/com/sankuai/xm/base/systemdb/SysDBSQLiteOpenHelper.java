/*
 * Connects the SQLiteOpenHelper lifecycle to a DBCallback. When the framework calls onCreate,
 * onUpgrade or onDowngrade, the given SQLiteDatabase is wrapped in a new SysDBDatabase and handed
 * to the callback. The error handler is passed straight to the framework, and the cursor factory
 * is null.
 */
package com.sankuai.xm.base.systemdb;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.db.DBCallback;

/**
 * SQLiteOpenHelper 的实现
 *
 */
public class SysDBSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * 数据库回调
     */
    private DBCallback callback;

    //默认数据库前缀
    private String prefix = "";

    static {
        b.a("2930329456d6df0ecec9fdc62ea1f25f");
    }

    public SysDBSQLiteOpenHelper(String filePrefix,Context context, String name, int version, DBCallback callback, DatabaseErrorHandler errorHandler) {
        super(context, name, null, version, errorHandler);
        this.callback = callback;
        // A null or empty filePrefix leaves prefix as the empty string.
        if(!TextUtils.isEmpty(filePrefix)){
            prefix = filePrefix;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (callback != null) {
            // Each callback gets its own wrapper. The wrapper is not closed here, because the
            // framework still holds and manages db after the callback returns.
            SysDBDatabase conn = new SysDBDatabase();
            conn.setDatabase(db);
            callback.onCreate(conn);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (callback != null) {
            SysDBDatabase conn = new SysDBDatabase();
            conn.setDatabase(db);
            callback.onUpgrade(conn, oldVersion, newVersion);
        }
    }

    /**
     * Overriding replaces the framework default, which throws on downgrade. With a null callback,
     * a downgrade therefore goes ahead with no schema change.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (callback != null) {
            SysDBDatabase conn = new SysDBDatabase();
            conn.setDatabase(db);
            callback.onDowngrade(conn, oldVersion, newVersion);
        }
    }
}
