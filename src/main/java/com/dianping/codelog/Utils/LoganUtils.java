/*
 * Rewrites a log record as a JSON string with the keys log, level, timestamp and category, and
 * passes it to Logan.w. One overload copies these fields from an existing record object. The other
 * builds them from separate arguments, uses the current time and forwards the tags. Both return
 * silently when the input is null, and both swallow any exception.
 */
package com.dianping.codelog.Utils;

import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

/**
 * 调用logan工具
 */
public class LoganUtils {

    static {
        b.a("6e8ec625df829f9ba4d833abba144c4b");
    }

    public static void writeLoganLog(JSONObject jsonObject) {

        if (jsonObject == null) {
            return;
        }

        JSONObject jsonObjectLogan = new JSONObject();

        try {
            // A missing key makes get or getString throw, so nothing is written. The record's time
            // value is stored under timestamp as a string.
            jsonObjectLogan.put("log", jsonObject.get("log"));
            jsonObjectLogan.put("level", jsonObject.getString("level"));
            jsonObjectLogan.put("timestamp", jsonObject.getString("time"));
            jsonObjectLogan.put("category", jsonObject.getString("category"));

            Logan.w(jsonObjectLogan.toString(), 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeLoganLog(String level, String category,String[] tags, String logInfo) {

        if (logInfo == null) {
            return;
        }

        JSONObject jsonObjectLogan = new JSONObject();

        try {
            // The message passes through UploadUtils.filterLog first, and here the timestamp is
            // the current time stored as a number rather than a string.
            jsonObjectLogan.put("log", UploadUtils.filterLog(logInfo));
            jsonObjectLogan.put("level", level);
            jsonObjectLogan.put("timestamp", System.currentTimeMillis());
            jsonObjectLogan.put("category", category);

            Logan.w(jsonObjectLogan.toString(), 3, tags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
