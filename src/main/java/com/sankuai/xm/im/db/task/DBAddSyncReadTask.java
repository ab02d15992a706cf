/*
 * Stores one read-sync item in the SDK's sync-read table when run, doing nothing if the item or
 * the table is absent.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.data.IMSyncReadItem;
import com.sankuai.xm.im.db.DBService;

/**
 * 新增已读同步任务
 */
public class DBAddSyncReadTask implements Runnable {
    private IMSyncReadItem mItem = null;

    /**
     * 构造
     *
     * @param item 同步信息
     */
    public DBAddSyncReadTask(IMSyncReadItem item) {
        mItem = item;
    }

    @Override
    public void run() {
        // A null table is skipped rather than throwing, so the item is then dropped.
        if (mItem != null && DBService.getInstance().getSyncReadTable() != null) {
            DBService.getInstance().getSyncReadTable().addSyncItem(mItem);
        }

    }
}
