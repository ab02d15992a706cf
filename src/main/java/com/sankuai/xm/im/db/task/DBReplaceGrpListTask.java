package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.db.DBService;

import java.util.ArrayList;

public class DBReplaceGrpListTask implements Runnable {
	private ArrayList<GListItem> mGList = null;
	
	public DBReplaceGrpListTask(ArrayList<GListItem> gList) {
		mGList = gList;
	}
	
	@Override
    public void run() {
		// A null or empty list is skipped, so it never clears the stored group list.
		if (mGList != null && !mGList.isEmpty()) {
			if (DBService.getInstance().getGListTable() != null) {
				DBService.getInstance().getGListTable().replaceGList(mGList);
			}
		}
    }

}
