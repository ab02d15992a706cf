/*
 * Turns a navigation request, given as a path or a URI, into a concrete URI and page type, then
 * passes it to a page handler. start validates through parseParameters, which sorts a path into a
 * mini-app, native or web route, builds the URI from APIEnviroment prefixes, rewrites hosts in
 * debug builds and takes the target mini-app id from the query. parseParameters changes the
 * request in place, so the handler sees the derived toType, uri and toMiniAppId. The single
 * instance's handler is a DefaultPageHandler, set once in the constructor.
 */
package com.meituan.doraemon.api.router;

import com.meituan.doraemon.router.RouterPageType;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.debug.MCDebug;

import java.net.URLEncoder;
import java.util.Set;

public final class MCPageRouter {
    private static final String TAG = "MCPageRouter";
    public static final String DORAEMON_INTENT_KEY = "miniappid";
    public static final String DORAEMON_INTENT_PARAMS = "resultData";
    public static final String DORAEMON_INTENT_START_TIME = "processStartTime";
    public static final String DORAEMON_INTENT_PROCESS_PRELOAD = "processPreload";
    public static final String DORAEMON_INTENT_PROCESS_NAME = "processName";
    public static final String DORAEMON_INTENT_DEBUG_REQCODE_EXIST = "debugReqCodeExist";

    public static final String URI_HTTP = "http";
    public static final String URI_HTTPS = "https";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * router.
     */
    private static volatile MCPageRouter instance;
    private IPageHandler mHandler;

