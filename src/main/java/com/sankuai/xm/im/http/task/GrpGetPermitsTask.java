/*
 * Fetches user mUid's permissions in a group and passes them to GInfoHelper.onGrpPermitsGetRes as
 * a map from permission name to flag. run sends the group id, user id and the caller's version
 * string. On rescode 0 it reads data.perm into the map and replaces mVer with data.ver before
 * reporting. Other outcomes report a null map with the version as sent: 0 when perm is missing,
 * the server's rescode on error, and 1 for a null body or exception.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 获取群聊权限
 */
public class GrpGetPermitsTask implements Runnable {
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
    private long mGid = 0;

    /**
     * The version sent with the request. It is replaced by the server's value only after a
     * permission map has been parsed.
     */
    private String mVer = null;

    public GrpGetPermitsTask(GInfoHelper helper, long uid, short appid, String cookie, long gid, String ver) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mGid = gid;
        mVer = ver;
    }

    @Override
    public void run() {
        getGrpPermits();
    }

    /**
     * 获取群权限
     */
    private void getGrpPermits() {
        String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(),
                113);
        try {
            JSONObject json = new JSONObject();
            json.put("g", mGid);
            json.put("u", mUid);
            json.put("ver", mVer);

            IMLog.log("GrpGetPermitsTask.getGrpPermits, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai",Short.toString(mAppid))
                    .header("dt",(byte) 1).send(json.toString()).body();

            if (result != null) {
                IMLog.log("GrpGetPermitsTask.getGrpPermits, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    JSONObjectWrapper data = jwrap.getJsonObjectWrapper("data");
                    JSONObjectWrapper perm = data.getJsonObjectWrapper("perm");
                    // A missing perm object still reports 0 but with a null map and the old
                    // version, which the caller can tell apart from an empty map.
                    if (perm == null) {
                        mHelper.onGrpPermitsGetRes(0, mGid, null, mVer);
                        return;
                    }
                    HashMap<String, Boolean> infos = new HashMap<String, Boolean>();
                    Iterator<String> it = perm.keys();
                    while (it.hasNext()) {
                        String permit = it.next();
                        // Each key becomes one entry. For example, perm {"a":true,"b":false} gives
                        // a=true and b=false.
                        infos.put(permit, perm.getBoolean(permit));
                    }
                    // mVer changes only after every key has been read, so a failure while reading
                    // leaves the old version for the code-1 report.
                    mVer = data.getString("ver");
                    mHelper.onGrpPermitsGetRes(0, mGid, infos, mVer);
                    return;
                } else {
                    mHelper.onGrpPermitsGetRes(rescode, mGid, null, mVer);
                    return;
                }
            }
        } catch (Exception e) {
            IMLog.error("GrpGetPermitsTask.getGrpPermits, e=" + e.getMessage());
        }
        // 其他错误处理
        mHelper.onGrpPermitsGetRes(1, mGid, null, mVer);
    }
}
