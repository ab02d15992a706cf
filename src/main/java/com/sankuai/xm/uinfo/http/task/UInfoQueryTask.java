/*
 * Queries profile data for a set of user ids and delivers it to UInfoMgr.onQueryUInfoRes as a map
 * keyed by uid. The ids come from one of two sources: setQueryBatchUinfos fills them up front and
 * marks the task as a batch callback, otherwise initData drains the pending set the manager
 * returns from getQueryUInfoRequests(true). createJsonArray then seeds the result map with a null
 * entry per id and empties the id list, so ids the server leaves out stay in the map with a null
 * value. run reports 0 with the map after a rescode 0 reply and 1 on every other outcome, passing
 * the batch flag each time.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.base.util.ConcurrentHashSet;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询个人信息任务
 */
public class UInfoQueryTask extends BaseTask{

    /**
     * UInfo管理器句柄
     */
    private UInfoMgr mUInfoMgr = null;
    /**
     * 自己的ID
     */
    private long mMyUid = 0;
    /**
     * 应用ID
     */
    private short mAppid = 0;
    /**
     * 用户认证信息
     */
    private String mCookie = null;
    /**
     * 是否是批量查询回调
     */
    private boolean mIsBatchQueryCallBack = false;
    /**
     * 用户ID队列
     */
    private List<Long> mUids = new ArrayList<>();
    /**
     * 用户信息映射表
     */
    private HashMap<Long, UInfoSDK.UInfoItem> mResUinfos = new HashMap<>();

    /**
     * UInfoQueryTask构造函数
     * 
     * @param mgr      UInfo管理器句柄
     * @param myuid    自己的ID
     * @param appid    应用ID
     * @param cookie   用户认证信息
     */
    public UInfoQueryTask(UInfoMgr mgr, long myuid, short appid, String cookie) {
        super("QueryUInfoTask");
        mUInfoMgr = mgr;
        mMyUid = myuid;
        mAppid = appid;
        mCookie = cookie;
    }

    /**
     * 设置批量查询的用户ID
     * 
     * @param uids  用户ID
     */
    public void setQueryBatchUinfos(List<Long> uids) {
        // addAll appends, so two calls before run send both lists, duplicates included; the ids
        // must be added before run to be sent.
        mUids.addAll(uids);
        // Setting the flag makes initData skip the manager's pending set entirely.
        mIsBatchQueryCallBack = true;
    }

    /**
     * 非批量查询时, 取出管理器中待查询的用户ID
     */
    private void initData() {
        if (!mIsBatchQueryCallBack) {
            // Called only for non-batch tasks, so a batch task never takes ids from the manager.
            final ConcurrentHashSet<Long> tmp = mUInfoMgr.getQueryUInfoRequests(true);
            if (tmp != null && !tmp.isEmpty()) {
                final Iterator<?> it = tmp.iterator();
                while (it.hasNext()) {
                    mUids.add((Long)it.next());
                }
                // The returned set is emptied once its ids are copied into mUids, so they now
                // exist only in this task.
                tmp.clear();
            }
        }
    }

    @Override
    public void run() {
        super.run();

        final String url = UInfoConst.getUrl(4);
        try {
            // initData has to run before createJsonArray, because the array is built from mUids.
            initData();
            final JSONArray jarr = createJsonArray();
            //没有需要查询的信息
            if (jarr == null) {
                mUInfoMgr.onQueryUInfoRes(1, mResUinfos, mIsBatchQueryCallBack);
                return;
            }
            final JSONObject json = new JSONObject();
            json.put("ul", jarr);
            UInfoLog.log("QueryUInfoTask.run, url=" + url + ", json=" + json.toString()
                        + ", myUid=" + mMyUid + ", ai=" + mAppid);

            HttpRequest.keepAlive(true);
            final String result =
                    HttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                            .header("Content-Type", "application/json").header("charset", "utf-8")
                            .header("u", Long.toString(mMyUid)).header("ck", mCookie)
                            .header("ai", Short.toString(mAppid))
                            .header("dt", Integer.toString(1))
                            .send(json.toString()).body();
            if (result != null) {
                UInfoLog.log("QueryUInfoTask.run, result=" + result);
                final JSONObjectWrapper jw = new JSONObjectWrapper(result);
                final int rescode = jw.getInt("rescode");
                if (rescode == 0) {
                    final JSONArray items = jw.getJsonArray("data");
                    if (items != null && items.length() > 0) {
                        JSONObjectWrapper item;
                        for (int i = 0; i < items.length(); i++) {
                            item = new JSONObjectWrapper(items.getJSONObject(i));
                            if (item != null) {
                                final UInfoSDK.UInfoItem uinfo = new UInfoSDK.UInfoItem();
                                uinfo.uid = item.getLong("uid");
                                uinfo.mobile = item.getString("mobile");
                                // The nickname is read from "name" here, whereas the batch and
                                // search tasks read "nick".
                                uinfo.nick = item.getString("name");
                                uinfo.passport = item.getString("passport");
                                uinfo.address = item.getString("addr");
                                uinfo.age = item.getInt("age");
                                uinfo.avatar = item.getString("avatarUrl");
                                uinfo.avatar_big = item.getString("bigAvatarUrl");
                                // stamp records the local time this reply was parsed, not a value
                                // from the server.
                                uinfo.stamp = System.currentTimeMillis();
                                uinfo.sex = item.getInt("gender");
                                // status and type are narrowed to short by the cast, so
                                // out-of-range values wrap, for example 70000 becomes 4464.
                                uinfo.status = (short)item.getInt("status");
                                uinfo.user_type = (short)item.getInt("type");
                                uinfo.cid = item.getInt("cid");
                                // Putting by uid replaces the null placeholder; a uid that appears
                                // twice in data keeps the last item, and a uid that was not
                                // requested is added as well.
                                mResUinfos.put(uinfo.uid, uinfo);
                            }
                        }
                    }

                    // Success is reported even when data is empty, in which case the map holds
                    // only null placeholders.
                    mUInfoMgr.onQueryUInfoRes(0, mResUinfos, mIsBatchQueryCallBack);
                    return;
                }
            }
        } catch (Exception e) {
            UInfoLog.error("QueryUInfoTask.run, e=" + e.getMessage());
        }
        // After an exception partway through the loop, the map handed over may already hold
        // placeholders and some parsed items.
        mUInfoMgr.onQueryUInfoRes(1, mResUinfos, mIsBatchQueryCallBack);
    }

    /**
     * 创建JSON数组
     * 
     * @return  JSONArray对象
     */
    private JSONArray createJsonArray() {
        JSONArray array = null;
        if (mUids != null && !mUids.isEmpty()) {
            try {
                array = new JSONArray();
                int count = 0;
                for (long uid : mUids) {
                    // Every requested id gets a null placeholder first; for ids 5 and 7 with only
                    // 5 returned, the manager sees {5: item, 7: null}.
                    mResUinfos.put(uid, null);
                    array.put(count, uid);
                    count++;
                }
                UInfoLog.log("QueryUInfoTask.createJsonArray:" + "mUids.size = " + mUids.size() + ""
                            + ",stamp:" + System.currentTimeMillis());
                // Clearing consumes the ids, so a second run of a batch task finds no ids and
                // reports 1.
                mUids.clear();
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSONException the array is discarded so run reports failure; placeholders
                // already added stay in the map, and mUids is not cleared.
                array = null;
            }
        }
        return array;
    }
}
