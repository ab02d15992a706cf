/*
 * Distinct DBException subtype whose constructor passes its wrapped exception to DBException.
 */
package com.sankuai.xm.base.db;

public class DBCorruptException extends DBException{
    static {
        com.meituan.android.paladin.b.a("5f75fea84efa6ad344e06203f2f97a72");
    }

    public DBCorruptException(Exception e) {
        super(e);
    }
}
