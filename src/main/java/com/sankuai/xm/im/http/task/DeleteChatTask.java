/*
 * Deletes one chat on the server over HTTP and reports the outcome through IMMgr.notifyDelChatRes.
 * The constructor only stores its arguments. run builds a JSON body whose nested "b" object comes
 * from createJson, then posts it with the user id, cookie, appid and device type as headers. It
 * maps the reply's rescode to the value passed on: the server's code, 0 for success, or 11 when no
 * body arrives or anything throws.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * 删除会话任务
 */
public class DeleteChatTask implements Runnable {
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
     * to appid
     */
    private short mToAppid = 0;

    /**
     * 设备类型
     */
    private int mDeviceType = 0;

    /**
     * 用户cookie
     */
    private String mCookie = null;

    /**
     * 需要删除的会话id
     */
    private long mChatId = 0;

    /**
     * 会话类型
     */
    private int mCategory = 0;

    /**
     * 删除会话消息的参数
     *
     * @param mgr        imSDK
     * @param uid        操作用户id
     * @param appid      该用户对应的appid
     * @param toAppid    另一端的appid
     * @param deviceType 设备类型
     * @param chatId     会话id
     * @param cookie     http鉴权使用
     * @param category   会话类型
     */
    public DeleteChatTask(IMMgr mgr, long uid, short appid, short toAppid, int deviceType, long chatId, String cookie,
                          int category) {
        // Only stores the arguments; no request is made until run is called on whatever thread
        // executes this Runnable.
        mImMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mToAppid = toAppid;
        mCookie = cookie;
        mChatId = chatId;
        mDeviceType = deviceType;
        mCategory = category;
    }

    @Override
    public void run() {
        deleteChat();
    }

    /**
     * http删除会话消息
     */
    private void deleteChat() {
        // The numeric argument selects the endpoint, and the login SDK's test-environment flag is
        // passed along so the URL matches that setting.
        String url = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(),
                21);
        try {
            // {"u":<uid>,"ai":<appid>,"svid":401,"b":{"u":<chatid>,"ai":<appid>}}
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("ai", mAppid);
            json.put("svid", 401);
            // The nested "b" object identifies the chat: its "u" is the chat id and its "ai"
            // depends on mCategory, as chosen in createJson.
            json.put("b", createJson(mChatId, mCategory));
            IMLog.log("DeleteChatTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            // keepAlive is a static setting of the HTTP library, so it applies to every request
            // the library makes in this process, not only to this one.
            HttpRequest.keepAlive(true);
            // Connect and read each time out after 5000 ms; a timeout or I/O error arrives as an
            // exception and ends in the code-11 notification below.
            String result = HttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", mDeviceType).send(json.toString()).body();
            if (result != null) {
                IMLog.log("DeleteChatTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");

                // 404 也按删除成功处理
                if (rescode != 0 && rescode != 404) {
                    // Example: rescode 404 notifies with 0, the same as 0, while rescode 7 is
                    // passed through as 7.
                    mImMgr.notifyDelChatRes(rescode, mChatId, mToAppid, mCategory);
                } else {
                    mImMgr.notifyDelChatRes(0, mChatId, mToAppid, mCategory);
                }
                return;
            }
        } catch (Exception e) {
            // After logging, control falls through to the code-11 notification, the same one used
            // when the body is null.
            IMLog.error("DeleteChatTask.run, e=" + e.getMessage());
        }
        // 其他错误处理
        mImMgr.notifyDelChatRes(11, mChatId, mToAppid, mCategory);
    }

    /**
     * 创建json
     *
     * @param chatId 需要删除的会话Id
     * @return 请求体中的会话对象
     */
    private JSONObject createJson(long chatId, int category) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("u", chatId);
            // For category 1 the chat's appid is the other side's mToAppid; any other category
            // uses the user's own mAppid. For example, category 2 with appid 1 and toAppid 3 sends
            // "ai":1.
            if (category == 1) {
                obj.put("ai", mToAppid);
            } else {
                obj.put("ai", mAppid);
            }
        } catch (Exception ex) {
            IMLog.error("DeleteMsgTask.createJson, ex=" + ex.getMessage());
        }
        return obj;
    }
}
