package com.sankuai.xm.base.db;

/**
 * Builds and migrates a database's tables when it is created or its version changes.
 */
public interface DBCallback {
    void onCreate(DBConnection connection);

    void onUpgrade(DBConnection connection, int oldVersion, int newVersion);

    void onDowngrade(DBConnection connection, int oldVersion, int newVersion);
}
