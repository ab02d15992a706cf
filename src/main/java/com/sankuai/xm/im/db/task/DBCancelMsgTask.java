/*
 * Replaces a stored message with its cancelled form, deletes the downloaded files it had, updates
 * the conversation list and notifies the UI. Category 1 uses the one-to-one message table; any
 * other category uses the group message table. When a MsgInfo is given, it becomes the stored
 * replacement and the old status is recorded in the manager's received-cancel list under the uuid.
 * When only a uuid is given, the stored message itself is rewritten into a local recall notice. In
 * both cases the stored message is read and its files removed before the replacement is written.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.IMMsgHelper;

public class DBCancelMsgTask implements Runnable {
    private IMMgr mgr;
    private String msgUuid;
    private int category;
    private MsgInfo msgInfo;

    public DBCancelMsgTask(IMMgr mgr, int category, String msgUuid) {
        this.mgr = mgr;
        this.msgUuid = msgUuid;
        this.category = category;
    }

    public DBCancelMsgTask(IMMgr mgr, MsgInfo info) {
        this.mgr = mgr;
        this.msgInfo = info;
        // info must be non-null; run takes both the category and the uuid from it.
        this.category = info.category;
        this.msgUuid = info.msgUuid;
    }

    @Override
    public void run() {
        MsgInfo info = msgInfo;
        MsgInfo old;
        if (category == 1) {
            old =  DBService.getInstance().getMsgTable().getMsg(msgUuid);
            // Runs on the stored copy before anything is rewritten. In the uuid-only case, msgtype
            // and content are overwritten below, and those fields are what select the files to
            // delete.
            deleteFileByMsgType(old); // 如果消息有关联的文件，则执行删除文件操作
            if (old != null && info != null) { // 保存
                // Only the MsgInfo case records the old status. For example, a stored message with
                // status s under uuid u puts the entry u → s.
                mgr.getRecvCancelMsgList().put(old.msgUuid, old.msgStatus);
            }

            // The uuid-only case rewrites the stored object to msgtype 12, msgStatus 15 and flag
            // 131082, with the fixed first-person recall text as content. If no stored message
            // exists, nothing is written or announced.
            if (info == null) {
                info = old;
                if (info != null) {
                    info.msgtype = 12;
                    info.content = "你撤回了一条消息";
                    info.msgStatus = 15;
                    info.flag = 131082;
                }
            }

            if (info != null) {
                // Loads the conversation into the table cache first if it is missing, as the add
                // tasks do.
                if (!DBService.getInstance().getMsgTable().hasCahce(info.slId, info.peerAppid)) {
                    DBService.getInstance().getMsgTable().loadMsgs(info.peerAppid, info.slId, 0);
                }
                DBService.getInstance().getMsgTable().addMsg(info);
            }
        } else {
            // The same steps against the group table, whose cache is keyed by slId alone.
            old = DBService.getInstance().getGrpMsgTable().getGrpMsg(msgUuid);
            deleteFileByMsgType(old); // 如果消息有关联的文件，则执行删除文件操作
            if (old != null && info != null) { // 保存
                mgr.getRecvCancelMsgList().put(old.msgUuid, old.msgStatus);
            }

            if (info == null) {
                info = old;
                if (info != null) {
                    info.msgtype = 12;
                    info.content = "你撤回了一条消息";
                    info.msgStatus = 15;
                    info.flag = 131082;
                }
            }

            if (info != null) {
                if (!DBService.getInstance().getGrpMsgTable().hasCahce(info.slId)) {
                    DBService.getInstance().getGrpMsgTable().loadGrpMsgs(info.slId, 0, 0);
                }
                DBService.getInstance().getGrpMsgTable().addGrpMsg(info);
            }
        }

        // Runs only when a message was written, and uses the same object that was stored.
        if (info != null) {
            mgr.updateChatlistForCancelMsg(info); // 更新会话列表
            mgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(info)); // 界面刷新
        }
    }

    /**
     * Deletes the downloaded files tied to a message, chosen by msgtype. Type 2 deletes one file
     * from content_reserve1, type 3 deletes two from content and content_reserve1, type 4 deletes
     * three from the three reserve fields, and type 8 deletes one from content_reserve3. Any other
     * type, or a null message, deletes nothing. Each path comes from the manager's getDownloadFile
     * for that field.
     */
    private void deleteFileByMsgType(MsgInfo info){
        if (info == null) return;
        switch (info.msgtype) {
            case 2:
                FileUtils.deleteFile(mgr.getDownloadFile(info.content_reserve1).getAbsolutePath());
                break;
            case 3:
                FileUtils.deleteFile(mgr.getDownloadFile(info.content).getAbsolutePath());
                FileUtils.deleteFile(mgr.getDownloadFile(info.content_reserve1).getAbsolutePath());
                break;
            case 4:
                FileUtils.deleteFile(mgr.getDownloadFile(info.content_reserve1).getAbsolutePath());
                FileUtils.deleteFile(mgr.getDownloadFile(info.content_reserve2).getAbsolutePath());
                FileUtils.deleteFile(mgr.getDownloadFile(info.content_reserve3).getAbsolutePath());
                break;
            case 8:
                FileUtils.deleteFile(mgr.getDownloadFile(info.content_reserve3).getAbsolutePath());
                break;
            default:
        }
    }
}
