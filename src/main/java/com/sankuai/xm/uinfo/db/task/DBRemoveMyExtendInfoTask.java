/*
 * Stores the given extend info string as the current user's extend info in the user info table,
 * then reports removal of the key with code 0. A null manager does nothing. A null extend info
 * string skips the write but still notifies.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.db.DBService;

public class DBRemoveMyExtendInfoTask implements Runnable {
    private UInfoMgr mUInfoMgr;
    private String mExtendInfo;
    private String mKey;

    public DBRemoveMyExtendInfoTask(UInfoMgr mgr, String key, String extendInfo) {
        mUInfoMgr = mgr;
        mExtendInfo = extendInfo;
        mKey = key;
    }

    @Override
    public void run() {
        if (mUInfoMgr == null) {
            return;
        }
        if (mExtendInfo != null) {
            DBService.UInfoTable table = DBService.getInstance().getUInfoTable();
            if (table != null) {
                table.updateExtendInfo(mUInfoMgr.getMyUid(), mExtendInfo);
            }
        }
        mUInfoMgr.notifyRemoveMyExtendInfo(0, mKey);
    }
}
