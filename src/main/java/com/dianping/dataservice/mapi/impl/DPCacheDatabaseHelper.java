/*
 * Defines the SQLite cache database mapi.db with three tables, c0, c1 and c2, built with the
 * inherited createTable.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.dataservice.cache.impl.CacheDatabaseHelper;
import com.meituan.android.paladin.b;

public class DPCacheDatabaseHelper extends CacheDatabaseHelper {

	private static final String DATABASE_NAME = "mapi.db";
	/**
	 * Raising this number triggers onUpgrade, which drops all three tables and recreates them
	 * empty, discarding every cached entry.
	 */
	private static final int DATABASE_VERSION = 5;

	static {
		b.a("212a817f3e64f4e462431ac815675582");
	}
	
	public DPCacheDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, "c0");
		createTable(db, "c1");
		createTable(db, "c2");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTable(db, "c0");
		dropTable(db, "c1");
		dropTable(db, "c2");
		onCreate(db);
	}

}
