package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.util.IMLog;

public class DBCreateTask implements Runnable {
	private long mUid = 0;
	private short mAppid = 0;
	
	public DBCreateTask(long uid, short appid) {
		mUid = uid;
		mAppid = appid;
	}
	
	@Override
    public void run() {
		// Only writes a log line with the uid; no table is touched.
		IMLog.log("DBCreateTask.run, uid=" + mUid );
	}

}
