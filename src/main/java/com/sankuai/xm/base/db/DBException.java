package com.sankuai.xm.base.db;

/**
 * A database failure, wrapping its cause; DBCorruptException and DBFullException tell the two
 * kinds the listeners act on.
 */
public class DBException extends RuntimeException {
    public DBException(Exception e) {
        super(e);
    }
}
