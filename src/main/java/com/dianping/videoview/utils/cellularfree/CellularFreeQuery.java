/*
 * Contract for an asynchronous free-usage query keyed by local IP; its flag, masked with
 * FLAG_MASK, means free, not free or a result to discard.
 */
package com.dianping.videoview.utils.cellularfree;

public interface CellularFreeQuery {
    static final int FLAG_SUCCESS = 0x0111;
    static final int FLAG_SUCCESS_FREE = 0x0101;
    static final int FLAG_SUCCESS_NOT_FREE = 0x0110;
    static final int FLAG_NOT_SUCCESS = 0x1000;
    static final int FLAG_MASK = 0x1111;


    void doQuery(String ip, QueryCallback queryCallback);

    interface QueryCallback {
        void queryFinish(int flag);
    }
}
