/*
 * Wraps a Context so that SQLiteOpenHelper places its database where there is room.
 * getDatabasePath first reuses an existing file in the internal database folder, then one in the
 * app's external files folder. For a new database, it picks internal storage if at least MAX_SIZE
 * megabytes are free there, otherwise external if that has enough, otherwise internal anyway. Both
 * openOrCreateDatabase overloads route through this choice, which is why DBHelper builds on this
 * wrapper.
 */
package com.meituan.android.common.holmes.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.meituan.android.paladin.PaladinResources;

import java.io.File;

public class DBContext extends ContextWrapper {
    Context context;
    /**
     * Free-space threshold in whole megabytes, compared with DBUtil's figures. At 20, a volume
     * with 19 MB free is passed over.
     */
    public static long MAX_SIZE;//以M为单位

    static {
        PaladinResources.register("dd95ed0f2549635a75b2da72424285fd");
        MAX_SIZE = 20L;
    }

    public DBContext(Context base) {
        super(base);
        this.context = base;
    }

    @Override
    public File getDatabasePath(String name) {
        // if default path exist, just return it
        File dbFile = super.getDatabasePath(name);
        if (dbFile.exists()) {
            return dbFile;
        }
        // external db path
        dbFile = getDatabaseExternalPath(name);
        if (dbFile.exists()) {
            return dbFile;
        }

        if (DBUtil.getInternalAvailableStorageSize() >= MAX_SIZE) {
            dbFile = super.getDatabasePath(name);
            return dbFile;
        } else if (DBUtil.getExternalAvailableStorageSize() >= MAX_SIZE) {
            dbFile = getDatabaseExternalPath(name);
            return dbFile;
        }
        dbFile = super.getDatabasePath(name);
        return dbFile;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    private File getDatabaseExternalPath(String name) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(context.getExternalFilesDir(null), name);
        } else {
            // Without mounted external storage this falls back to the internal path, so a path is
            // still returned.
            return super.getDatabasePath(name);
        }
    }
}
