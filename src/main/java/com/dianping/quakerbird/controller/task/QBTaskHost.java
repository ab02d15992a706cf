/*
 * Public host type that adds no behavior of its own. Each constructor forwards to the matching
 * QBHostWrapper constructor, so creating one registers the host with QBService and starts creating
 * the controller. A null or empty alias keeps the "UNKNOWN" default.
 */
package com.dianping.quakerbird.controller.task;

import android.content.Context;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

/**
 * 开放给外面使用的QBHost
 * <p>
 */
public class QBTaskHost extends QBHostWrapper {
    static {
        b.a("1efe15313a1ce68f6c70f8d6854da4a3");
    }

    public QBTaskHost(Context context, String content, int[] logType, JSONObject data,
                      JSONObject option, String alias) {
        super(context, content, logType, data, option, alias);
    }

    public QBTaskHost(Context context, String content, int[] logType, JSONObject data, JSONObject option) {
        super(context, content, logType, data, option);
    }

    public QBTaskHost(Context context, String content, int[] logType, JSONObject data) {
        super(context, content, logType, data);
    }

    public QBTaskHost(Context context, String content, int[] logType) {
        super(context, content, logType);
    }
}
