/*
 * Deletes a single-chat or group message by its uuid. deleteMessage finds the message in the
 * matching local table and reports success at once when it is absent. When the message has no
 * server id, it deletes it only locally; otherwise it posts a server delete task on AsyncExecutor.
 * onDeleteMsgRes turns a zero result into a database delete task on ProtoWorker and passes a
 * non-zero result to the SDK listener.
 */
package com.sankuai.xm.im.helper;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBDeleteGrpMsgTask;
import com.sankuai.xm.im.db.task.DBDeleteMsgTask;
import com.sankuai.xm.im.http.task.DeleteMsgTask;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

public class DeleteMsgHelper {
    private IMMgr mIMMgr = null;

    public DeleteMsgHelper(IMMgr mgr) {
        mIMMgr = mgr;
    }

    /**
     * category 1 selects the single-chat table; any other value selects the group table, and the
     * same split picks the listener callback below.
     */
    public void deleteMessage(String msgUuid, int category) {
        MsgInfo msg = null;
        // 数据查找
        if (category == 1) {
            msg = DBService.getInstance().getMsgTable().getMsg(msgUuid);
        } else {
            msg = DBService.getInstance().getGrpMsgTable().getGrpMsg(msgUuid);
        }

        // A message that is not stored locally is reported to the listener as deleted, with result
        // 0 and no server call.
        if (msg == null) {
            if (category == 1) {
                mIMMgr.getSDK().getListener().onDeleteMessageRes(0, msgUuid);
            } else {
                mIMMgr.getSDK().getListener().onDeleteGroupMessageRes(0, msgUuid);
            }

        } else {
            // A msgId of zero or below means the message never got a server id, so nothing is
            // deleted remotely and the local row is removed through onDeleteMsgRes(0, ...).
            if (msg.msgId <= 0) {
                onDeleteMsgRes(0, msgUuid, category);
            } else {
                // The request carries the logged-in user's uid, app id and cookie, with the device
                // type fixed at 1, plus the category and uuid.
                short appid = LoginMyInfo.getInstance().getAppId();
                short deviceType = 1;
                long fromUid = LoginMyInfo.getInstance().getUid();
                String cookie = LoginMyInfo.getInstance().getCookie();
                DeleteMsgTask task = new DeleteMsgTask(mIMMgr, fromUid, appid, deviceType, msg.msgId, cookie, category, msgUuid);
                AsyncExecutor.getInstance().post(task);
            }
        }

    }

    /**
     * Here category 2 selects the group path and every other value the single-chat path. On
     * success this method only posts the database delete task and makes no listener call.
     */
    public void onDeleteMsgRes(int res, String msgUuid, int category) {
        if (res == 0) {
            if (category == 2) {
                DBDeleteGrpMsgTask task = new DBDeleteGrpMsgTask(mIMMgr, msgUuid);
                ProtoWorker.getInstance().post(task);
            } else {
                DBDeleteMsgTask task = new DBDeleteMsgTask(mIMMgr,msgUuid);
                ProtoWorker.getInstance().post(task);
            }
        } else {
            if (category == 2) {
                mIMMgr.getSDK().getListener().onDeleteGroupMessageRes(res,msgUuid);
            } else {
                mIMMgr.getSDK().getListener().onDeleteMessageRes(res,msgUuid);
            }

        }
    }
}
