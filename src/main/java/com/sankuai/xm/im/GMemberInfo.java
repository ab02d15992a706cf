package com.sankuai.xm.im;

/**
 * A member of a group (the gmember table): who, when they joined, their role ("owner", "admin",
 * "participant") and the server's extra fields as JSON.
 */
public class GMemberInfo {
    public long gid = 0;
    public long uid = 0;
    public long jts = 0;
    public String role = "";
    public String jsonExt = "";

    @Override
    public String toString() {
        return "GMemberInfo{gid=" + gid + ", uid=" + uid + ", jts=" + jts + ", role='" + role + "'}";
    }
}
