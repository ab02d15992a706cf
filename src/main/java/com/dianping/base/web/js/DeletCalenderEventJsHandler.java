/*
 * Removes a system calendar event for a web page. exec makes sure calendar permission is held and
 * asks for it first if needed. deletCalendarEvent then matches the event by title, begin time and
 * end time and reports the id that CalendarHelper returns. A refused request answers with an error
 * instead.
 */
package com.dianping.base.web.js;

import android.content.pm.PackageManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.CalendarHelper;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;
import com.meituan.android.paladin.Paladin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除系统日历
 * */
public class DeletCalenderEventJsHandler extends BaseJsHandler {
    static {
        Paladin.record("94e31ae9f23d0415499f8dff112f2f82");
    }

    @Override
    public void exec() {

        // 判断是否具备日历读写权限
        if (!PermissionUtils2.hasCalendarPermission()) {
            // The request is asynchronous, so deletion runs from this callback only after the
            // grant arrives.
            PermissionUtils2.requestCalendarPermission(new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    // A null or empty grant array counts as denied, as does a first entry that is
                    // not granted.
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        deletCalendarEvent();
                    } else {
                        jsCallbackError(-1, "permission denied");
                    }
                }
            });
        } else {
            deletCalendarEvent();
        }
    }

    void deletCalendarEvent() {
        //删除日历
        String title = jsBean().argsJson.optString("title");
        String begintime = jsBean().argsJson.optString("begintime");
        String endtime = jsBean().argsJson.optString("endtime");
        int id = CalendarHelper.removeEvent(jsHost().getContext(), title, begintime, endtime);
        JSONObject callbackJSON = new JSONObject();
        try {
            // The reply is {"id": <result of CalendarHelper.removeEvent>}.
            callbackJSON.put("id", id);
            jsCallback(callbackJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
