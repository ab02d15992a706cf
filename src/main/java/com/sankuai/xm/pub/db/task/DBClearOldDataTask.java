/*
 * Clears old messages on every run, and prunes the public-account info table only when it holds
 * more than 1000 rows.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.db.DBService;

/**
 * 清理公共号的旧消息和旧的公共号信息数据的任务
 */
public class DBClearOldDataTask implements Runnable {

    @Override
    public void run() {
        // 清理消息数据
        DBService.getInstance().getMsgTable().clearOldMsgs();

        // 公共号信息超过1000条时清理
        DBService.PubInfoTable table = DBService.getInstance().getPubInfoTable();
        // At exactly 1000 rows nothing is pruned.
        if (table != null && table.getDataCount() > 1000) {
            table.clearOldDatas();
        }
    }

}
