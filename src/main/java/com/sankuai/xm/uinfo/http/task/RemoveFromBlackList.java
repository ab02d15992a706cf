/*
 * Asks the server to take one uid off the user's black list and reports the result, with that uid,
 * through onRemoveFromBlackListRes. The rescode of any parsed reply is forwarded unchanged; a null
 * body or an exception reports code 1.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

public class RemoveFromBlackList extends BaseTask {

    private UInfoMgr mUInfoMgr = null;
    private long mMyUid;
    private short mAppid;
    private String mCookie = null;
    private long mUid = 0;

    public RemoveFromBlackList(UInfoMgr mgr, long myUid, short appid, String cookie, long uid) {
        super("RemoveFromBlackList");
        mUInfoMgr = mgr;
        mMyUid = myUid;
        mAppid = appid;
        mCookie = cookie;
        mUid = uid;
    }

    @Override
    public void run() {
        String url = UInfoConst.getUrl(16);
        try {
            JSONObject json = new JSONObject();
            // ruid is sent only for a positive uid; otherwise the body is an empty object, and the
            // server's answer is still forwarded.
            if (mUid > 0) {
                json.put("ruid", mUid);
            }
            UInfoLog.log("RemoveFromBlackList.run, url=" + url + ", json=" + json.toString());

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                    .connectTimeout(5 * 1000)
                    .readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mMyUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Integer.toString(1))
                    .send(json.toString())
                    .body();
            if (result != null) {
                UInfoLog.log("RemoveFromBlackList.run, result=" + result);
                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int resCode = wrapper.getInt("rescode");
                // The rescode is forwarded as is, so the manager decides which values mean
                // success.
                mUInfoMgr.onRemoveFromBlackListRes(resCode, mUid);
                return;
            }
        } catch (Exception e) {
            UInfoLog.error("RemoveFromBlackList.run, e=" + e.getMessage());
        }
        // Fallback for a null body or any exception, including a reply that does not parse as
        // JSON.
        mUInfoMgr.onRemoveFromBlackListRes(1, mUid);
    }
}
