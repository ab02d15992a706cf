/*
 * Adds or removes a star mark for a list of users in one request and passes the result to
 * UInfoMgr.onStarBuddyRes. run posts the own uid, opt set to add or del by the star flag, and the
 * uid array built by createJsonArray, then reads rescode from the reply. On success the callback
 * gets the original uid list; on failure it gets code 1 and null in place of the list.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置星标任务，包含：请求，处理后回调
 * 从输入到执行，再到输出结果的过程if handled by this task
 * 
 */

public class BuddyStarTask extends BaseTask
{
    private UInfoMgr mUInfoMgr = null;

    private long mMyUid = 0;
    private ArrayList<Long> mUids;
    private short mAppid = 0;
    private String mCookie = null;

    private boolean mStar = false;

    public BuddyStarTask(UInfoMgr uInfoMgr, long myuid, ArrayList<Long> uids, short appid, String cookie, boolean star)
    {
        super("BuddyStarTask");

        mUInfoMgr = uInfoMgr;
        
        mMyUid = myuid;
        mUids = uids;
        mAppid = appid;
        mCookie = cookie;
        mStar = star;
    }

    @Override
    public void run()
    {
        String url = UInfoConst.getUrl(11);
        try
        {
            JSONObject json = new JSONObject();
            json.put("u", mMyUid);
            json.put("opt", mStar ? "add" : "del");
            // When createJsonArray returns null, org.json's put with a null value removes the key,
            // so s_uids is left out of the body.
            json.put("s_uids", createJsonArray());

            UInfoLog.log("BuddyStarTask.run, url=" + url + ", json=" + json.toString());

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u",
                    Long.toString(mMyUid)).header("ck", mCookie).header("ai", Short.toString(mAppid)).header("dt", Integer.toString(1)).send(
                    json.toString()).body();
            if (result != null)
            {
                UInfoLog.log("BuddyStarTask.run, result=" + result);
                JSONObjectWrapper jsonResp = new JSONObjectWrapper(result);
                int rescode = jsonResp.getInt("rescode");
                mUInfoMgr.onStarBuddyRes(rescode, mUids, mStar);
                return;
            }
        }
        catch (Exception e)
        {
            UInfoLog.error("BuddyStarTask.run, e=" + e.getMessage());
        }

        mUInfoMgr.onStarBuddyRes(1, null, mStar);
    }

    /**
     * Copies mUids into a JSONArray in order. A null or empty list, or a JSONException during the
     * copy, yields null. For example, uids 5 and 9 become [5,9].
     */
    private JSONArray createJsonArray()
    {
        JSONArray jarr = null;

        {
            if (mUids != null && !mUids.isEmpty())
            {
                try
                {
                    jarr = new JSONArray();
                    int i = 0;
                    for (Long uid : mUids)
                    {
                        // put(index, long) fills slot i. i starts at 0 and rises by one for each
                        // uid, so the array has no gaps.
                        jarr.put(i++, uid.longValue());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    jarr = null;
                }
            }
        }
        return jarr;
    }
}
