package com.sankuai.xm.base.db;

/**
 * Hears a database error (a corrupt or full database, or another failure) so the SDK can act on it.
 */
public interface DBErrorListener {
    void onError(DBException dbException);
}
