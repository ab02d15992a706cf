/*
 * Holds database constants, here a three-value readiness state enum.
 */
package com.sankuai.xm.base.db;

public class DBConst {
    static {
        com.meituan.android.paladin.b.a("9b0ff96d48db72bbd56d235224ab535c");
    }

    public enum State {
        INIT,
        READY,
        NOT_READY,
    }
}
