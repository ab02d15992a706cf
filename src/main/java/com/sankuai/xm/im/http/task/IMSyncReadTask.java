/*
 * Sends a read-sync request buffer to the server over HTTP and reports the outcome to
 * IMMgr.onSendSyncReadRes. The buffer is Base64-encoded into a JSON object under "req" and POSTed
 * with uid, cookie and app-id headers. A JSON reply whose "rescode" is 0 yields result 0. Every
 * other outcome (a null body, a non-zero rescode or any exception) yields result 1, and the buffer
 * is passed back in both cases.
 */
package com.sankuai.xm.im.http.task;

import android.util.Base64;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 通过 HTTP 发送已读同步数据的任务
 *
 */
public class IMSyncReadTask implements Runnable {

    private IMMgr mIMMgr = null;
    private byte[]          mBuf = null;
    private long            mUid = 0L;
    private short           mAppid = 0;
    private String          mCookie = null;

    /**
     * 构造函数
     * @param imMgr 协议处理
     * @param buf 协议字段
     * @param uid uid
     * @param appId appId
     * @param cookie cookie
     */
    public IMSyncReadTask(IMMgr imMgr, byte[] buf, long uid, short appId, String cookie) {
        mIMMgr = imMgr;
        // The buffer is copied so that later changes by the caller do not alter what is sent. A
        // null buf throws here.
        this.mBuf = Arrays.copyOf(buf, buf.length);
        this.mUid = uid;
        this.mAppid = appId;
        this.mCookie = cookie;
    }

    @Override
    public void run() {
        if (mBuf != null) {
            // The endpoint is chosen from the login SDK's test-environment flag and id 201.
            String url = HttpConst.getUrl(mIMMgr.getSDK().getLoginSDK().getUseTestEnv(), 201);
            try {
                JSONObject jobj = new JSONObject();
                // NO_WRAP keeps the Base64 text on a single line, without the line breaks the
                // default flags insert.
                jobj.put("req", Base64.encodeToString(mBuf, Base64.NO_WRAP));

                HttpRequest.keepAlive(true);
                String result = HttpRequest.post(url)
                        .connectTimeout(5 * 1000).readTimeout(5 * 1000)
                        .header("Content-Type", "application/json")
                        .header("charset", "utf-8")
                        .header("u", Long.toString(mUid))
                        .header("ck", mCookie)
                        .header("ai", Short.toString(mAppid))
                        .header("dt", (byte) 1)
                        .send(jobj.toString())
                        .body();
                IMLog.log("IMSyncReadTask.run, result=" + result + ", url=" + url + ", json=" + jobj.toString());

                if (result != null) {
                    JSONObjectWrapper jObjRES = new JSONObjectWrapper(result);
                    int rescode = jObjRES.getInt("rescode");
                    // Only a rescode of 0 returns early; any other value falls through to the
                    // failure report below.
                    if (rescode == 0) {
                        mIMMgr.onSendSyncReadRes(0, mBuf);
                        return;
                    }
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown, so the caller still receives result 1.
                IMLog.error("IMSyncReadTask.run, ex=" + e.toString());
            }

            mIMMgr.onSendSyncReadRes(1, mBuf);
        }
    }
}
