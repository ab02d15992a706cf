/*
 * Connects one mini app to MCEventRouter. registerReceiver first subscribes the mini app id to
 * every action its filter lists, then installs a single receiver for that id. Each delivered event
 * that passes the filter is decoded and handed to the IMCEventHandle on the UI thread.
 * unregisterReceiver undoes both steps for the same actions, so the two calls are meant to be
 * paired on one instance.
 */
package com.meituan.doraemon.container.event;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.router.IMCEventReceiver;
import com.meituan.doraemon.router.MCEventRouter;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.HashMap;
import java.util.Map;

public class MCEmitEvent {
    private final String miniAppId;
    private IMCEventHandle handle;
    private ActionFilter filter;

    static {
        b.a("17d3e7efd5180e7605badada554030d6");
    }

    public MCEmitEvent(@NonNull String miniAppId, @NonNull IMCEventHandle handle) {
        this.miniAppId = miniAppId;
        this.handle = handle;
        // Without an explicit filter, DefaultActionFilter is used, so every received action
        // reaches the handle.
        filter = new DefaultActionFilter();
    }

    public MCEmitEvent(@NonNull String miniAppId, @NonNull IMCEventHandle handle, ActionFilter filter) {
        this.miniAppId = miniAppId;
        this.handle = handle;
        this.filter = filter;
    }

    /**
     * Subscriptions are made before the receiver is registered; with a null filter or an empty
     * action list, only the receiver is registered.
     */
    public void registerReceiver() {
        if (filter != null && filter.getActions().size() > 0) {
            for (String action : filter.getActions()) {
                MCEventRouter.getInstance().subscribe(action, miniAppId);
            }
        }
        MCEventRouter.getInstance().registerReceiver(miniAppId, new IMCEventReceiver() {
            @Override
            public void onReceive(final String action, final String jsonParams) {
                // A null filter lets every action through, the same as the default filter.
                if (filter == null || filter.filter(action)) {
                    // Decoding and handle.process run on the UI thread, not on the thread that
                    // delivered the event.
                    MCThreadUtil.executeOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (handle != null) {
                                Map<String, Object> paramMap;
                                // A null or empty payload gives an empty map, so the handle always
                                // gets a non-null map in this case.
                                if (!TextUtils.isEmpty(jsonParams)) {
                                    Gson gson = new Gson();
                                    try {
                                        // Gson decodes into an untyped HashMap, so JSON numbers
                                        // arrive as Double values and nested objects as maps;
                                        // malformed JSON falls back to an empty map after logging
                                        // the cause.
                                        paramMap = gson.fromJson(jsonParams, HashMap.class);
                                    } catch (JsonSyntaxException e) {
                                        paramMap = new HashMap<>();
                                        MCLog.codeLog("MCEmitEvent", e.getCause());
                                    }
                                } else {
                                    paramMap = new HashMap<>();
                                }
                                MCLog.logan("MCEmitEvent:" + action);
                                handle.process(action, paramMap);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Unsubscribes the same actions that registerReceiver subscribed, then removes the receiver
     * for this mini app id.
     */
    public void unregisterReceiver() {
        if (filter != null && filter.getActions().size() > 0) {
            for (String action : filter.getActions()) {
                MCEventRouter.getInstance().unSubscribe(action, miniAppId);
            }
        }
        MCEventRouter.getInstance().unRegisterReceiver(miniAppId);
    }
}
