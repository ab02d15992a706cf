/*
 * Clears group history before the given message through the group message table's
 * clearGrpMsgsBefore, and does nothing for a null message or a missing table.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;

/**
 * 清除消息时间之前的群历史线程任务
 */
public class DBClearGrpMsgsByTimeTask implements Runnable {

    private MsgInfo mMsg = null;

    public DBClearGrpMsgsByTimeTask(MsgInfo info) {
        mMsg = info;
    }

    @Override
    public void run() {
        if (mMsg != null) {
            DBService.GrpMsgTable table = DBService.getInstance().getGrpMsgTable();

            if (table != null) {
                // The whole MsgInfo is passed, so the table decides which of its fields mark the
                // cut-off.
                table.clearGrpMsgsBefore(mMsg);
            }
        }
    }

}
