/*
 * Plain record of public fields gid, uid and jts, starting at zero, plus role, which starts empty.
 */
package com.sankuai.xm.im.db;

public class DBGMemberInfo {
    public long gid = 0;
    public long uid = 0;
    public long jts = 0;
    public String role = "";
}
