/*
 * Deletes one configuration entry, addressed by key1 and optionally key2, and reports to
 * onDeleteConfigRes with both keys. It reads uid, app id and cookie from LoginMyInfo when the task
 * is built. The reply is reduced to 0 for rescode 0 and 1 for anything else.
 */
package com.sankuai.xm.uinfo.http.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.LoginMyInfo;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

public class UConfigDeleteTask implements Runnable {

    private UInfoMgr mUInfoMgr = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private String mKey1 = null;
    private String mKey2 = null;

    public UConfigDeleteTask(UInfoMgr mgr, String key1, String key2) {
        mUInfoMgr = mgr;

        // Credentials are read here, not in run, so a task built before a login change still sends
        // the earlier uid and cookie.
        LoginMyInfo myInfo = LoginMyInfo.getInstance();
        mUid = myInfo.getUid();
        mAppid = myInfo.getAppId();
        mCookie = myInfo.getCookie();

        mKey1 = key1;
        mKey2 = key2;
    }

    @Override
    public void run() {
        // Only key1 is required; a null key1 reports code 1 without any request.
        if (mKey1 == null) {
            mUInfoMgr.onDeleteConfigRes(1, mKey1, mKey2);
            return;
        }

        String url = UInfoConst.getUrl(8);
        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("k1", mKey1);
            // k2 is left out when key2 is null or empty, so the body then carries just u and k1.
            if (!TextUtils.isEmpty(mKey2)) {
                json.put("k2", mKey2);
            }

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                    .connectTimeout(5 * 1000)
                    .readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Integer.toString(1))
                    .send(json.toString())
                    .body();
            UInfoLog.log("UConfigDeleteTask.run, result=" + result + ", url=" + url + ", json=" + json.toString());

            if (result != null) {
                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int resCode = wrapper.getInt("rescode");
                // Only rescode 0 returns here; a nonzero rescode falls through and is reported as
                // 1 rather than forwarded.
                if (resCode == 0) {
                    mUInfoMgr.onDeleteConfigRes(0, mKey1, mKey2);
                    return;
                }
            }
        } catch (Exception ex) {
            UInfoLog.error("UConfigDeleteTask.run, ex=" + ex.getMessage());
        }

        mUInfoMgr.onDeleteConfigRes(1, mKey1, mKey2);
    }
}
