/*
 * Stores a batch of roster items into the roster table in one addRosters call, first setting flag
 * 4095 on each item. A null or empty list is a no-op, and nothing is written when the roster table
 * is unavailable.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

import java.util.ArrayList;

/**
 * 批量插入好友/好友禁言
 */
public class DBAddBuddyListTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private ArrayList<RosterItem> mBuddylist = null;

    public DBAddBuddyListTask(UInfoMgr mgr, ArrayList<RosterItem> list) {
        mUInfoMgr = mgr;
        mBuddylist = list;
    }

    @Override
    public void run() {
        if (mBuddylist == null || mBuddylist.isEmpty()) {
            return;
        }

        DBService.RosterTable table = DBService.getInstance().getRosterTable();
        if (table != null) {
            for (RosterItem item : mBuddylist) {
                // The flag is set on the caller's own objects, so the list passed in is changed as
                // well.
                item.flag = 4095;
            }
            table.addRosters(mBuddylist);
        }
    }
}
