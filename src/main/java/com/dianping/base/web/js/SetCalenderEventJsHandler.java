/*
 * Creates a calendar event from the page's title, description, begin and end times and reminders,
 * and returns the id that CalendarHelper.addEvent gives. When calendar permission is missing it is
 * requested first, and the event is added only from the callback once permission is granted. A
 * denial, including a null or empty grant array, is reported as error -1.
 */
package com.dianping.base.web.js;

import android.content.pm.PackageManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.CalendarHelper;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCalenderEventJsHandler extends BaseJsHandler {
    static {
        com.meituan.android.paladin.b.a("8248edfd0fee8e77a75e6638b87c0413");
    }

    @Override
    public void exec() {
        if (!PermissionUtils2.hasCalendarPermission()) {
            PermissionUtils2.requestCalendarPermission(new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        addCalendarEvent();
                    } else {
                        jsCallbackError(-1, "permission denied");
                    }
                }
            });
        } else {
            addCalendarEvent();
        }
    }

    void addCalendarEvent(){
        String title = jsBean().argsJson.optString("title");
        String description = jsBean().argsJson.optString("description");
        String begintime = jsBean().argsJson.optString("begintime");
        String endtime = jsBean().argsJson.optString("endtime");
        String reminders = jsBean().argsJson.optString("reminders");
        // All five values go to addEvent as raw strings, with missing keys as "" from optString; a
        // JSONException while building {"id": eventId} means no callback is sent.
        int eventId = CalendarHelper.addEvent(jsHost().getContext(), title, description, begintime, endtime, reminders);
        JSONObject result = new JSONObject();
        try {
            result.put("id", eventId);
            jsCallback(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
