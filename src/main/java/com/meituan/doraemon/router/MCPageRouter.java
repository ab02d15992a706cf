/*
 * Opens pages by path or URI. build validates its input and returns a builder; start derives a URI
 * from the path when none is set, checks it against up to three tiers of IPageFilter, and hands
 * the request to the IPageHandler. Global filters go first, and any one that passes admits the
 * URL; otherwise the app filters (skipped for mini-app targets) and then the source mini app's
 * filters decide. The copy-on-write lists and the concurrent map let filters be added while start
 * iterates.
 */
package com.meituan.doraemon.router;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.log.MCLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MCPageRouter {

    static {
        b.a("d039cbdf6d2ff383db7eae7b5bfa24a1");
    }

    /**
     * Name of the query parameter read from a hierarchical path to fill toMiniAppId when the
     * request has none.
     */
    public static final String DORAEMON_INTENT_KEY = "miniappid";
    public static final String DORAEMON_INTENT_START_TIME = "processStartTime";
    public static final String DORAEMON_INTENT_PROCESS_NAME = "processName";
    public static final String DORAEMON_INTENT_PARAMS = "otherParams";
    public static final String URI_HTTP = "http";
    public static final String URI_HTTPS = "https";

    private static final String TAG = "MCPageRouter";

    private IPageHandler mHandler;
    private List<IPageFilter> globalFiter;//全局的权限验证
    /**
     * Keyed by fromMiniAppId, the mini app the request comes from, not by the target.
     */
    private Map<String, List<IPageFilter>> miniAppFilter;//小程序级的权限
    private List<IPageFilter> appFilter;//主应用级的权限

    private volatile static MCPageRouter instance = null;

    public static MCPageRouter getInstance() {
        if (instance == null) {
            synchronized (MCPageRouter.class) {
                if (instance == null) {
                    instance = new MCPageRouter();
                }
            }
        }
        return instance;
    }

    private MCPageRouter() {
        globalFiter = new CopyOnWriteArrayList<>();
        miniAppFilter = new ConcurrentHashMap<>();
        appFilter = new CopyOnWriteArrayList<>();

        // DefaultPageFilter is installed first, so URLs on its host suffixes or schemes pass the
        // first tier.
        addGlobalFilter(new DefaultPageFilter());

        mHandler = new DefaultPageHandler();
    }

    /**
     * 使用路径构建请求
     *
     * @param path 请求路径
     * @return RouterPageRequest.Builder
     */
    public RouterPageRequest.Builder build(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new RouterException("Parameter invalid!");
        }
        return new RouterPageRequest.Builder(path);
    }

    /**
     * 使用uri构建请求
     *
     * @param uri 请求uri
     * @return RouterPageRequest.Builder
     */
    public RouterPageRequest.Builder build(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            throw new RouterException("Parameter invalid!");
        }
        return new RouterPageRequest.Builder(uri);
    }

    /**
     * 跳转路由
     */
    public boolean start(RouterPageRequest request) {

        MCLog.i(TAG, "【页面路由】开始分发_" + request.path);
        //判断是否初始化
        if (!MCEnviroment.isInitialized()) {
            MCLog.e(TAG, "容器未初始完成");
            return false;
        }

        //判断请求合法性
        boolean checkParamsResult = parseParameters(request);
        if (!checkParamsResult) {
            MCLog.e(TAG, "参数不合法");
            return false;
        }

        boolean result = true;

        //全局验证
        for (IPageFilter iPageFilter : globalFiter) {
            if (iPageFilter != null) {
                result = iPageFilter.process(request.uri.toString());
            }
            if (result) {
                break;
            }
        }

        //只有当全局验证不通过时才进行
        if (!result) {
            // For a target that is not a mini app and with no app filters added, result stays
            // false from the global tier.
            if (request.toType != RouterPageType.MINIAPP) {
                for (IPageFilter iPageFilter : appFilter) {
                    if (iPageFilter != null) {
                        result = iPageFilter.process(request.uri.toString());
                    }
                    if (result) {
                        break;
                    }
                }
            }
            // 小程序的外链过滤器对它打开的每个页面都生效（外链须先通过App过滤器）
            if ((result || request.toType == RouterPageType.MINIAPP) && !TextUtils.isEmpty(request.fromMiniAppId)) {
                List<IPageFilter> filterList = miniAppFilter.get(request.fromMiniAppId);
                if (filterList != null) {
                    // 其次验证小程序的白名单
                    for (IPageFilter iPageFilter : filterList) {
                        if (iPageFilter != null) {
                            result = iPageFilter.process(request.uri.toString());
                        }
                        if (result) {
                            break;
                        }
                    }
                } else {
                    // 该小程序未设置过滤器时默认放行
                    result = true;
                }
            }
        }

        if (!result) {
            MCLog.e(TAG, "权限/白名单校验不通过");
            return false;
        }

        MCLog.i(TAG, "【页面路由】分发完成_" + request.path);

        // The constructor sets mHandler to DefaultPageHandler, so the outcome is whether that
        // handler started an activity.
        if (mHandler != null) {
            return mHandler.handle(request);
        }
        return false;
    }

    private boolean parseParameters(RouterPageRequest request) {
        if (request == null) {
            return false;
        }
        //如果已经直接存在了
        if (request.uri != null) {
            return true;
        }

        if (TextUtils.isEmpty(request.path)) {
            return false;
        }

        StringBuilder uriStr = new StringBuilder();

        // A path starting with the MINIAPP type name, with or without a leading slash, becomes
        // getMiniPrefix() plus the path, with a slash inserted only when the path lacks one.
        if (request.path.startsWith(RouterPageType.MINIAPP.name)
                || request.path.startsWith("/" + RouterPageType.MINIAPP.name)) {
            //对于miniapp://　与 miniapp:///的支持
            request.toType = RouterPageType.MINIAPP;
            uriStr.append(MCEnviroment.getMiniPrefix());
            if (!request.path.startsWith("/")) {
                uriStr.append("/");
            }
            uriStr.append(request.path);
        } else if (request.path.startsWith(URI_HTTP) || request.path.startsWith(URI_HTTPS)) {
            request.toType = RouterPageType.WEB;
            String encodePath = "";
            try {
                encodePath = URLEncoder.encode(request.path, "UTF-8");
            } catch (Throwable t) {
                MCLog.codeLog(TAG, t);
            }
            uriStr.append(MCEnviroment.getAppH5Url());
            uriStr.append(encodePath);
        } else {
            request.toType = RouterPageType.NATIVE;
            //对于没头的路径默认指向内部native页面
            if (!request.path.startsWith(MCEnviroment.getNativePrefix())) {
                uriStr.append(MCEnviroment.getNativePrefix());
            }

            if (uriStr.length() > 0 && uriStr.charAt(uriStr.length() - 1) != '/' && !request.path.startsWith("/")) {
                uriStr.append("/");
            }

            uriStr.append(request.path);
        }

        request.uri = Uri.parse(uriStr.toString());

        // getQueryParameter throws on opaque URIs such as "mailto:x", so only hierarchical paths
        // are read; "detail?miniappid=m1" sets toMiniAppId to "m1".
        if (TextUtils.isEmpty(request.toMiniAppId) && !Uri.parse(request.path).isOpaque()) {
            String miniAppId = Uri.parse(request.path).getQueryParameter(DORAEMON_INTENT_KEY);
            if (!TextUtils.isEmpty(miniAppId)) {
                request.toMiniAppId = miniAppId;
            }
        }

        return true;
    }

    /**
     * 添加某一个小程序的访问外链过滤器
     */
    public void addMiniAppFilter(String miniAppId, IPageFilter filter) {
        if (TextUtils.isEmpty(miniAppId) || filter == null) {
            return;
        }

        // The lock makes get-create-put atomic, so two adds for the same id can't each build their
        // own list and lose one filter.
        synchronized (miniAppFilter) {
            List<IPageFilter> iPageFilters = miniAppFilter.get(miniAppId);
            if (iPageFilters == null) {
                iPageFilters = new CopyOnWriteArrayList<>();
            }
            iPageFilters.add(filter);

            miniAppFilter.put(miniAppId, iPageFilters);
        }
    }

    /**
     * 添加App访问外链过滤器
     */
    public void addAppFilter(IPageFilter filter) {
        if (filter == null) {
            return;
        }
        appFilter.add(filter);
    }

    /**
     * 清除添加的App过滤器
     */
    public void clearAppFilter() {
        appFilter.clear();
    }

    /**
     * 清除某一个小程序的过滤器
     *
     * @param miniAppId miniappId
     */
    public void clearMiniAppFilter(String miniAppId) {
        if (TextUtils.isEmpty(miniAppId)) {
            return;
        }
        synchronized (miniAppFilter) {
            // Once the entry is removed, that mini app's tier admits every URL it is asked about.
            miniAppFilter.remove(miniAppId);
        }

    }

    /**
     * 添加全局权限验证
     *
     * @param filter 过滤器
     */
    public void addGlobalFilter(IPageFilter filter) {
        if (filter == null) {
            return;
        }
        // Global filters can only be added, never removed, so DefaultPageFilter always stays
        // first.
        globalFiter.add(filter);
    }
}
