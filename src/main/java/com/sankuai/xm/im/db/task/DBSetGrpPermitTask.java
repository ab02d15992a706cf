package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

import java.util.HashMap;

public class DBSetGrpPermitTask implements Runnable {
	private long mGid = 0;
	private HashMap<String, Boolean> mPermits = null;
	
	public DBSetGrpPermitTask(long gid, HashMap<String, Boolean> permits) {
		mGid = gid;
		mPermits = permits;
	}
	
	@Override
    public void run() {
		// Skips gid 0 and null or empty permit maps; a permit table that is not open is also
		// skipped.
		if (mGid != 0 && mPermits != null && !mPermits.isEmpty()) {
			if (DBService.getInstance().getGPermitTable() != null) {
				DBService.getInstance().getGPermitTable().setGPermits(mGid, mPermits);
			}
		}
    }

}
