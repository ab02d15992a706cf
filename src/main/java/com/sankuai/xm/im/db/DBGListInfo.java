/*
 * Plain record of public fields gid, jts and type, each starting at zero.
 */
package com.sankuai.xm.im.db;

public class DBGListInfo {
    public long gid = 0;
    public long jts = 0;
    public int type = 0;
}
