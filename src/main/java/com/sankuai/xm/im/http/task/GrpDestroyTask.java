/*
 * Dissolves a group on the server and reports the result to GInfoHelper.onGrpDestroyRes. run posts
 * the group id and the acting user's id with the usual auth headers, then passes the server's
 * rescode through unchanged. A null body or any exception falls through to a report of 1.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * 群聊解散
 */
public class GrpDestroyTask implements Runnable {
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
     * Only stores the arguments; the request is made in run.
     */
    public GrpDestroyTask(GInfoHelper helper, long uid, short appid, String cookie, long gid) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mGid = gid;
    }

    @Override
    public void run() {
        destroyGroup();
    }

    /**
     * 解散群
     */
    private void destroyGroup() {
        String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(),
                104);
        try {
            JSONObject json = new JSONObject();
            // The acting user is sent both in the body's "u" and in the "u" header.
            json.put("g", mGid);
            json.put("u", mUid);
            IMLog.log("GrpDestroyTask.destroyGroup, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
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
                IMLog.log("GrpDestroyTask.destroyGroup, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                // Zero and non-zero codes are forwarded as they are, so the helper decides what
                // each error means.
                if (rescode == 0) {
                    mHelper.onGrpDestroyRes(0, mGid);
                    return;
                } else {
                    mHelper.onGrpDestroyRes(rescode, mGid);
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, including a timeout after 5000 ms, continues to the code-1 report
            // below.
            IMLog.error("GrpCreateTask.createGroup, e=" + e.getMessage());
        }
        // 其他错误处理
        mHelper.onGrpDestroyRes(1, mGid);
    }
}
