/*
 * Stores byte payloads under string keys in one SQLite table, with a save time and an expiry value
 * for each row. The static get methods hand out one shared instance per directory, file name and
 * table, creating the table on first use. Every public operation reopens the database if it was
 * closed, so an instance stays usable after close. Rows are pruned only in close: rows with expiry
 * 0 are deleted, then the oldest rows by save time are dropped until the count fits maxCount.
 */
package com.dianping.efte.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.efte.EfteCore;
import com.dianping.efte.util.EfteLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 缓存类<br/>
 * 内置SQLite数据库实现持久化<br/>
 */
public class DSCache {

	// 本地缓存最大条数（Integer.MAX_VALUE代表不限制条数）
	private static final int MAX_COUNT = 2048;

	private SQLiteDatabase db;
	private File dbPath;
	private String tableName = "efte_core";
	private String dbName = "efte_core.db";
	private int maxCount = MAX_COUNT;

	/**
	 * Registry of open caches keyed by "<dir>/<fileName>/<table>"; it is an unsynchronized HashMap
	 * and is emptied by closeCache.
	 */
	private static Map<String, DSCache> mInstanceMap = new HashMap<String, DSCache>();

	/**
	 * create/open a cache, default maxCount is 2048
	 */
	public static DSCache get(Context context, String tableName) {
		return get(context.getCacheDir(), tableName);
	}

	/**
	 * create/open a cache, default maxCount is 2048
	 */
	public static DSCache get(File cacheDir, String tableName) {
		return get(cacheDir, "efte_core.db", tableName, MAX_COUNT);
	}

	/**
	 * create/open a cache
	 */
	public static DSCache get(File cacheDir, String tableName, int maxCount) {
		return get(cacheDir, "efte_core.db", tableName, maxCount);
	}

	/**
	 * create/open a cache, default maxCount is 2048
	 */
	public static DSCache get(File cacheDir, String fileName, String tableName) {
		return get(cacheDir, fileName, tableName, MAX_COUNT);
	}

	/**
	 * create/open a cache
	 */
	public static DSCache get(File cacheDir, String fileName, String tableName, int maxCount) {
		// The key uses fileName exactly as passed, so the same file and table always map to the
		// same instance only when callers spell the name the same way.
		String key = cacheDir.getAbsolutePath() + File.separator + fileName + File.separator + tableName;
		DSCache cache = mInstanceMap.get(key);
		if (cache == null) {
			cache = new DSCache(cacheDir, fileName, tableName, maxCount);
			mInstanceMap.put(key, cache);
		}
		return cache;
	}

	/**
	 * Close all caches in memory, The cache will reopen automatically access.
	 */
	public static void closeCache() {
		for (Iterator<String> it = mInstanceMap.keySet().iterator(); it.hasNext();) {
			DSCache cache = mInstanceMap.get(it.next());
			// Closing also prunes each table through close; the instances are then dropped, so the
			// next get builds a new one.
			cache.close();
		}
		mInstanceMap.clear();
	}

	private DSCache(File cacheDir, String fileName, String tableName, int maxCount) {
		// A ".db" suffix is added when missing, e.g. "efte_core" and "efte_core.db" both open
		// efte_core.db.
		this.dbName = fileName.endsWith(".db") ? fileName : fileName + ".db";
		this.tableName = tableName;
		this.maxCount = maxCount;

		if (!cacheDir.exists() || !cacheDir.isDirectory()) {
			if (!cacheDir.mkdirs())
				throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
		}

		try {
			dbPath = new File(cacheDir, this.dbName);
			openOrCreateDatabase();
			StringBuffer sql = new StringBuffer();
			// K is the unique key, T1 holds the save time, T2 the expiry value and V the payload;
			// put, get and trim rely on these column positions and names.
			sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
			sql.append("K TEXT PRIMARY KEY, ");
			sql.append("T1 INT8, ");
			sql.append("T2 INT8, ");
			sql.append("V BLOB);");
			db.execSQL(sql.toString());
		} catch (Exception e) {
			// Directory, open and schema failures all surface as an unchecked exception, so a
			// failed instance is never returned or registered.
			throw new RuntimeException(e.getLocalizedMessage());
		}
	}

