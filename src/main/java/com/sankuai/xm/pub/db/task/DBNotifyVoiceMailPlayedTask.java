/*
 * Marks each message in a uuid list as clicked through the message table. It does nothing for a
 * null or empty list or when the message table is missing.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.db.DBService;

import java.util.ArrayList;

/**
 * 通知语音消息被点击的任务
 */
public class DBNotifyVoiceMailPlayedTask implements Runnable {
    private ArrayList<String> mMsgUuids = null;

    /**
     * 构造
     *
     * @param uuidList 消息uuid列表
     */
    public DBNotifyVoiceMailPlayedTask(ArrayList<String> uuidList) {
        mMsgUuids = uuidList;
    }

    @Override
    public void run() {
        if (mMsgUuids == null || mMsgUuids.isEmpty()) {
            return;
        }

        // One try wraps the whole loop, so an exception on one uuid is logged and the uuids after
        // it stay unmarked.
        try {
            if (DBService.getInstance().getMsgTable() != null) {
                for (String uuid : mMsgUuids) {
                    DBService.getInstance().getMsgTable().markSpecificMsgClicked(uuid);
                }
            }
        } catch (Exception e) {
            PubLog.error("DBNotifyVoiceMailPlayedTask.run, ex=" + e.getMessage());
        }
    }
}
