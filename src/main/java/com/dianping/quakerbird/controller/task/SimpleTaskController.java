/*
 * Concrete subclass that passes every constructor argument straight to TaskController, so creating
 * one registers the host and queues the JS-side creation call.
 */
package com.dianping.quakerbird.controller.task;

import android.content.Context;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class SimpleTaskController extends TaskController {

    static {
        b.a("1efe15313a1ce68f6c70f8d6854da4a3");
    }

    public SimpleTaskController(Context context, String pageId, int[] ids, JSONObject loadParams, JSONObject initParams, String pageName) {
        super(context, pageId, ids, loadParams, initParams, pageName);
    }
}
