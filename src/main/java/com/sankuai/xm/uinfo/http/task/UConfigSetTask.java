/*
 * Posts one configuration entry, made of two keys and a value, for a user to the server and
 * reports the outcome through UInfoMgr.onSetConfigRes, with 0 for success and 1 for failure. The
 * constructor only stores the request data, and run does the whole exchange on whichever thread
 * executes the task. Each path through run ends in an onSetConfigRes call carrying the original
 * keys and value, so the manager can tell which entry the result belongs to.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.task.HttpBaseTask;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

public class UConfigSetTask extends HttpBaseTask {

    /**
     * UInfo管理器句柄
     */
    private UInfoMgr mUInfoMgr = null;
    /**
     * 用户ID
     */
    private long mUid = 0;
    /**
     * 应用ID
     */
    private short mAppid = 0;
    /**
     * 设备类型
     */
    private byte mDeviceType = 0;
    /**
     * 用户认证信息
     */
    private String mCookie = null;
    /**
     * 配置KEY1
     */
    private String mKey1 = null;
    /**
     * 配置KEY2
     */
    private String mKey2 = null;
    /**
     * 配置值
     */
    private String mValue = null;

    /**
     * UConfigSetTask构造函数
     *
     * @param mgr       UInfo管理器句柄
     * @param uid       用户ID
     * @param appId     应用ID
     * @param deviceType 设备类型
     * @param cookie    用户认证信息
     * @param key1      配置KEY1
     * @param key2      配置KEY2
     * @param value     配置值
     */
    public UConfigSetTask(UInfoMgr mgr, long uid, short appId, byte deviceType, String cookie
            , String key1, String key2, String value) {
        super("UConfigSetTask");
        mUInfoMgr = mgr;
        mUid = uid;
        mAppid = appId;
        mDeviceType = deviceType;
        mCookie = cookie;
        mKey1 = key1;
        mKey2 = key2;
        mValue = value;
    }

    public void run() {
        super.run();
        // A null first key fails at once without any network call; a null second key or value is
        // still let through.
        if (mKey1 == null) {
            mUInfoMgr.onSetConfigRes(1, mKey1, mKey2, mValue); // 设置失败
            return;
        }

        String url = UInfoConst.getUrl(7);
        try {
            JSONObject json = new JSONObject();
            // org.json removes a key whose value is put as null, so a null k2 or v is simply
            // absent from the body.
            json.put("u", mUid);
            json.put("k1", mKey1);
            json.put("k2", mKey2);
            json.put("v", mValue);

            // keepAlive is a static setting of the HTTP library, so it applies to later requests
            // in the process as well, not only to this one.
            HttpRequest.keepAlive(true);
            // Both timeouts are 5000 ms; a timeout or connection error surfaces as an exception,
            // which the catch below turns into a failure result.
            String result = HttpRequest.post(url)
                .connectTimeout(5000)
                .readTimeout(5000)
                .header("Content-Type", "application/json").header("charset", "utf-8")
                .header("u", Long.toString(mUid))
                .header("ck", mCookie)
                .header("ai", Short.toString(mAppid))
                .header("dt", Byte.toString(mDeviceType))
                .send(json.toString())
                .body();
            UInfoLog.log("UConfigSetTask.run, result=" + result + ", url=" + url + ", json=" + json.toString());
            if(result!=null){
                JSONObjectWrapper jw = new JSONObjectWrapper(result);
                // Any non-zero rescode, say 3, is reported as 1, so the server's own code does not
                // reach the manager.
                int rescode = jw.getInt("rescode");
                if(rescode!=0) {
                    // 设置失败
                    mUInfoMgr.onSetConfigRes(1, mKey1, mKey2, mValue);
                } else {
                    // 设置成功
                    mUInfoMgr.onSetConfigRes(0, mKey1, mKey2, mValue);
                }
                // Returning here keeps the failure call at the end of run from firing after a
                // parsed reply.
                return;
            }
        } catch (Exception ex) {
            UInfoLog.error("UConfigSetTask.run, ex=" + ex.getMessage());
        }
        // 设置失败
        mUInfoMgr.onSetConfigRes(1, mKey1, mKey2, mValue);
    }
}
