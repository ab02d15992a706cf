/*
 * String constants naming the router events and cross-process commands used by MCEventRouter.
 * BUNDLE_ACTION and BUNDLE_EXTRAS are not events but the Bundle keys that carry an action and its
 * parameters between processes. The PROCESS_EVENT_ROUTER_ values are the commands a mini-app
 * process sends to the main process for sends, registrations and subscriptions. Matching is by
 * exact text, so changing a value breaks any process still using the old one.
 */
package com.meituan.doraemon.api.router;

import com.meituan.android.paladin.b;

/**
 * 路由支持的事件
 */

public class EventAction {

    static {
        b.a("4e9ab1ed37396105a5184dad8e2ff56e");
    }

    /**
     * 重启miniApp事件
     */
    public static final String MINIAPP_RELOAD = "miniapp:reload";

    /**
     * 退出miniApp事件
     */
    public static final String MINIAPP_EXIT = "miniapp:exit";

    /**
     * 登录事件
     */
    public static final String LOGIN_IN = "app:login";

    /**
     * 登出事件
     */
    public static final String LOGIN_OUT = "app:logout";

    /**
     * 日志记录事件
     */
    public static final String LOG_RECORD = "app:log_record";

    /**
     * 小程序进程中，事件发送到主进程之后再分发的渠道
     */
    public static final String PROCESS_EVENT_ROUTER_SEND = "app:process_event_router_send";

    /**
     * 事件发送到预加载进程
     */
    public static final String PROCESS_SEND_TO_PRELOAD = "app:process_send_to_preload";

    /**
     * Its text differs from PROCESS_SEND_TO_PRELOAD, so code comparing action strings treats the
     * two as separate commands.
     */
    public static final String PROCESS_SEND_SYNC_TO_PRELOAD = "app:process_send_sync_to_preload";

    /**
     * 跨进程页面路由请求
     */
    public static final String PROCESS_PAGE_ROUTER_SEND = "app:process_page_router_send";

    /**
     * 跨进程注册事件接收器
     */
    public static final String PROCESS_EVENT_ROUTER_REGISTER = "app:process_event_router_register";

    /**
     * 跨进程取消注册事件接收器
     */
    public static final String PROCESS_EVENT_ROUTER_UNREGISTER = "app:process_event_router_unregister";

    /**
     * 跨进程订阅事件
     */
    public static final String PROCESS_EVENT_ROUTER_SUBSCRIBE = "app:process_event_router_subscribe";

    /**
     * 跨进程取消订阅事件
     */
    public static final String PROCESS_EVENT_ROUTER_UNSUBSCRIBE = "app:process_event_router_unsubscribe";

    /**
     * 跨进程传递时Bundle中事件名称的key
     */
    public static final String BUNDLE_ACTION = "app:bundle_action";

    /**
     * 跨进程传递时Bundle中事件参数的key
     */
    public static final String BUNDLE_EXTRAS = "app:bundle_extras";

    /**
     * 进程中Activity销毁的事件
     */
    public static final String PROCESS_ACTIVITY_DESTROY = "app:process_activity_destroy";

    /**
     * 应用其他进程和应用主进程心跳
     */
    public static final String PROCESS_HEARTBEAT = "app:heartbeat";

    /**
     * 进程生命周期：初始化
     */
    public static final String PROCESS_LIFY_CYCLE_INIT = "app:process_init";


    /**
     * 进程生命周期：绑定
     */
    public static final String PROCESS_LIFY_CYCLE_BIND = "app:process_bind";

    /**
     * 进程生命周期：展示
     */
    public static final String PROCESS_LIFY_CYCLE_SHOW = "app:process_show";

    /**
     * 进程生命周期：隐藏
     */
    public static final String PROCESS_LIFY_CYCLE_HIDE = "app:process_hide";

    /**
     * 进程生命周期：创建
     */
    public static final String PROCESS_LIFY_CYCLE_CREATE = "app:process_create";

    /**
     * 进程生命周期：重用
     */
    public static final String PROCESS_LIFY_CYCLE_REUSER = "app:process_reuse";

    /**
     * 进程生命周期：杀死
     */
    public static final String PROCESS_LIFY_CYCLE_KILL = "app:process_kill";

    /**
     * RN灰度改变信令
     */
    public static final String ENTRY_GRAY_CHANGED = "app:entry_gray_changed";

    /**
     * Every member is a static constant, so an instance holds no state.
     */
    public EventAction() {

    }
}
