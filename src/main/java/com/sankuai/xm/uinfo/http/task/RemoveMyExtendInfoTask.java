/*
 * Removes one of the user's extended-info entries by key on the server. The outcome goes to
 * onRemoveMyExtendInfoRes with the key and the extend string taken from the reply. A null or empty
 * key is rejected with code 1 before any request is made.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

/**
 * 删除我的扩展信息
 */
public class RemoveMyExtendInfoTask extends BaseTask {

    private UInfoMgr mUInfoMgr = null;
    private long mMyUid;
    private short mAppid;
    private String mCookie = null;
    private String mKey = null;

    public RemoveMyExtendInfoTask(UInfoMgr mgr, long myUid, short appid, String cookie, String key) {
        super("RemoveMyExtendInfoTask");
        mUInfoMgr = mgr;
        mMyUid = myUid;
        mAppid = appid;
        mCookie = cookie;
        mKey = key;
    }

    @Override
    public void run() {
        // No request is sent, but the manager still gets a callback with code 1.
        if (mKey == null || mKey.length() == 0) {
            mUInfoMgr.onRemoveMyExtendInfoRes(1, mKey, null);
            return;
        }

        String url = UInfoConst.getUrl(14);
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("k", mKey);

            UInfoLog.log("RemoveMyExtendInfoTask.run, url=" + url + ", json=" + jsonData);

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
                    .send(jsonData.toString())
                    .body();
            if (result != null) {
                UInfoLog.log("RemoveMyExtendInfoTask.run, result=" + result);

                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int resCode = wrapper.getInt("rescode");
                // The rescode is forwarded whatever its value, together with data.extend when data
                // is present.
                JSONObject data = wrapper.getJsonObject("data");
                String extend = null;
                if (data != null) {
                    // optString returns an empty string rather than null when extend is absent, so
                    // the manager gets null only when data itself is missing.
                    extend = data.optString("extend");
                }

                mUInfoMgr.onRemoveMyExtendInfoRes(resCode, mKey, extend);
                return;
            }
        } catch (Exception e) {
            UInfoLog.error("RemoveMyExtendInfoTask.run, e=" + e.getMessage());
        }

        // Reached on a null body or an exception: reports code 1 with no extend string.
        mUInfoMgr.onRemoveMyExtendInfoRes(1, mKey, null);
    }
}
