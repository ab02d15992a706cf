/*
 * Saves one RosterItem into the local roster table and reports the outcome to UInfoMgr through
 * notifyUpdateRoster.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

/**
  * 更新联系人
  * 参数在构造时传入, 包括: RosterItem, UInfoMgr实例(用于回调通本地DB操作结果),操作结果通
 * 过UInfoMgr通知
 *
 */

public class DBUpdateRosterTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private RosterItem mRosterItem = null;

    public DBUpdateRosterTask(UInfoMgr uInfoMgr, RosterItem rosterItem) {
        this.mUInfoMgr = uInfoMgr;
        this.mRosterItem = rosterItem;
    }

    @Override
    public void run() {
        DBService.RosterTable rTable = null;
        // Code 1 is sent, with the null or unsaved item, when there is no item or no roster table.
        // Code 0 follows the call to addRosterItem.
        if (mRosterItem == null) {
            mUInfoMgr.notifyUpdateRoster(1, mRosterItem);
        } else {
            rTable = DBService.getInstance().getRosterTable();
            if (rTable == null) {
                mUInfoMgr.notifyUpdateRoster(1, mRosterItem);
            } else {
                rTable.addRosterItem(mRosterItem);
                mUInfoMgr.notifyUpdateRoster(0, mRosterItem);
            }
        }
    }
}
