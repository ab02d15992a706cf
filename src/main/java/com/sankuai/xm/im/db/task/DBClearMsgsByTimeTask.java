package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;

/** 
 * @desc 清空会话之前消息 
 */
public class DBClearMsgsByTimeTask implements Runnable {
	private MsgInfo mMsg = null;
	
	public DBClearMsgsByTimeTask(MsgInfo msg) { mMsg = msg; }
	
	@Override
    public void run() {
		// Does nothing when no message was given or the message table is not open.
		if (mMsg != null) {
			DBService.MsgTable table = DBService.getInstance().getMsgTable();
			if (table != null) {
				table.clearMsgsBefore(mMsg);
			}
		}
    }

}
