package com.dianping.titans.js;

import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.InvalidJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.UrlVerifyStrategy;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import java.util.HashMap;

/**
 * The bridge's method table: page method name to handler class. A page call
 * ("js://_?method=..."), given to create, becomes a new handler bound to its page.
 */
public class JsEventDispatcher {
    /** Method name to handler class name. */
    private static HashMap<String, String> METHOD_CLASS_MAP = new HashMap<>();
    /** The pages open now, which published events reach. */
    private static final Set<JsHost> HOSTS = Collections.newSetFromMap(new WeakHashMap<JsHost, Boolean>());

    public static void register(String method, Class<?> handlerClass) {
        if (TextUtils.isEmpty(method) || handlerClass == null) {
            return;
        }
        synchronized (METHOD_CLASS_MAP) {
            METHOD_CLASS_MAP.put(method, handlerClass.getName());
        }
    }

    /** A method registered with its access signature, which this container does not check. */
    public static void register(String method, String signature, Class<?> handlerClass) {
        register(method, handlerClass);
    }

    /**
     * Registers the container's own methods (the Titans built-in set); a method the app has
     * registered already under a built-in's name (toast, openScheme...) keeps the app's handler.
     */
    public static void init() {
        HashMap<String, String> appMethods;
        synchronized (METHOD_CLASS_MAP) {
            appMethods = new HashMap<>(METHOD_CLASS_MAP);
        }
        JsHandlerFactory.registerBuiltinHandlers();
        synchronized (METHOD_CLASS_MAP) {
            METHOD_CLASS_MAP.putAll(appMethods);
        }
    }

    /** The handler for a page call, bound to the page; null when the method is unknown. */
    public static JsHandler create(JsHost host, String message) {
        JsBean bean = JsBean.parse(message);
        if (bean == null) {
            return null;
        }
        String className;
        synchronized (METHOD_CLASS_MAP) {
            className = METHOD_CLASS_MAP.get(bean.methodName);
        }
        if (className == null && ServiceLoader.isInitialized()) {
            // a method the app's modules name through ServiceLoader (BaseJsHandler services)
            Map<String, String> services = ServiceLoader.getServices().get(BaseJsHandler.class.getName());
            className = services == null ? null : services.get(bean.methodName);
        }
        if (className == null) {
            InvalidJsHandler invalid = new InvalidJsHandler();
            invalid.setErrMsg("no such method: " + bean.methodName);
            invalid.setJsHost(host);
            invalid.setJsBean(bean);
            return invalid;
        }
        try {
            Object handler = Class.forName(className).newInstance();
            if (!(handler instanceof JsHandler)) {
                return null;
            }
            JsHandler jsHandler = (JsHandler) handler;
            jsHandler.setJsHost(host);
            jsHandler.setJsBean(bean);
            return jsHandler;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs a page's call on the page: methods open to every page (type 1) always run, the others
     * only for a page whose url the host trusts (its white list).
     */
    public static JsHandler dispatch(final JsHost host, String message) {
        JsHandler jsHandler = create(host, message);
        if (jsHandler == null) {
            return null;
        }
        jsHandler.setJsHandlerVerifyStrategy(new UrlVerifyStrategy());
        jsHandler.doExec();
        host.putJsHandler(jsHandler);
        return jsHandler;
    }

    /** A page opens: events published from now on reach it. */
    public static void addHost(JsHost host) {
        synchronized (HOSTS) {
            HOSTS.add(host);
        }
    }

    public static void removeHost(JsHost host) {
        synchronized (HOSTS) {
            HOSTS.remove(host);
        }
    }

    /** Hands an event ({"action": ..., "data": ...}) to every open page that subscribed to it. */
    public static void publish(JSONObject event) {
        List<JsHost> hosts;
        synchronized (HOSTS) {
            hosts = new ArrayList<>(HOSTS);
        }
        for (JsHost host : hosts) {
            host.publish(event);
        }
    }
}
