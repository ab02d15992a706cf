/*
 * Fetches the current user's roster from the server, starting from a stored version, and hands the
 * result to UInfoMgr.onQueryBuddyList. run posts the uid and version, then reads rescode and the
 * data object from the reply. Each roster entry becomes a RosterItem, and the items are split into
 * a kept list and a list of uids to delete. On success the callback gets the new version from the
 * reply; on failure it gets the old version.
 */
package com.sankuai.xm.uinfo.http.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询roster get任务，包含：请求，处理后回调
 * 从输入到执行，再到输出结果的过程if handled by this task
 * 
 */
public class BuddyListGetTask extends BaseTask
{
    private UInfoMgr mUInfoMgr = null;
    
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private String mVersion = null;

    public BuddyListGetTask(UInfoMgr uInfoMgr, long uid, short appid, String cookie, String version)
    {
        super("BuddyListGetTask");

        mUInfoMgr = uInfoMgr;

        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mVersion = version;
    }

    @Override
    public void run()
    {
        super.run();

        String url = UInfoConst.getUrl(1);
        try
        {
            JSONObject json = new JSONObject();
            json.put("u", mUid);

            // A null or empty version is sent as the number 0. Any other value is sent as the
            // string given.
            if(mVersion == null || TextUtils.isEmpty(mVersion)){
                json.put("ver",0);
            }else{
                json.put("ver", mVersion);
            }

            UInfoLog.log("BuddyListGetTasks.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8").header("u",
                    Long.toString(mUid)).header("ck", mCookie).header("ai", Short.toString(mAppid)).header("dt", Integer.toString(1)).send(
                    json.toString()).body();
            // A null body ends run without any callback.
            if (result == null)
            {
                UInfoLog.log("BuddyListGetTasks.run, result=" + result);

                return;
            }
            UInfoLog.log("BuddyListGetTasks.run, result=" + result);

            ArrayList<RosterItem> buddylist = null;
            ArrayList<Long> delBuddys = null;

            JSONObjectWrapper jsonResp = new JSONObjectWrapper(result);
            int rescode = jsonResp.getInt("rescode");
            // Any nonzero rescode is reported as 1 with the old version and no lists.
            if(rescode != 0){
                mUInfoMgr.onQueryBuddyList(1, mVersion, null,null);
            }else{

                JSONObject dataJs = jsonResp.getJsonObject("data");
                // A reply without a data object counts as success, reported with the old version
                // and no lists.
                if(dataJs == null){
                    mUInfoMgr.onQueryBuddyList(0, mVersion, null,null);
                    return;
                }
                // getString on a plain JSONObject throws if ver is missing, and the catch then
                // reports code 1.
                String ver = dataJs.getString("ver");
                // Both lists stay null when rosters is absent or empty, so the callback then gets
                // null lists with the new version.
                JSONArray buddies = dataJs.optJSONArray("rosters");
                if (buddies != null && buddies.length() > 0)
                {
                    buddylist = new ArrayList<RosterItem>();
                    delBuddys = new ArrayList<>();
                    for (int i = 0; i < buddies.length(); i++)
                    {
                        JSONObjectWrapper buddy = new JSONObjectWrapper(buddies.getJSONObject(i));
                        if (buddy == null)
                            continue;

                        RosterItem item = new RosterItem();
                        item.uid = buddy.getLong("uid");
                        item.nick = buddy.getString("name");
                        item.remark = buddy.getString("remark");
                        item.star = buddy.getInt("star");
                        item.jsonExt = buddy.getString("extend");

                        // Maps the numeric status onto RosterStatus through getStatus. A value
                        // that matches none of the three leaves item.status unset.
                        int status = buddy.getInt("status");
                        if(status == RosterItem.RosterStatus.DELETED.getStatus()){
                            item.status = RosterItem.RosterStatus.DELETED;
                        }else if(status == RosterItem.RosterStatus.BLACKLIST.getStatus()){
                            item.status = RosterItem.RosterStatus.BLACKLIST;
                        }else if(status == RosterItem.RosterStatus.NORMAL.getStatus()){
                            item.status = RosterItem.RosterStatus.NORMAL;
                        }

                        // Entries with status 3 go to delBuddys by uid only. Every other entry,
                        // including those with unmatched statuses, is kept in buddylist.
                        if(status == 3){
                            delBuddys.add(item.uid);
                        }else {
                            buddylist.add(item);
                        }
                    }
                }


                // rescode is 0 here, so success is reported with the version from the reply.
                mUInfoMgr.onQueryBuddyList(rescode, ver, buddylist, delBuddys);
            }
        }
        catch (Exception e)
        {
            // Any exception, for example from parsing one entry, drops all entries read so far and
            // reports code 1 with the old version.
            UInfoLog.error("BuddyListGetTask.run, e=" + e);
            e.printStackTrace();
            mUInfoMgr.onQueryBuddyList(1, mVersion, null, null);
        }

    }
}
