/*
 * Deletes a single message on the server over HTTP and hands the result to IMMgr's delete-message
 * helper. run posts a JSON body holding the user id, appid, a fixed svid and the numeric message
 * id, with the same auth headers as the other tasks here. The helper is told about the message by
 * its uuid and category, not the server id. It gets the server's rescode when a body arrives, or 1
 * when the body is null or anything throws.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * 删除消息任务
 */
public class DeleteMsgTask implements Runnable {
    /**
     * msgManager
     */
    private IMMgr mImMgr = null;

    /**
     * 用户id
     */
    private long mUid = 0;

    /**
     * appid
     */
    private short mAppid = 0;

    /**
     * 设备类型
     */
    private int mDeviceType = 0;

    /**
     * 用户cookie
     */
    private String mCookie = null;

    /**
     * 需要删除的消息id
     */
    private long mMsgId = 0;

    /**
     * 会话类型
     */
    private int mCategory = 0;

    /**
     * 消息uuid
     */
    private String mMsgUuid = null;

    /**
     * 删除消息的参数
     *
     * @param mgr        imSDK
     * @param uid        操作用户id
     * @param appid      该用户对应的appid
     * @param deviceType 设备类型
     * @param msgId      需要删除的消息id
     * @param cookie     http鉴权使用
     * @param category   会话类型
     * @param msgUuid    消息uuid
     */
    public DeleteMsgTask(IMMgr mgr, long uid, short appid, int deviceType, long msgId, String cookie, int category,
                         String msgUuid) {
        // Only stores the arguments; nothing is sent until run.
        mImMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mMsgId = msgId;
        mDeviceType = deviceType;
        mCategory = category;
        mMsgUuid = msgUuid;
    }

    @Override
    public void run() {
        deleteMsgs();
    }

    /**
     * http删除消息
     */
    private void deleteMsgs() {
        // Endpoint code 9, built with the login SDK's test-environment flag.
        String url = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(), 9);
        try {
            // {"u":<uid>,"ai":<appid>,"svid":401,"id":<msgid>}
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("ai", mAppid);
            json.put("svid", 401);
            // Only the numeric id goes to the server; mMsgUuid is used only in the callbacks.
            json.put("id", mMsgId);
            IMLog.log("DeleteMsgTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);

            HttpRequest.keepAlive(true);

            String result = HttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", mDeviceType).send(json.toString()).body();
            if (result != null) {
                IMLog.log("DeleteMsgTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                // Both branches forward rescode unchanged, so 0 means success and any other value
                // is the server's own error code.
                if (rescode == 0) {
                    mImMgr.getDeleteMsgHelper().onDeleteMsgRes(0, mMsgUuid, mCategory);
                    return;
                } else {
                    mImMgr.getDeleteMsgHelper().onDeleteMsgRes(rescode, mMsgUuid, mCategory);
                    return;
                }
            }
        } catch (Exception e) {
            // Falls through to the code-1 callback. A local failure therefore reaches the helper
            // with the same value a server rescode of 1 would give.
            IMLog.error("DeleteMsgTask.run, e=" + e.getMessage());
        }
        // 其他错误处理
        mImMgr.getDeleteMsgHelper().onDeleteMsgRes(1, mMsgUuid, mCategory);
    }

}
