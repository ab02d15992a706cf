/*
 * Cache of per-IMSI free verdicts: writes stay in memory until store() saves them, and checkFree
 * answers through a callback.
 */
package com.dianping.videoview.utils.cellularfree;

public interface ICellularFreeStore {
    /**
     * 存储imsi是否全免流的信息，并不做存储实时化
     */
    void putImsi(String imsi, boolean isFree);

    /**
     * 将缓存的数据存储到本地
     */
    void store();

    /**
     * 以缓存为准还原内存
     */
    void reStore();

    /**
     * 清理所有缓存数据
     */
    void clearCache();

    /**
     * 查询该imsi是否全免
     */
    void checkFree(String imsi, CheckFreeCallBack checkFreeCallBack);
}