    /**
     * The second null check inside the class lock stops two threads that both saw null from
     * creating two routers.
     */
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
        mHandler = new DefaultPageHandler();
    }

    /**
     * Rejects a null or empty path at build time with an unchecked RouterException rather than
     * failing later in start.
     */
    public RouterPageRequest.Builder build(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new RouterException("Parameter invalid!");
        }
        return new RouterPageRequest.Builder(path);
    }

    public RouterPageRequest.Builder build(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            throw new RouterException("Parameter invalid!");
        }
        return new RouterPageRequest.Builder(uri);
    }

    /**
     * Returns false when validation fails or no handler is set; otherwise the handler's result is
     * the answer.
     */
    public boolean start(RouterPageRequest request) {
        MCLog.i(TAG, "【页面路由】开始分发_" + request.path);
        if (!parseParameters(request)) {
            MCLog.e(TAG, "参数不合法");
            return false;
        }
        MCLog.i(TAG, "【页面路由】分发完成_" + request.path);
        if (mHandler != null) {
            return mHandler.handle(request);
        }
        return false;
    }

    private boolean parseParameters(RouterPageRequest request) {
        if (request == null) {
            return false;
        }
        // A preset uri is used as is: no page type is derived, no debug rewrite happens and
        // toMiniAppId is not filled from the query.
        if (request.uri != null) {
            return true;
        }
        if (TextUtils.isEmpty(request.path)) {
            return false;
        }

        StringBuilder uriBuilder = new StringBuilder();
        APIEnviroment env = APIEnviroment.getInstance();
        final String miniAppUriPrefix = RouterPageType.MINIAPP.name + "\u003F";
        // Paths with the mini-app prefix, with or without a leading slash, take the last branch;
        // "http..." or "https..." paths are web; everything else is native.
        if (!request.path.startsWith(miniAppUriPrefix) && !request.path.startsWith("/" + miniAppUriPrefix)) {
            if (!request.path.startsWith(URI_HTTP) && !request.path.startsWith(URI_HTTPS)) {
                request.toType = RouterPageType.NATIVE;
                if (!request.path.contains(":") && !request.path.startsWith(env.getNativePrefix())) {
                    uriBuilder.append(env.getNativePrefix());
                }
                // Adds a slash only when a prefix was added, it lacks a trailing '/' and the path
                // lacks a leading one, so exactly one separator joins them.
                if (uriBuilder.length() > 0 && uriBuilder.charAt(uriBuilder.length() - 1) != '/' && !request.path.startsWith("/")) {
                    uriBuilder.append("/");
                }
                uriBuilder.append(request.path);
            } else {
                request.toType = RouterPageType.WEB;
                // If encoding throws, the empty string stays and the URI is just the H5 prefix.
                String encodeHttpUrl = "";
                try {
                    encodeHttpUrl = URLEncoder.encode(request.path, "UTF-8");
                } catch (Throwable e) {
                    MCLog.codeLog(TAG, e);
                }
                // The whole web address goes in encoded after the H5 prefix, so its ':', '/' and
                // '?' cannot split the outer URI.
                uriBuilder.append(env.getH5Url());
                uriBuilder.append(encodeHttpUrl);
            }
        } else {
            request.toType = RouterPageType.MINIAPP;
            // The leading slash is dropped so that joining with the mini prefix yields a single
            // separator.
            if (request.path.startsWith("/")) {
                request.path = request.path.substring(1);
            }
            uriBuilder.append(env.getMiniPrefix());
            if (uriBuilder.charAt(uriBuilder.length() - 1) != '/' && !request.path.startsWith("/")) {
                uriBuilder.append("/");
            }

            uriBuilder.append(request.path);
        }

        request.uri = Uri.parse(uriBuilder.toString());

        // Host rewriting applies only in debug mode.
        if (MCDebug.isDebug()) {
            request.uri = parseDebugUri(request.uri);
        }
        // Only fills the target id when the caller gave none; opaque URIs are skipped because
        // Android's getQueryParameter throws on them.
        if (TextUtils.isEmpty(request.toMiniAppId) && !request.uri.isOpaque()) {
            request.toMiniAppId = request.uri.getQueryParameter("miniappid");
        }

        return true;
    }

    /**
     * 重新解析uri,修改成debug的url
     */
    private Uri parseDebugUri(Uri originUri) {
        // Every case that cannot be rewritten returns the input URI unchanged, so debug mode never
        // makes routing fail here.
        if (TextUtils.isEmpty(originUri.getScheme())) {
            return originUri;
        }
        //http、https格式的uri直接替换host
        boolean needDealHttpUri = originUri.getScheme().startsWith(URI_HTTP) || originUri.getScheme().startsWith(URI_HTTPS);
        String debugUriStr = null;
        //将url转换为debug的形式
        if (needDealHttpUri) {
            // For http and https URIs the host is swapped for the one MCDebug.trasferHost returns;
            // an empty result leaves the URI as it was.
            String host = MCDebug.trasferHost(1, originUri.getHost());
            if (TextUtils.isEmpty(host)) {
                return originUri;
            }
            debugUriStr = originUri.toString().replaceFirst(originUri.getHost(), host);
        } else {
            //其它格式：真实url放在H5前缀的第一个查询参数中
            APIEnviroment env = APIEnviroment.getInstance();
            // For other schemes the real address is read from the URI's parameter named after the
            // first non-empty query key of the H5 prefix; for a prefix ending "?url=" that key is
            // "url".
            String prefixWeb = env.getH5Url();
            String paramKey = null;
            Set<String> params = Uri.parse(prefixWeb).getQueryParameterNames();
            for (String param : params) {
                if (!TextUtils.isEmpty(param)) {
                    paramKey = param;
                    break;
                }
            }
            // An opaque URI is returned early because getQueryParameter would throw on it.
            if (TextUtils.isEmpty(paramKey) || originUri.isOpaque()) {
                return originUri;
            }
            String url = originUri.getQueryParameter(paramKey);
            if (TextUtils.isEmpty(url)) {
                return originUri;
            }
            Uri inUri = Uri.parse(url);
            if (inUri == null) {
                return originUri;
            }
            String host = MCDebug.trasferHost(1, inUri.getHost());
            if (TextUtils.isEmpty(host)) {
                return originUri;
            }
            debugUriStr = inUri.toString().replaceFirst(inUri.getHost(), host);
        }
        if (TextUtils.isEmpty(debugUriStr)) {
            return originUri;
        }
        // Both branches end the same way: the H5 prefix followed by the encoded, rewritten
        // address, the same shape the web branch builds.
        return Uri.parse(APIEnviroment.getInstance().getH5Url() + URLEncoder.encode(debugUriStr));
    }
}
