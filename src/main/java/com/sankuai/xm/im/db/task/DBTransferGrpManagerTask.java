package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

public class DBTransferGrpManagerTask implements Runnable {
	private long mGid = 0;
	private long mModeratorUid = 0;
	private long mOldModeratorUid = 0;
	
	public DBTransferGrpManagerTask(long gid, long newModerator, long oldModerator) {
		mGid = gid;
		mModeratorUid = newModerator;
		mOldModeratorUid = oldModerator;
	}
	
	@Override
    public void run() {
		// All three ids must be nonzero. The new moderator is promoted before the old one is
		// demoted to participant.
		if (mGid != 0 && mModeratorUid != 0 && mOldModeratorUid != 0) {
			if (DBService.getInstance().getGMemberTable() != null) {
				DBService.getInstance().getGMemberTable().updateMemberRole(mGid, mModeratorUid, 
						"moderator");
				DBService.getInstance().getGMemberTable().updateMemberRole(mGid, mOldModeratorUid, 
						"participant");
			}
		}
    }

}
