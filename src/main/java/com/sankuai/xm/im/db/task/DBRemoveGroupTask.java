package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

public class DBRemoveGroupTask implements Runnable {
	private long mGid = 0;
	
	public DBRemoveGroupTask(long gid) {
		mGid = gid;
	}
	
	@Override
    public void run() {
		// Gid 0 is ignored; otherwise the group's list item is deleted.
		if (mGid != 0) {
			if (DBService.getInstance().getGListTable() != null) {
				DBService.getInstance().getGListTable().deleteGListItem(mGid);
			}
		}
    }

}
