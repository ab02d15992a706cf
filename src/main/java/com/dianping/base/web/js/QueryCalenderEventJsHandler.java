/*
 * Looks up a calendar event matching the page's "title", "begintime" and "endtime", and returns
 * the id that CalendarHelper.hasEvent gives. exec first makes sure calendar permission is held. If
 * it has to ask, the lookup runs from the permission callback, and a denial is reported as error
 * -1.
 */
package com.dianping.base.web.js;

import android.content.pm.PackageManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.CalendarHelper;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询日历表
 */
public class QueryCalenderEventJsHandler extends BaseJsHandler{
    static {
        com.meituan.android.paladin.b.a("06fb2772ae97921a3de55f8c428c2e56");
    }

    @Override
    public void exec() {
        if (!PermissionUtils2.hasCalendarPermission()) {
            PermissionUtils2.requestCalendarPermission(new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    // A null or empty grantResults, which an interrupted request can yield, counts
                    // as a denial.
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        queryCalenderEvent();
                    } else {
                        jsCallbackError(-1, "permission denied");
                    }
                }
            });
        } else {
            queryCalenderEvent();
        }
    }

    /**
     * The three arguments go to hasEvent as raw strings, with missing keys as "", and whatever id
     * it returns is sent back as {"id": eventId}.
     */
    void queryCalenderEvent(){
        String title = jsBean().argsJson.optString("title");
        String begintime = jsBean().argsJson.optString("begintime");
        String endtime = jsBean().argsJson.optString("endtime");
        int eventId = CalendarHelper.hasEvent(jsHost().getContext(), title, begintime, endtime);
        JSONObject result = new JSONObject();
        try {
            result.put("id", eventId);
            jsCallback(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
