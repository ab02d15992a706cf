/*
 * Changes one roster entry's status in the local database and reports it through UInfoMgr as a
 * blacklist add or removal.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;
import com.sankuai.xm.uinfo.util.UInfoLog;

/**
  * 更新联系人状态
  * 参数在构造时传入, 包括: uid, UInfoMgr实例(用于回调通本地DB操作结果),
 * 操作结果通过UInfoMgr通知
 *
 */
public class DBUpdateRosterStatusTask implements Runnable {
    private UInfoMgr mUInfoMgr = null;
    private long mUid;
    private RosterItem.RosterStatus mStatus;

    public DBUpdateRosterStatusTask(UInfoMgr uInfoMgr, long uid, RosterItem.RosterStatus status) {
        this.mUInfoMgr = uInfoMgr;
        this.mUid = uid;
        this.mStatus = status;
    }

    @Override
    public void run() {
        // The write needs a manager, a positive uid and a status. If the roster table is missing,
        // run returns before any notice.
        if (mUInfoMgr != null && mUid > 0 && mStatus != null) {
            DBService.RosterTable rTable = DBService.getInstance().getRosterTable();
            if (rTable == null) {
                return;
            }
            rTable.updateStatus(mUid, mStatus);
        }
        // Runs even when the guard above skipped the write. DELETED is reported as a removal from
        // the blacklist and BLACKLIST as an add. Any other status is only logged.
        if(mStatus == RosterItem.RosterStatus.DELETED){
            mUInfoMgr.notifyRemoveFromBlackList(0,mUid);
        }else if(mStatus == RosterItem.RosterStatus.BLACKLIST){
            mUInfoMgr.notifyAddToBlackList(0,mUid);
        } else {
            UInfoLog.error("DBUpdateRosterStatusTask status just support delete and blacklist");
        }
    }
}
