/*
 * Asks the server for the user's star list, sending the version already known, and reports the
 * outcome to UInfoMgr.onStarQueryRes. The third callback argument is true only when the server's
 * version equals the one sent, meaning the list is unchanged. A new list is parsed into StarItems,
 * and its version is saved to preferences before the callback. A nonzero rescode is passed
 * through; a null body, a null data object or any exception reports code 1.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.StarItem;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.USharedPreference;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryStarTask implements Runnable {

    private UInfoMgr mgr;
    private long mMyUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    /**
     * Sent as a string under ver and compared with the server's integer ver to detect an unchanged
     * list.
     */
    private int mVersion = 0;

    public QueryStarTask(UInfoMgr mgr, long myUid, short appid, String cookie, int version) {
        this.mgr = mgr;
        mMyUid = myUid;
        mAppid = appid;
        mCookie = cookie;
        mVersion = version;
    }

    @Override
    public void run() {
        String url = UInfoConst.getUrl(18);
        try {
            JSONObject params = new JSONObject();
            params.put("ver", String.valueOf(mVersion));

            UInfoLog.log("QueryStarTask.run, url=" + url + ", json=" + params.toString());

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                    .connectTimeout(5 * 1000)
                    .readTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mMyUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Integer.toString(1))
                    .send(params.toString())
                    .body();
            if (result != null) {
                UInfoLog.log("QueryStarTask.run, result=" + result);
                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int resCode = wrapper.getInt("rescode");
                if (resCode != 0) {
                    mgr.onStarQueryRes(resCode, null, false);
                    return;
                }
                JSONObjectWrapper data = wrapper.getJsonObjectWrapper("data");
                if (data != null) {
                    int newVersion = data.getInt("ver");
                    // For example, sending 3 and getting 3 back gives (0, null, true); getting 4
                    // back falls through to parse the full list.
                    if (newVersion == mVersion) {
                        mgr.onStarQueryRes(0, null, true);
                        return;
                    }
                    ArrayList<StarItem> starItems = new ArrayList<StarItem>();
                    JSONArray stars = data.getJsonArray("stars");
                    for (int i = 0; i < stars.length(); i++) {
                        JSONObjectWrapper star = new JSONObjectWrapper(stars.getJSONObject(i));
                        StarItem item = new StarItem();
                        item.uid = star.getLong("uid");
                        // The server's name field is stored as the item's nick.
                        item.nick = star.getString("name");
                        starItems.add(item);
                    }
                    //save version
                    USharedPreference.apply(USharedPreference.getInstance().putInt("star_version", newVersion));
                    // Fires after star_version has been set to the new version.
                    mgr.onStarQueryRes(0, starItems, false);
                    return;
                }
            }
        } catch (HttpRequest.HttpRequestException ex) {
            UInfoLog.error("QueryStarTask.run, HttpRequestException ex= " + ex.toString());
        } catch(Exception e) {
            UInfoLog.error("QueryStarTask.run, UnKnow ex= " + e.toString());
        }
        // Reached on a null body, a null data object or any exception.
        mgr.onStarQueryRes(1, null, false);
    }
}
