package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.db.DBService;

import java.util.ArrayList;

public class DBReplaceGMembersTask implements Runnable {
	private long mGid = 0;
	private ArrayList<GMemberInfo> mMembers = null;
	
	public DBReplaceGMembersTask(long gid, ArrayList<GMemberInfo> members) {
		mGid = gid;
		// Copies the caller's list so later changes to it do not affect the queued write; a null
		// list throws here.
		mMembers = new ArrayList<GMemberInfo>();
		mMembers.addAll(members);
	}
	
	@Override
    public void run() {
		if (mGid != 0 && mMembers != null && !mMembers.isEmpty()) {
			DBService.getInstance().getGMemberTable().replaceMembers(mGid, mMembers);
		}
    }

}
