/*
 * Asks the server for details of a batch of groups and reports them to GInfoHelper.onGInfoGetRes
 * as a map from group id to GInfoItem. The id set is shared with the caller: createJsonArray takes
 * its ids under the helper's monitor and records each one in mResGinfos with a null value. That
 * way ids the server leaves out still appear with null. run posts the ids, fills an item for each
 * returned entry, and reports 0, the server's rescode, or 1, each time with the map as built so
 * far.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.GInfoItem;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.base.util.ConcurrentHashSet;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群信息
 */
public class GrpInfoGetTask implements Runnable {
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
     * Shared with the caller, not copied, and emptied once its ids have been taken.
     */
    private ConcurrentHashSet<Long> mGids = null;
    /**
     * Each requested id is first put here with null; each entry the server returns replaces that
     * null with a filled item.
     */
    private HashMap<Long, GInfoItem> mResGinfos = new HashMap<Long, GInfoItem>();

    public GrpInfoGetTask(GInfoHelper helper, long uid, short appid, String cookie, ConcurrentHashSet<Long> gids) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        mGids = gids;
    }

    @Override
    public void run() {
        queryGrpInfo();
    }

    /**
     * 获取群信息
     */
    private void queryGrpInfo() {
        String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(),
                103);
        try {
            JSONObject json = new JSONObject();
            // createJsonArray returns null when the set is null or empty; the request is still
            // posted in that case.
            JSONArray jarr = createJsonArray();
            json.put("gul", jarr);
            IMLog.log("GrpInfoGetTask.queryGrpInfo, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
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
                IMLog.log("GrpInfoGetTask.queryGrpInfo, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    JSONArray items = jwrap.getJsonArray("data");
                    if (items != null && items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObjectWrapper jobj = new JSONObjectWrapper(items.getJSONObject(i));
                            if (jobj != null) {
                                String icon = jobj.getString("avatarUrl");
                                long cts = jobj.getLong("cts");
                                long uts = jobj.getLong("uts");
                                String info = jobj.getString("info");
                                String name = jobj.getString("name");
                                GInfoItem item = new GInfoItem();
                                // The key comes from the entry's own "id", so an entry for an id
                                // that was not requested is still added to the map.
                                item.gid = jobj.getLong("id");
                                item.cts = cts;
                                item.uts = uts;
                                item.avatarUrl = icon;
                                item.name = name;
                                item.info = info;
                                // queryTs is the local time at parsing, not a value from the
                                // server.
                                item.queryTs = System.currentTimeMillis();
                                // status is narrowed to short, while cid stays an int.
                                item.status = (short) jobj.getInt("status");
                                item.cid = jobj.getInt("cid");
                                // 全量更新，默认标志Flag
                                item.flag = 0x0FFF;
                                mResGinfos.put(item.gid, item);
                            }
                        }
                    }
                    // The success and error reports hand over the same map; after an error it
                    // holds only the null placeholders.
                    mHelper.onGInfoGetRes(0, mResGinfos);
                    return;
                } else {
                    mHelper.onGInfoGetRes(rescode, mResGinfos);
                    return;
                }
            }
        } catch (Exception e) {
            IMLog.error("GrpInfoGetTask.queryGrpInfo, e=" + e.getMessage());
        }
        // 其他错误处理
        mHelper.onGInfoGetRes(1, mResGinfos);
    }

    /**
     * 创建json array
     *
     * @return json array
     */
    private JSONArray createJsonArray() {
        JSONArray ret = null;
        // Returns without touching mResGinfos when there is nothing to ask for.
        if (mGids == null || mGids.isEmpty()) {
            return ret;
        }

        try {
            ret = new JSONArray();
            int count = 0;
            // Copied and cleared under the mHelper monitor that queryGInfo adds under, so an id
            // added meanwhile is either sent here or starts the next task.
            synchronized (mHelper) {
                for (Iterator<Long> it = mGids.iterator(); it.hasNext(); ) {
                    long uid = it.next();
                    mResGinfos.put(uid, null);
                    // The index counts up from 0 in iteration order, so three ids fill positions
                    // 0, 1 and 2.
                    ret.put(count, uid);
                    count++;
                }
                mGids.clear();
            }
        } catch (JSONException e) {
            // The whole array is dropped, but ids already put in mResGinfos stay there. If the
            // failure came before clear, mGids also keeps its ids.
            ret = null;
            e.printStackTrace();
        }

        return ret;
    }

}
