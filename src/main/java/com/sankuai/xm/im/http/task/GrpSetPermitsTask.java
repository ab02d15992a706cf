/*
 * Sends a permission update for one group to the IM HTTP service and reports the outcome through
 * GInfoHelper.onGrpPermitsSetRes. The constructor captures the session (uid, app id, cookie), the
 * group id and the permission map. run builds a JSON body with g and perm, posts it with the
 * session in headers and reads rescode from the reply. It then calls the helper with that code, or
 * with 1 when the body is null or an exception is thrown.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GrpSetPermitsTask implements Runnable {
    private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;
    private HashMap<String, Boolean> mPermits = null;

    public GrpSetPermitsTask(GInfoHelper helper, long uid, short appid, String cookie, long gid, HashMap<String, Boolean> permits) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mGid = gid;
        mPermits = permits;
    }

    @Override
    public void run() {
        setGrpPermits();
    }

    private void setGrpPermits() {
        int rescode = 1;
        String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 112);

        try {
            JSONObject json = new JSONObject();
            json.put("g", mGid);
            // createJsonObject returns null for a null or empty map; org.json's put with a null
            // value removes the key, so the body then carries only g.
            json.put("perm", createJsonObject(mPermits));
            IMLog.log("GrpSetPermitsTask.setGrpPermits, url="+url+", json="+json.toString()+", uid="+mUid);
            HttpRequest.keepAlive(true);
            // A blocking call with 5000 ms connect and read timeouts; the caller's identity
            // travels in the u, ck, ai and dt headers rather than in the body.
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mAppid)).header("dt", (byte)1)
                    .send(json.toString()).body();
            if ( result != null ) {
                IMLog.log("GrpSetPermitsTask.setGrpPermits, result="+result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                rescode = jwrap.getInt("rescode");
                if ( rescode == 0 ) {
                    mHelper.onGrpPermitsSetRes(0, mGid, mPermits);
                } else {
                    mHelper.onGrpPermitsSetRes(rescode, mGid, mPermits);
                }
                return;
            }
        } catch (Exception e) {
            IMLog.error("GrpSetPermitsTask.setGrpPermits, e="+e.getMessage());
        }

        // Reached when body() returned null or an exception was caught; the fixed code 1 reports
        // failure to the helper.
        mHelper.onGrpPermitsSetRes(1, mGid, mPermits);
    }

    /**
     * Copies every key/value pair of the map into a flat JSON object of booleans; returns null for
     * a null or empty map or if a put throws JSONException.
     */
    private JSONObject createJsonObject(HashMap<String, Boolean> permitInfos) {
        JSONObject object = null;
        if (permitInfos == null || permitInfos.isEmpty()) {
            return null;
        }
        try {
            object = new JSONObject();
            Iterator permitItr = permitInfos.keySet().iterator();
            while(permitItr.hasNext()) {
                String permit = (String) permitItr.next();
                object.put(permit, permitInfos.get(permit));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
