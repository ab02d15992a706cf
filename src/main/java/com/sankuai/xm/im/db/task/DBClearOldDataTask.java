package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.db.DBService;

/**
* @desc 清理旧的消息和群信息数据
*/
public class DBClearOldDataTask implements Runnable {
	public DBClearOldDataTask() {}
	
	@Override
    public void run() {
		if (DBService.getInstance().getMsgTable() != null) {
			DBService.getInstance().getMsgTable().clearOldMsgs();
		}	
		if (DBService.getInstance().getGrpMsgTable() != null) {
			DBService.getInstance().getGrpMsgTable().clearOldMsgs();
		}	
		DBService.GInfoTable ginfoTable = DBService.getInstance().getGInfoTable();
		// Group info is cleared only once the table holds more than 1000 rows; 1000 or fewer are
		// kept.
		if (ginfoTable != null && ginfoTable.getDataCount() > 1000) {
			ginfoTable.clearOldDatas();
		}
    }

}
