/*
 * Deletes stored read-sync items, matched by chatId, peerUid and chatType, but only where the
 * stored item is not newer than the given one. Afterwards it empties the given list.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.data.PubSyncReadItem;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;

/**
 * 批量删除已读同步信息任务
 */
public class DBBatchDeleteSyncReadTask implements Runnable {
    private ArrayList<PubSyncReadItem> mItems = null;

    /**
     * 构造
     *
     * @param items 已读同步信息
     */
    public DBBatchDeleteSyncReadTask(ArrayList<PubSyncReadItem> items) {
        mItems = items;
    }

    @Override
    public void run() {
        if (mItems != null && !mItems.isEmpty() && DBService.getInstance().getPubSyncReadTable() != null) {
            for (PubSyncReadItem item : mItems) {
                if (item != null) {
                    PubSyncReadItem old = DBService.getInstance().getPubSyncReadTable().
                            getSyncItem(item.chatId, item.peerUid, item.chatType);
                    // A stored item is kept when it is absent or when its lstamp or rstamp is
                    // greater than the given lstamp. For example, a stored rstamp of 200 against a
                    // given lstamp of 150 skips the removal.
                    if (old == null || old.lstamp > item.lstamp || old.rstamp > item.lstamp) {
                        PubLog.log("DBBatchDeleteSyncReadTask.run,");
                        continue;
                    }
                  DBService.getInstance().getPubSyncReadTable().removeSyncItem(item.chatId, item.peerUid, item.chatType);
                }
            }

            // mItems is the very list the caller passed in, so the caller sees it emptied.
            mItems.clear();
        }

    }
}
