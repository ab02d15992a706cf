/*
 * Simple value pairing a cid with a name, built through create. equals and hashCode use only cid,
 * so corporations with the same cid but different names are equal and hash alike.
 */
package com.sankuai.xm.im.corp;

/**
 * 企业BEAN
 */
public class Corporation {

    private int cid;
    private String name;

    static {
        com.meituan.android.paladin.b.a("e3bdda551e8cd12ebfad303eb5fb75d6");
    }

    /**
     * The name is stored as given, with no null check.
     */
    public static Corporation create(int cid, String name) {
        Corporation corp = new Corporation();
        corp.cid = cid;
        corp.name = name;
        return corp;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Corporation corporation = (Corporation) o;
        return cid == corporation.cid;
    }

    @Override
    public int hashCode() {
        return cid;
    }
}
