package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

import java.util.ArrayList;

public class DBDeleteGrpMemberTask implements Runnable {
	private long mGid = 0;
	private ArrayList<Long> mUids = null;
	
	public DBDeleteGrpMemberTask(long gid, ArrayList<Long> uids) {
		mGid = gid;
		mUids = uids;
	}
	
	@Override
    public void run() {
		// Skips gid 0 and a null or empty uid list, so no call is made with nothing to delete.
		if (mGid != 0 && mUids != null && !mUids.isEmpty()) {
			if (DBService.getInstance().getGMemberTable() != null) {
				DBService.getInstance().getGMemberTable().delMembers(mGid, mUids);
			}
		}
    }

}
