package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

public class DBDeleteGrpListTask implements Runnable {
	
	public DBDeleteGrpListTask() {
	}
	
	@Override
    public void run() {
		// Clears the whole stored group list, not a single group.
		if (DBService.getInstance().getGListTable() != null) {
			DBService.getInstance().getGListTable().clearGList();
		}
    }

}
