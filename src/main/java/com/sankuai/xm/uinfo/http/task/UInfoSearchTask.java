/*
 * Sends a search keyword to the server and returns matching profiles through
 * UInfoMgr.onSearchUInfoRes. run tracks the outcome in res, which starts at -1: a rescode 0 reply
 * sets it to 0 after the success callback, a non-zero rescode is copied into it, and a null body
 * or an exception leaves it at -1. The final check makes the failure callback with res and a null
 * array whenever res is not 0, so the manager sees the server's own error code or -1.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索个人信息任务
 */
public class UInfoSearchTask extends BaseTask{

    /**
     * UInfo管理器句柄
     */
    private UInfoMgr mUInfoMgr = null;
    /**
     * 自己的ID
     */
    private long mMyUid = 0;
    /**
     * 搜索关键字
     */
    private String mKey = null;
    /**
     * 应用ID
     */
    private short mAppid = 0;
    /**
     * 用户认证信息
     */
    private String mCookie = null;

    /**
     * UInfoSearchTask构造函数
     * 
     * @param mgr   UInfo管理器句柄
     * @param myuid 自己的ID
     * @param key   搜索关键字
     * @param appid 应用ID
     * @param cookie 用户认证信息
     */
    public UInfoSearchTask(UInfoMgr mgr, long myuid, String key, short appid, String cookie) {
        super("UInfoSearchTask");
        mUInfoMgr = mgr;
        mMyUid = myuid;
        // A null key is allowed here; org.json then leaves "ul" out, and the body sent is an empty
        // object.
        mKey = key;
        mAppid = appid;
        mCookie = cookie;
    }

    public void run() {
    	super.run();

        String url = UInfoConst.getUrl(6);
        UInfoSDK.UInfoItem[] items = null;
        // -1 marks a request that produced no server code, either because no body arrived or
        // because an exception was thrown.
        int res = -1;
        try {
            JSONObject json = new JSONObject();
            // The keyword is sent under "ul", the same field name the query tasks use for their id
            // array.
            json.put("ul", mKey);
            UInfoLog.log("UInfoSearchTask.run, url=" + url + ", json=" + json.toString());
            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                .connectTimeout(5000)
                .readTimeout(5000)
                .header("Content-Type", "application/json").header("charset", "utf-8")
                .header("u", Long.toString(mMyUid))
                .header("ck", mCookie)
                .header("ai", Short.toString(mAppid))
                .header("dt", Integer.toString(1))
                .send(json.toString())
                .body();
            if(result!=null){
                UInfoLog.log("UInfoSearchTask.run, result=" + result);
                JSONObjectWrapper jw = new JSONObjectWrapper(result);
                int rescode = jw.getInt("rescode");
                if (rescode != 0) {
                    // A non-zero server code, for example 5, is kept so that the final callback
                    // reports 5 rather than -1.
                    res = rescode;
                }
                if(rescode==0){
            		JSONArray uinfos = jw.getJsonArray("data");
                    // When data is missing or empty, items stays null and the success callback
                    // carries null instead of an empty array.
                    if(uinfos!=null && uinfos.length()>0) {
                    	items = new UInfoSDK.UInfoItem[uinfos.length()];
                		for (int i=0; i<uinfos.length(); i++) {
                			// Each entry is mapped with the server's field names: nick from
                			// "nick", sex from "gender" and stamp from the server's "stamp".
                			JSONObjectWrapper uinfo = new JSONObjectWrapper(uinfos.getJSONObject(i));
                			if (uinfo != null) {
                				items[i] = new UInfoSDK.UInfoItem();
                				items[i].uid = uinfo.getLong("uid");
                				items[i].mobile = uinfo.getString("mobile");
                				items[i].nick = uinfo.getString("nick");
                				items[i].passport = uinfo.getString("passport");
                				items[i].address = uinfo.getString("addr");
                				items[i].age = uinfo.getInt("age");
                				items[i].avatar = uinfo.getString("avatarUrl");
                				items[i].avatar_big = uinfo.getString("bigAvatarUrl");
                				items[i].stamp = uinfo.getLong("stamp");
                				items[i].sex = uinfo.getInt("gender");
                			}
                		}
                    }
                    // res is set before the callback, so the check at the end skips the failure
                    // call even if the callback throws.
                    res = 0;
                    mUInfoMgr.onSearchUInfoRes(0, items);
                }
            }
        } catch (Exception e) {
            UInfoLog.error("UInfoSearchTask.run, e=" + e.getMessage());
        }
        // Reached after every outcome; only a successful reply has set res to 0 by this point.
        if (res != 0) {
            mUInfoMgr.onSearchUInfoRes(res, null);
        }
    }
}
