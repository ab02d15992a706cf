/*
 * Connects one mini app, identified by miniAppId, to the shared MCEventRouter. registerReceiver
 * subscribes each action the filter lists and installs a receiver, and unregisterReceiver reverses
 * both steps, so the two are meant to be called in pairs with the same filter. An incoming event
 * passes the filter, moves to the UI thread, has its JSON parameters parsed into a map, and then
 * reaches the IMCEventHandle.
 */
package com.meituan.doraemon.api.event;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.router.IMCEventReceiver;
import com.meituan.doraemon.api.router.MCEventRouter;
import com.meituan.doraemon.api.thread.MCThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @class 小程序事件体
 */
public class MCEmitEvent {
    private final String miniAppId;
    private IMCEventHandle handle;
    private ActionFilter filter;

    static {
        b.a("9f8cf1004810db62560a7179dbd233e3");
    }

    public MCEmitEvent(@NonNull String miniAppId, @NonNull IMCEventHandle handle) {
        this.miniAppId = miniAppId;
        this.handle = handle;
        // Without an explicit filter, DefaultActionFilter is used, so every received action is
        // dispatched.
        this.filter = new DefaultActionFilter();
    }

    public MCEmitEvent(@NonNull String miniAppId, @NonNull IMCEventHandle handle, ActionFilter filter) {
        this.miniAppId = miniAppId;
        this.handle = handle;
        // A null filter is allowed. Registration then subscribes no actions, and every received
        // action is dispatched.
        this.filter = filter;
    }

    public void registerReceiver() {
        if (filter != null && filter.getActions().size() > 0) {
            for (String action : filter.getActions()) {
                MCEventRouter.getInstance().subscribe(action, miniAppId);
            }
        }
        MCEventRouter.getInstance().registerReceiver(miniAppId, new IMCEventReceiver() {
            @Override
            public void onReceive(final String action, final String jsonParams) {
                // The filter runs on whatever thread calls onReceive; only accepted actions are
                // posted to the UI thread.
                if (filter == null || filter.filter(action)) {
                    MCThreadUtil.executeOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (handle != null) {
                                Map<String, Object> data;
                                if (!TextUtils.isEmpty(jsonParams)) {
                                    try {
                                        // Gson maps JSON numbers to Double here; for example,
                                        // {"n":1} gives n = 1.0.
                                        data = new Gson().fromJson(jsonParams, HashMap.class);
                                    } catch (JsonSyntaxException e) {
                                        // Text that is not valid JSON is still delivered, wrapped
                                        // under the "data" key.
                                        data = new HashMap<String, Object>();
                                        data.put("data", jsonParams);
                                        MCLog.codeLog("MCEmitEvent", e.getCause());
                                    }
                                } else {
                                    // Empty or null params become an empty map instead of null.
                                    data = new HashMap<String, Object>();
                                }

                                MCLog.logan("mcuser", "MCEmitEvent:" + action);
                                handle.process(action, data);
                            }
                        }
                    });
                }
            }
        });
    }

    public void unregisterReceiver() {
        if (filter != null && filter.getActions().size() > 0) {
            for (String action : filter.getActions()) {
                MCEventRouter.getInstance().unsubscribe(action, miniAppId);
            }
        }
        MCEventRouter.getInstance().unregisterReceiver(miniAppId);
    }
}
