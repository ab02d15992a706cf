/*
 * Registers or deletes this device's push token with the HTTP token service, and reschedules
 * itself when that fails. A non-empty token goes to the set endpoint along with the device type
 * and the token. An empty or null token goes to the del endpoint with only the uid, app id and
 * package name. Success requires a parsed body with rescode 0. Any other outcome reposts this same
 * instance through AsyncExecutor, and mRetries, which persists across those runs, caps the retries
 * at three.
 */
package com.sankuai.xm.login.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.env.PackageEnvFactory;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * 设置推送token
 */
public class LoginUpdateTokenTask extends HttpBaseTask {
    private long mUid = 0L;
    /**
     * 正式字段名称为ai
     */
    private short mAppid = 0;
    private String mCookie = null;
    private String mToken = null;
    /**
     * 当前已重试的次数
     */
    private int mRetries = 0;
    private int[] retry_times = { 10000, 20000, 30000 };//重试间隔
    private final String mPackageName;

    public LoginUpdateTokenTask(long uid, short appid, String cookie, String token, String packageName) {
        super("LoginUpdateTokenTask");

        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mToken = token;
        mPackageName = packageName;
    }

    @Override
    public void run() {
        super.run();

        updateToken();
    }

    private void updateToken() {
        String url = PackageEnvFactory.getInstance().getHttpHost(false);
        url += TextUtils.isEmpty(mToken) ? "/token/api/v1/del" : "/token/api/v1/set";
        try {
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("ai", mAppid);
            json.put("pa", mPackageName);
            if (!TextUtils.isEmpty(mToken)) {
                json.put("dm", "Android");
                json.put("tk", mToken);
            }
            ProtoLog.log("LoginUpdateTokenTask.updateToken, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);

            // This is a static call on the HttpRequest library, so the keep-alive setting applies
            // to the whole process and not only to this request.
            HttpRequest.keepAlive(true);
            String body = HttpRequest.post(url)
                    .connectTimeout(5 * 1000)
                    .readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte)1) // 1:ANDROID  2:WEB 3:IOS
                    .send(json.toString())
                    .body();
            // A null body, a non-zero rescode or a parse exception all fall through to the retry
            // step below.
            if (body != null) {
                ProtoLog.log("LoginUpdateTokenTask.updateToken, result=" + body);
                JSONObjectWrapper jsonObject = new JSONObjectWrapper(body);
                int rescode = jsonObject.getInt("rescode");
                if (rescode == 0) {
                   return;
                }
            }
        } catch (HttpRequest.HttpRequestException he) {
            ProtoLog.error("LoginUpdateTokenTask.updateToken, http request exception=" + he.getMessage());
        } catch (Exception e) {
            ProtoLog.error("LoginUpdateTokenTask.updateToken, exception=" + e.getMessage());
        }
        //需要重试
        if (mRetries <= 2) {
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
        }
    }

    /**
     * Clamps the index at 2, so any retry count above 2 still gets the last interval.
     */
    private int getRetryDelay(int retry) {
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }
}
