/*
 * Shared string names for the event routers: Bundle keys for IPC payloads, IPC command names for
 * cross-process routing, and action names for app and mini-app events. Both sides match these
 * values by string equality, so changing one breaks any side that still uses the old text.
 */
package com.meituan.doraemon.router;

import com.meituan.android.paladin.b;

public class EventAction {
    static {
        b.a("d48e2092a34f74275af4d3d349865b3c");
    }

    /**
     * MCEventRouter uses these keys to pack an event's action and JSON params into a Bundle, both
     * when forwarding a send and when unpacking a delivered event.
     */
    public static final String BUNDLE_ACTION = "app:bundle_action";
    public static final String BUNDLE_EXTRAS = "app:bundle_extras";

    public static final String LOGIN_IN = "app:login";
    public static final String LOGIN_OUT = "app:logout";

    public static final String PROCESS_LIFY_CYCLE_INIT = "app:process_init";//初始化
    public static final String PROCESS_LIFY_CYCLE_CREATE = "app:process_create";//创建
    public static final String PROCESS_LIFY_CYCLE_BIND = "app:process_bind";//绑定
    public static final String PROCESS_LIFY_CYCLE_SHOW = "app:process_show";//展示
    public static final String PROCESS_LIFY_CYCLE_HIDE = "app:process_hide";//隐藏
    public static final String PROCESS_LIFY_CYCLE_KILL = "app:process_kill";//杀死
    public static final String PROCESS_LIFY_CYCLE_REUSER = "app:process_reuse";//重用

    public static final String PROCESS_HEARTBEAT = "app:heartbeat";//心跳

    public static final String PROCESS_PAGE_ROUTER_SEND = "app:process_page_router_send";

    public static final String PROCESS_EVENT_ROUTER_REGISTER = "app:process_event_router_register";
    public static final String PROCESS_EVENT_ROUTER_UNREGISTER = "app:process_event_router_unregister";
    public static final String PROCESS_EVENT_ROUTER_SUBSCRIBE = "app:process_event_router_subscribe";
    public static final String PROCESS_EVENT_ROUTER_UNSUBSCRIBE = "app:process_event_router_unsubscribe";
    public static final String PROCESS_EVENT_ROUTER_SEND = "app:process_event_router_send";

    /**
     * MCEventRouter skips its per-receiver dispatch log line for this action.
     */
    public static final String LOG_RECORD = "app:log_record";

    //小程序exit事件
    public static final String MINIAPP_EXIT = "miniapp:exit";
    public static final String MINIAPP_RELOAD = "miniapp:reload";

}
