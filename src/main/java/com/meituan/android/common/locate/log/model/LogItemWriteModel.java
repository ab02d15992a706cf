/*
 * Formats single log entries. getStr wraps a message between two copies of its tag and adds an
 * optional tail. The nested LogContentWithTime stamps content with its creation time and renders
 * both as JSON, parsing the content as a JSON object when asked.
 */
package com.meituan.android.common.locate.log.model;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.MTDateUtils;
import com.meituan.android.paladin.PaladinResources;

import java.util.Date;

import org.json.JSONObject;

public class LogItemWriteModel {
    static {
        PaladinResources.register("573a40521c76bb3bf1375ef7cc1795fb");
    }

    String TagMessage;
    String TAG;
    String additionalMessage;

    public LogItemWriteModel(String tag, String tagMessage, String additionalMessage) {
        TAG = tag;
        TagMessage = tagMessage;
        this.additionalMessage = additionalMessage;
    }

    /**
     * Tag A, message m and tail x give "#A#m#A#x" plus a newline. An empty or null tail leaves
     * "#A#m#A#" and the newline.
     */
    public String getStr() {
        StringBuilder sb = new StringBuilder();
        sb.append("#" + TAG + "#");
        sb.append(TagMessage);
        sb.append("#" + TAG + "#");
        if (!TextUtils.isEmpty(additionalMessage)) {
            sb.append(additionalMessage);
        }
        sb.append('\n');
        return sb.toString();
    }

    public static class LogContentWithTime {

        String time;
        String content;
        boolean isFormat = false;

        public LogContentWithTime(String content, boolean isFormat) {
            // If formatting throws, time stays null and getJson then leaves out the Time key,
            // because putOpt skips null values.
            try {
                time = MTDateUtils.mYearMonthDayHMS.format(new Date());
            } catch (Throwable e) {
                time = null;
            }
            this.content = content;
            this.isFormat = isFormat;
        }

        public String getJson() {
            JSONObject mholder = new JSONObject();
            try {
                mholder.putOpt("Time", time);
                if (isFormat) {
                    // Content that is not a valid JSON object throws here. Time is already set, so
                    // the output keeps Time but has no Content key.
                    JSONObject contentObj = new JSONObject(content);
                    mholder.putOpt("Content", contentObj);
                } else {
                    mholder.putOpt("Content", content);
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }
            return mholder.toString();
        }

    }
}
