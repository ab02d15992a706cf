/*
 * Defines result codes for add operations as the distinct bit values 0x1 and 0x2.
 */
package com.sankuai.xm.pub.db;

public class DBConst {
    public static final int ADD_SUCCESS = 0x1;
    public static final int ADD_FAILED = 0x2;
}
