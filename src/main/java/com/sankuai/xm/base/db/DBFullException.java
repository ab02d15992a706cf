/*
 * Distinct DBException subtype whose constructor passes its wrapped exception to DBException.
 */
package com.sankuai.xm.base.db;

public class DBFullException extends DBException{
    static {
        com.meituan.android.paladin.b.a("eb0b7117797cba20083abcb7e3624cd0");
    }

    public DBFullException(Exception e) {
        super(e);
    }
}
