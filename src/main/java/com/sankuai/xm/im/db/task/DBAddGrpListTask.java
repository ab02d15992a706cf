/*
 * Writes one group-list row for a group id, building an empty item when none is given; nothing is
 * written if the group list table is unavailable.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.db.DBService;

/**
 * 添加群列表线程任务
 *
 */
public class DBAddGrpListTask implements Runnable {

    private long mGid = 0;
    private GListItem mItem = null;

    public DBAddGrpListTask(long gid) {
        mGid = gid;
    }

    public DBAddGrpListTask(long gid, GListItem item) {
        mGid = gid;
        mItem = item;
    }

    @Override
    public void run() {
        if (mItem == null) {
            mItem = new GListItem();
        }

        // The constructor's gid and type 1 overwrite whatever the supplied item held, and the
        // caller's item is changed in place.
        mItem.gid = mGid;
        mItem.type = 1;

        DBService.GListTable table = DBService.getInstance().getGListTable();
        if (table != null) {
            table.addGListItem(mItem);
        }

    }

}
