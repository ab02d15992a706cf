/*
 * A Runnable that asks the server to remove one chat between the user and a peer, then reports
 * through PubMgr.notifyDelChatRes. The request body is a one-element "chats" array built by
 * createJsonArray, and the same header scheme identifies the user. Any rescode parsed from the
 * reply is passed on unchanged, including non-zero ones. The code 1 is reported only when the body
 * is null or an exception is caught.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteChatTask implements Runnable
{
    private PubMgr pubMgr = null;
    private long mUid = 0;
    private short mAppid = 0;
    private int mDeviceType = 0;
    private String mCookie = null;
    /**
     * Holds the chatId constructor argument. It is sent as "chatId" and echoed back in the result
     * notification.
     */
    private long mPubUid;
    private long mPeerUid;

    public DeleteChatTask(PubMgr mgr, long uid, short appid, int deviceType, long chatId, long peerUid, String cookie) {
        pubMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mPubUid = chatId;
        mDeviceType = deviceType;
        mPeerUid = peerUid;
    }

    @Override
    public void run() {
        deleteChat();
    }

    private void deleteChat() {
        // getUrl runs before the try block, so anything it throws leaves run without a
        // notifyDelChatRes call.
        String  url = HttpConst.getUrl(pubMgr.getSDK().getLoginSDK().getUseTestEnv(), HttpConst.TYPE_URL_DEL_CHAT);

        try {
            JSONObject json = new JSONObject();
            // The body has the shape {"chats":[{"chatId":<chat id>,"peerUid":<peer id>}]}.
            json.put("chats", createJsonArray(mPubUid, mPeerUid));
            PubLog.log("DeleteChatTask.run, url=" + url + ", json=" + json.toString() +
                    ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(mUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mAppid)).header("dt", mDeviceType).send(json.toString()).body();
            if (result != null) {
                PubLog.log("DeleteChatTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                // Unlike ClickPubMenuTask, a non-zero server rescode reaches the manager as is.
                // For example, rescode 3 is reported as 3, not collapsed to 1.
                pubMgr.notifyDelChatRes(rescode, mPubUid, mPeerUid);
                return;
            }

        } catch (Exception e) {
            PubLog.error("DeleteChatTask.run, e=" + e.getMessage());
        }

        pubMgr.notifyDelChatRes(1, mPubUid, mPeerUid);
    }

    /**
     * Always builds a single-entry array from the two ids. Because ret is created before anything
     * else in the try, it is non-null whenever the constructor succeeds.
     */
    private JSONArray createJsonArray(long pubUid, long peerUid){
        JSONArray ret = null;
        try {
            ret = new JSONArray();
            JSONObject uobj = new JSONObject();
            uobj.put("chatId", pubUid);
            uobj.put("peerUid", peerUid);
            ret.put(uobj);
        } catch (Exception e) {
            PubLog.error("DeleteMsgTask.createJsonArray, ex=" + e.getMessage());
        }
        return ret;
    }

}
