/*
 * Stores one read-sync item in the sync-read table, and does nothing when the item or the table is
 * null.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.data.PubSyncReadItem;
import com.sankuai.xm.pub.db.DBService;

/**
 * 新增已读同步任务
 */
public class DBAddSyncReadTask implements Runnable {
    private PubSyncReadItem mItem = null;

    /**
     * 构造
     *
     * @param item 同步信息
     */
    public DBAddSyncReadTask(PubSyncReadItem item) {
        mItem = item;
    }

    @Override
    public void run() {
        // Writes without comparing against any stored item for the same chat, unlike
        // DBHandleSyncReadTask.
        if (mItem != null && DBService.getInstance().getPubSyncReadTable() != null) {
            DBService.getInstance().getPubSyncReadTable().addSyncItem(mItem);
        }

    }
}
