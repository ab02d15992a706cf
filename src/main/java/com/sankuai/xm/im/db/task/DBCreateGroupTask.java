package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.db.DBService;

public class DBCreateGroupTask implements Runnable {
	private long mGid = 0;
	
	public DBCreateGroupTask(long gid) {
		mGid = gid;
	}
	
	@Override
    public void run() {
		// A gid of 0 is skipped.
		if (mGid != 0) {
			if (DBService.getInstance().getGListTable() != null) {
				GListItem item = new GListItem();
				item.gid = mGid;
				// Stamped with the current time in epoch milliseconds.
				item.jts = System.currentTimeMillis();
				DBService.getInstance().getGListTable().addGListItem(item);
			}
		}
    }

}
