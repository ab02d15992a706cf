/*
 * Removes the user from a group on the server and reports the result to GInfoHelper.onGrpExitRes.
 * run posts the group id and user id with the usual auth headers. The server's rescode is passed
 * on unchanged, and a null body or any exception reports 1 instead.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * 退出群聊
 */
public class GrpExitTask implements Runnable {
    /**
     * 群信息操作类
     */
    private GInfoHelper mHelper = null;
    /**
     * 用户id
     */
    private long mUid = 0;
    /**
     * 用户appid
     */
    private short mAppid = 0;
    /**
     * cookie
     */
    private String mCookie = null;
    /**
     * 群id
     */
    private long mGid;

    /**
     * Only stores the arguments; nothing is sent until run.
     */
    public GrpExitTask(GInfoHelper helper, long uid, short appid, String cookie, long gid) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mGid = gid;
    }

    @Override
    public void run() {
        exitGroup();
    }

    /**
     * 退出群
     */
    private void exitGroup() {
        String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(),
                111);
        try {
            JSONObject json = new JSONObject();
            // The body has the same shape as the destroy request, with "g" and "u"; the endpoint
            // code is what tells the two apart.
            json.put("g", mGid);
            json.put("u", mUid);
            IMLog.log("GrpExitTask.exitGroup, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1).send(json.toString()).body();
            if (result != null) {
                IMLog.log("GrpExitTask.exitGroup, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                // The rescode is forwarded as is, so 0 is success and any other value is the
                // server's error.
                if (rescode == 0) {
                    mHelper.onGrpExitRes(0, mGid);
                    return;
                } else {
                    mHelper.onGrpExitRes(rescode, mGid);
                    return;
                }
            }
        } catch (Exception e) {
            // Exceptions, including 5000 ms timeouts, lead to the code-1 report below, the same as
            // a null body.
            IMLog.error("GrpExitTask.exitGroup, e=" + e.getMessage());
        }
        // 其他错误处理
        mHelper.onGrpExitRes(1, mGid);
    }

}
