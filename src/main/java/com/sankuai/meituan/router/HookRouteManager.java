/*
 * Registers URIs through chains of ChainRouteHandler objects, each chain wrapped in a
 * RegisteredRouteHandler. register checks each URI with RouteInstrumentation.findHandler. A new
 * handler is linked into the chain of each URI that a RegisteredRouteHandler already holds: at the
 * head when its priority is -1, otherwise after the last chain link. The remaining URIs are
 * registered together under one new RegisteredRouteHandler. A route call goes from the container
 * to the chain head, then link by link until some link overrides it. reportUnregisteredEntries
 * reports entry URLs for which findHandler finds no handler.
 */
package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.debug.MCDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class HookRouteManager {

    private static final String TAG = "MCHookRouteManager";

    static {
        com.meituan.android.paladin.b.a("110b5f862e76745ef4b5dc370b3fb9ff");
    }

    /**
     * 注册处理器：已由容器注册过的uri挂到已有的调用链上，其余uri新建容器处理器注册
     */
    public static void register(ChainRouteHandler pageRouteHandler) {
        // Returns silently on a null handler or a null filter list; a ChainRouteHandler that
        // neither overrides the filter nor has a next link yields null here and is skipped.
        if (pageRouteHandler == null || pageRouteHandler.uriWithoutQueryFilter() == null) {
            return;
        }

        String[] uris = pageRouteHandler.uriWithoutQueryFilter();


        // 最终没有注册过的uri，需要进行注册前必然是经过判断的
        List<String> uriList = new ArrayList<>();
        // Counts URIs whose existing chain already holds a handler of the same class; when it
        // equals uris.length, every URI was a duplicate.
        int sameCount = 0;
        for (String uri : uris) {
            // Every URI is added first and removed only when an existing RegisteredRouteHandler
            // takes it; URIs with no handler, or (outside debug) with a non-container handler,
            // stay and are registered below.
            uriList.add(uri);
            RouteHandler handler = RouteInstrumentation.findHandler(uri);
            if (handler != null) {
                MCLog.e(TAG, "已注册过uri=" + uri);
                if (handler instanceof RegisteredRouteHandler) {
                    uriList.remove(uri);
                    RegisteredRouteHandler registeredRouteHandler = (RegisteredRouteHandler) handler;
                    // The duplicate check compares class names along the chain, so a second
                    // instance of the same class is not linked again for that URI.
                    if (hasSameHandler(registeredRouteHandler.getHandler(), pageRouteHandler.getClass().getName())) {
                        sameCount = sameCount + 1;
                        continue;
                    }
                    // 优先级为-1时插到链首，否则追加到链尾
                    boolean shouldStandHead = pageRouteHandler.getPriority() == -1;
                    if (shouldStandHead) {
                        pageRouteHandler.setNext(registeredRouteHandler.getHandler());
                        registeredRouteHandler.setHandler(pageRouteHandler);
                    } else {
                        // appendHandler walks the ChainRouteHandler links and inserts the new
                        // handler before the first handler of another type, or at the tail.
                        appendHandler(registeredRouteHandler.getHandler(), pageRouteHandler);
                    }
                    MCLog.e(TAG, "形成调用链" + pageRouteHandler.toString());
                } else {
                    // 如果已经注册了旧的且不是重复注册，只允许通过容器组件来设计拦截或者预处理
                    String errorMsg = "没有通过容器来注册uri，uri=" + uri;
                    // In debug builds a URI owned by a handler outside the container aborts
                    // registration with an exception; otherwise it is only logged and the URI
                    // stays in uriList.
                    if (MCDebug.isDebug()) {
                        throw new RuntimeException(errorMsg);
                    }
                    MCLog.codeLog(TAG, errorMsg);
                }
            }
        }

        // 如果全部都是重复注册的，那就不需要在走下面新增uri的注册的，因为本身就已经注册过了
        if (uris.length == sameCount) {
            MCLog.e(TAG, "重复注册");
            return;
        }

        // 所有uri都已挂到已有的调用链上
        if (uriList.isEmpty()) {
            MCLog.e(TAG, "已存在，无需注册");
            return;
        }

        // 为未注册的uri新建容器处理器并注册
        RegisteredRouteHandler registeredHandler = new RegisteredRouteHandler(pageRouteHandler, uriList);
        // One RegisteredRouteHandler serves all remaining URIs; its uriWithoutQueryFilter returns
        // this list rather than the handler's own filter.
        RouteInstrumentation.registerHandler(registeredHandler);

        for (String uri : uriList) {
            MCLog.e(TAG, "注册完成,uri=" + uri);
        }
    }

    /**
     * Recurses through getNext comparing runtime class names; the walk returns false at null or at
     * the first link that is not a ChainRouteHandler, so links past such a link are never checked.
     */
    private static boolean hasSameHandler(RouteHandler pageRouteHandler, String className) {
        if (pageRouteHandler == null) {
            MCLog.e(TAG, "pageRouteHandler == null");
            return false;
        }

        if (pageRouteHandler instanceof ChainRouteHandler) {
            ChainRouteHandler compositeHandler = (ChainRouteHandler) pageRouteHandler;
            if (TextUtils.equals(compositeHandler.getClass().getName(), className)) {
                MCLog.e(TAG, "找到相同处理器，classname=" + className);
                return true;
            }
            return hasSameHandler(compositeHandler.getNext(), className);
        }

        MCLog.e(TAG, "非容器相关处理器");
        return false;
    }


    /**
     * Recurses until head's next is not a ChainRouteHandler, then splices append in after head. A
     * non-null non-chain next becomes append's next and so stays at the end. When head has no
     * next, append keeps whatever next it already had. head must be non-null.
     */
    private static void appendHandler(ChainRouteHandler head, ChainRouteHandler append) {
        if (!(head.getNext() instanceof ChainRouteHandler)) {
            MCLog.e(TAG, "setNextHandler end");
            if (head.getNext() != null) {
                append.setNext(head.getNext());
            }
            head.setNext(append);
            return;
        }

        appendHandler((ChainRouteHandler) head.getNext(), append);
    }


    /**
     * 上报未注册到页面路由中的入口url
     */
    public static void reportUnregisteredEntries(Set<String> ownUrls) {
        // ownUrls and its elements must be non-null; each entry is checked independently and may
        // produce its own report.
        for (String url : ownUrls) {
            if (url.startsWith("http") || url.startsWith("https")) {
                // For http(s) entries the lookup uses the app H5 URL cut at its first '?', and the
                // entry url is only the reported value; nothing is reported when the H5 URL is
                // empty.
                String h5Url = MCEnviroment.getAppH5Url();
                if (!TextUtils.isEmpty(h5Url)) {
                    RouteHandler handler = RouteInstrumentation.findHandler(h5Url.split("\\?")[0]);
                    if (handler == null) {
                        MCLog.report("入口灰度", "H5 URL未注册到页面路由中", url);
                    }
                }
            } else {
                // Other entries are looked up exactly as given, query included.
                RouteHandler handler = RouteInstrumentation.findHandler(url);
                if (handler == null) {
                    MCLog.report("入口灰度", "Native URL未注册到页面路由中", url);
                }
            }
        }
    }

    /**
     * One link in a handler chain: each RouteHandler call is forwarded to the next link. At the
     * tail, value-returning calls fall back to RouteHandler's defaults and the loading-activity
     * callbacks do nothing. Subclasses override a call to handle it themselves, and register reads
     * priority -1 to place the handler at the head.
     */
    public static class ChainRouteHandler extends RouteHandler {

        private int priority = 0;

        /**
         * The next link in the chain, read and written only through getNext and setNext.
         */
        private RouteHandler originHandler;

        public ChainRouteHandler() {
        }

        public ChainRouteHandler(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        protected RouteHandler getNext() {
            return originHandler;
        }

        protected void setNext(RouteHandler nativePageRouteHandler) {
            this.originHandler = nativePageRouteHandler;
        }

        @Override
        protected String[] uriWithoutQueryFilter() {
            if (getNext() == null) {
                return super.uriWithoutQueryFilter();
            }
            return getNext().uriWithoutQueryFilter();
        }

        @Override
        protected boolean processIntent(Context context, Intent routingIntent, int originRequestCode, Bundle optionsBundle) {
            if (getNext() == null) {
                return super.processIntent(context, routingIntent, originRequestCode, optionsBundle);
            }
            return getNext().processIntent(context, routingIntent, originRequestCode, optionsBundle);
        }

        @Override
        protected int getLoadingThemeId() {
            if (getNext() == null) {
                return super.getLoadingThemeId();
            }
            return getNext().getLoadingThemeId();
        }

        @Override
        protected View getLoadingContentView(Activity activity) {
            if (getNext() == null) {
                return super.getLoadingContentView(activity);
            }
            return getNext().getLoadingContentView(activity);
        }

        @Override
        protected void onLoadingActivityCreate(Activity activity, Intent extraIntent) {
            // At the tail the lifecycle callbacks do nothing, unlike RouteHandler, whose create
            // callback finishes the loading activity and whose result callback sets the activity
            // result.
            if (getNext() == null) {
                return;
            }
            getNext().onLoadingActivityCreate(activity, extraIntent);
        }

        @Override
        protected void onLoadingActivityDestroy(Activity activity, Intent extraIntent) {
            if (getNext() == null) {
                return;
            }
            getNext().onLoadingActivityDestroy(activity, extraIntent);
        }

        @Override
        protected void onLoadingActivityResult(Activity activity, Intent data, int requestCode, int resultCode, Intent extraIntent) {
            if (getNext() == null) {
                return;
            }
            getNext().onLoadingActivityResult(activity, data, requestCode, resultCode, extraIntent);
        }
    }


    /**
     * Container entry registered with RouteInstrumentation: it delegates every call to the current
     * chain head, and setHandler lets register install a new head without registering again.
     */
    public static class RegisteredRouteHandler extends RouteHandler {

        private ChainRouteHandler handler;

        private List<String> uris;


        public RegisteredRouteHandler(ChainRouteHandler handler, List<String> uris) {
            this.handler = handler;
            this.uris = uris;
        }

        @Override
        protected String[] uriWithoutQueryFilter() {
            // With a URI list, which register always passes, the registered URIs come from it;
            // with null the filter falls back to the chain head's.
            if (uris != null) {
                return uris.toArray(new String[0]);
            }
            return handler.uriWithoutQueryFilter();
        }

        @Override
        protected boolean processIntent(Context context, Intent routingIntent, int originRequestCode, Bundle optionsBundle) {
            return handler.processIntent(context, routingIntent, originRequestCode, optionsBundle);
        }

        @Override
        protected int getLoadingThemeId() {
            return handler.getLoadingThemeId();
        }

        @Override
        protected View getLoadingContentView(Activity activity) {
            return handler.getLoadingContentView(activity);
        }

        @Override
        protected void onLoadingActivityCreate(Activity activity, Intent extraIntent) {
            handler.onLoadingActivityCreate(activity, extraIntent);
        }

        @Override
        protected void onLoadingActivityDestroy(Activity activity, Intent extraIntent) {
            handler.onLoadingActivityDestroy(activity, extraIntent);
        }

        @Override
        protected void onLoadingActivityResult(Activity activity, Intent data, int requestCode, int resultCode, Intent extraIntent) {
            handler.onLoadingActivityResult(activity, data, requestCode, resultCode, extraIntent);
        }

        public ChainRouteHandler getHandler() {
            return handler;
        }

        public void setHandler(ChainRouteHandler handler) {
            this.handler = handler;
        }
    }
}
