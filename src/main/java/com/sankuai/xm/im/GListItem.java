package com.sankuai.xm.im;

/**
 * A group in the signed-in user's group list (the glist table): the group, its type, when the user
 * joined it, and its name.
 */
public class GListItem {
    public long gid = 0;
    public short type = 0;
    public long jts = 0;
    public String name = "";

    @Override
    public String toString() {
        return "GListItem{gid=" + gid + ", type=" + type + ", jts=" + jts + ", name='" + name + "'}";
    }
}
