/*
 * Holds a single static corp id for the whole process, starting at -1 until setCurrentCorpId
 * replaces it, with no synchronization.
 */
package com.sankuai.xm.im.corp;

/**
 * 企业ID存储仓
 */
public class CorpIdStore {

    private static int currentCorpId = -1;

    static {
        com.meituan.android.paladin.b.a("7eaf3a2b97c07643289406c8de94042a");
    }

    public static int getCurrentCorpId() {
        return currentCorpId;
    }

    public static void setCurrentCorpId(int corpId) {
        currentCorpId = corpId;
    }

}