	private void openOrCreateDatabase() {
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
		}
	}

	/**
	 * 返回缓存的数据对象，不管是否过期
	 */
	public DSCacheData get(String key) {
		openOrCreateDatabase();
		DSCacheData cacheData = null;
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT T1,T2,V FROM ").append(tableName).append(" WHERE K=?");
			// String.valueOf turns a null key into the text "null", so a null key is looked up as
			// that string instead of failing the bind.
			cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(key) });
			if (cursor.moveToFirst()) {
				long saveTime = cursor.getLong(0);
				long expiredTime = cursor.getLong(1);
				byte[] data = cursor.getBlob(2);
				cacheData = new DSCacheData(data, saveTime, expiredTime);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cacheData;
	}

	/**
	 * 缓存数据
	 * 
	 * @param key
	 *            缓存KEY
	 * @param value
	 *            实际数据
	 * @param saveTime
	 *            缓存开始的时间
	 * @param expiredTime
	 *            缓存的超时时间
	 */
	public boolean put(String key, byte[] value, long saveTime, long expiredTime) {
		boolean result = false;

		if (TextUtils.isEmpty(key)) {
			// nothing is cached for an empty key
		} else if (value == null || value.length == 0) {
			// nothing is cached for empty data
		} else {
			openOrCreateDatabase();

			// The row is looked up first because the key column is a primary key: a plain insert
			// on an existing key would fail, so existing keys are updated in place.
			if (get(key) == null) {
				// 添加
				result = insert(key, value, saveTime, expiredTime);
			} else {
				// executeUpdateDelete exists only from API 11, so older systems fall back to the
				// ContentValues update.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					result = sdk11Update(key, value, saveTime, expiredTime);
				} else {
					result = update(key, value, saveTime, expiredTime);
				}
			}
		}

		return result;
	}

	private boolean insert(String key, byte[] value, long saveTime, long expiredTime) {
		boolean result = false;

		SQLiteStatement statement = null;
		try {
			StringBuilder builder = new StringBuilder(128);
			builder.append("INSERT INTO ");
			builder.append(tableName).append(" ('K','T1','T2','V')");
			builder.append(" VALUES (?,?,?,?)");

			statement = db.compileStatement(builder.toString());
			statement.bindString(1, key);
			statement.bindLong(2, saveTime);
			statement.bindLong(3, expiredTime);
			statement.bindBlob(4, value);

			// executeInsert returns the new row id, or -1 on failure, so only a real row id counts
			// as success.
			result = statement.executeInsert() > 0;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		return result;
	}

	private boolean update(String key, byte[] value, long saveTime, long expiredTime) {
		ContentValues values = new ContentValues();
		values.put("T1", saveTime);
		values.put("T2", expiredTime);
		values.put("V", value);

		return db.update(tableName, values, "K=?", new String[] { key }) > 0;
	}

	/**
	 * 系统SDK>=11时，使用此方法更新数据库
	 */
	@SuppressLint("NewApi")
	private boolean sdk11Update(String key, byte[] value, long saveTime, long expiredTime) {
		boolean result = false;

		SQLiteStatement statement = null;
		try {
			StringBuilder builder = new StringBuilder(128);
			builder.append("UPDATE ").append(tableName);
			builder.append(" SET T1=?,T2=?,V=? WHERE K=?");

			statement = db.compileStatement(builder.toString());
			statement.bindLong(1, saveTime);
			statement.bindLong(2, expiredTime);
			statement.bindBlob(3, value);
			statement.bindString(4, key);

			result = statement.executeUpdateDelete() > 0;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		return result;
	}

	/**
	 * 缓存数据
	 * 
	 * @param key
	 *            缓存KEY
	 * @param value
	 *            字符串数据
	 * @param saveTime
	 *            缓存开始的时间
	 * @param expiredTime
	 *            缓存的超时时间
	 */
	public boolean put(String key, String value, long saveTime, long expiredTime) {
		boolean result = false;
		if (TextUtils.isEmpty(value)) {
			// nothing is cached for empty data
		} else {
			try {
				// Strings are stored as bytes in the charset EfteCore reports; an unsupported
				// charset is logged and the put returns false without writing.
				byte[] bytes = value.getBytes(EfteCore.getInstance().charsetName());
				result = put(key, bytes, saveTime, expiredTime);
			} catch (UnsupportedEncodingException e) {
				EfteLog.e(e.getLocalizedMessage());
			}
		}
		return result;
	}

	// 删除最早的记录，使条数不超过maxCount
	private void trim() {
		if (maxCount != Integer.MAX_VALUE) {
			openOrCreateDatabase();
			// Pruning runs only when the cache has a limit; Integer.MAX_VALUE means no limit.
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
			try {
				int count = 0;
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				int trashCount = count - maxCount;
				if (trashCount > 0) {
					long maxTime = 0;
					cursor.close();
					// The save time at offset trashCount in ascending order becomes the cutoff,
					// and every row older than it is deleted; e.g. 2050 rows with maxCount 2048
					// give trashCount 2, so the third-oldest time is the cutoff and the two oldest
					// rows go. Rows sharing the cutoff time are kept, so fewer rows may be
					// removed.
					cursor = db.rawQuery("SELECT T1 FROM " + tableName + " ORDER BY T1 ASC LIMIT 1 OFFSET "
							+ (trashCount), null);
					if (cursor.moveToFirst()) {
						maxTime = cursor.getLong(0);
					}
					// A cutoff of 0, or no row found, skips the delete.
					if (maxTime != 0) {
						db.delete(tableName, "T1 < " + maxTime, null);
					}
				}
			} catch (Exception e) {
				EfteLog.e(e.getLocalizedMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 删除缓存
	 * 
	 * @param key
	 *            KEY
	 */
	public boolean delete(String key) {
		boolean result = false;

		if (TextUtils.isEmpty(key)) {
			// nothing to delete for an empty key
		} else {
			openOrCreateDatabase();
			result = db.delete(tableName, "K=?", new String[] { key }) > 0;
		}

		return result;
	}

	private int deleteTemp() {
		openOrCreateDatabase();
		// Rows stored with an expiry value of 0 are removed here, so they last only until the
		// cache is next closed.
		return db.delete(tableName, "T2=?", new String[] { "0" });
	}

	/**
	 * 清空缓存
	 */
	public void clear() {
		openOrCreateDatabase();
		db.delete(tableName, null, null);
	}

	/**
	 * 内存管理，通知缓存关闭
	 */
	public void close() {
		// The handle is reopened first so deleteTemp and trim can run even if the database was
		// already closed; the order prunes temporary rows before counting rows for trim.
		openOrCreateDatabase();
		deleteTemp();
		trim();
		db.close();
	}
}
