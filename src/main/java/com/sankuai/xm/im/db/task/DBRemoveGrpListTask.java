package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.db.DBService;

public class DBRemoveGrpListTask implements Runnable {
    private IMMgr mIMMgr = null;
    private long mGid = 0;
    
    public DBRemoveGrpListTask(IMMgr imMgr, long gid) {
        mIMMgr = imMgr;
        mGid = gid;
    }
    
    @Override
    public void run() {
        DBService.GListTable table = DBService.getInstance().getGListTable();
        if (table != null) {
            table.deleteGListItem(mGid);
        }
        
        // Reports 0 whether or not the table was open, and gid 0 is not checked.
        mIMMgr.notifyRemoveGrpListRes(0, mGid);
    }

}
