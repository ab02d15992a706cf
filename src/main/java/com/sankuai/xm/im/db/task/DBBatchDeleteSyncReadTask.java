/*
 * Removes stored read-sync items for a list of chats, but only where the stored item is not newer
 * than the incoming one. Null entries are skipped. A null or empty list, or a missing sync-read
 * table, does nothing.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.data.IMSyncReadItem;
import com.sankuai.xm.im.db.DBService;

import java.util.ArrayList;

/**
 * 批量删除同步项
 *
 */
public class DBBatchDeleteSyncReadTask implements Runnable {

    private ArrayList<IMSyncReadItem> mItems = null;

    public DBBatchDeleteSyncReadTask(ArrayList<IMSyncReadItem> items) {
        mItems = items;
    }

    @Override
    public void run() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }

        if (DBService.getInstance().getSyncReadTable() == null) {
            return;
        }

        for (IMSyncReadItem item : mItems) {
            if (item != null) {
                IMSyncReadItem old = DBService.getInstance().getSyncReadTable().getSyncItem(item.chatId,
                        item.chatType, item.peerAppid);
                // Both stored stamps must be at most the incoming lstamp. Example: stored lstamp
                // 100 and rstamp 120 against incoming lstamp 110 keeps the item, because 120
                // exceeds 110. When no item is stored, nothing is removed.
                if (old != null && old.lstamp <= item.lstamp && old.rstamp <= item.lstamp) {
                    DBService.getInstance().getSyncReadTable().removeSyncItem(item.chatId, item.chatType, item.peerAppid);
                }
            }
        }

        // The constructor keeps the caller's list itself, so this clear empties the caller's list
        // as well.
        mItems.clear();
    }
}
