package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

public class DBDeleteGrpPermitTask implements Runnable {
	private long mGid = 0;
	
	public DBDeleteGrpPermitTask(long gid) {
		mGid = gid;
	}
	
	@Override
    public void run() {
		// Gid 0 is ignored, as is a permit table that is not open.
		if (mGid != 0) {
			if (DBService.getInstance().getGPermitTable() != null) {
				DBService.getInstance().getGPermitTable().deleteGPermits(mGid);
			}
		}
    }

}
