package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

public class DBDeleteGMemberByGidTask implements Runnable {
	private long mGid = 0;
	
	public DBDeleteGMemberByGidTask(long gid) {
		mGid = gid;
	}
	
	@Override
    public void run() {
		// Gid 0 is ignored, as is a member table that is not open.
		if (mGid != 0) {
			if (DBService.getInstance().getGMemberTable() != null) {
				DBService.getInstance().getGMemberTable().delMembers(mGid);
			}
		}
    }

}
