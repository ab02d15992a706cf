/*
 * Serves offline cached resources for the requests of one WebView page. setCurrentUrl must run
 * first, because it records the page URL and decides whether offline serving is allowed for that
 * page. getOfflineResponse passes each request through several gates: SDK level, non-empty URLs,
 * switches, a matching ServiceConfig from ServiceWorkerManager and a live offline config for the
 * scope. getCacheResponse then checks the cache metadata and bundle hash, takes a read guard on
 * the file and returns a stream that releases the guard when closed. Each outcome is reported with
 * a status code. register validates the scope against the current URL and scheme, then hands it to
 * the manager.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.offline.service.OfflineConfigManager;
import com.dianping.titans.offline.utils.OfflineReporter;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.android.knb.util.UriUtil;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * ServiceWorker实体，负责WebView的离线相关处理
 */
public final class ServiceWorker {

    /**
     * Only schemes in this list can be registered; the comparison with the parsed scheme is an
     * exact, case-sensitive equals.
     */
    private static final String[] WORKER_SCHEMES = {"https"};

    static {
        b.a("661538cdacde7ec1c2527710a5655319");
    }

    /**
     * The field is volatile, so a URL written by setCurrentUrl is visible to getOfflineResponse
     * calls made on other threads.
     */
    private volatile String mCurrentUrl; // 当前页面URL

    /**
     * Defaults to true, but getOfflineResponse still returns null until a current URL has been
     * set.
     */
    private volatile boolean enablePageOffline = true;

    /**
     * 设置当前链接
     *
     * @param currentUrl 当前的链接
     */
    public void setCurrentUrl(String currentUrl) {
        this.mCurrentUrl = currentUrl;

        Uri uri = Uri.parse(currentUrl);
        // 当前页面的URL中offline参数为0时对页面禁用离线功能
        enablePageOffline = uri != null && uri.isHierarchical() && !"0".equals(uri.getQueryParameter("offline"));
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * In debug mode the check passes even when no config exists. Otherwise the config must exist,
     * have its switcher on, and be no older than its expire time. The boundary counts as valid: a
     * diff of 5000 with an expire time of 5000 passes.
     */
    private boolean isOfflineValid(String scope) {
        OfflineConfig offlineConfig = OfflineConfigManager.getOfflineConfigByScope(scope);
        if (EnvUtil.self().debugTitans()) {
            return true;
        }
        if (offlineConfig == null) {
            return false;
        }

        if (!offlineConfig.isSwitcher()) {
            return false;
        }

        long diff = System.currentTimeMillis() - offlineConfig.getLastUpdate();
        return diff <= offlineConfig.getExpireTime();
    }

    /**
     * 获取URL请求的离线资源
     *
     * @param url 浏览器中资源请求的链接
     * @return 返回离线资源回复，如果没离线资源缓存，返回 {@code null}
     */
    public OfflineResponse getOfflineResponse(final String url) {
        try {
            // Taken before any check, so the debug report measures from the start of the lookup.
            final long startTimeMillis = System.currentTimeMillis();
            // Status codes reported below: -2 for an old SDK or an empty URL, -3 when disabled, -4
            // when no rule matches, -5 when the offline config is invalid, 3 when a rule matches
            // but no usable file exists, 2 when the file is served, and -10 on any exception.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -2);
                return null;
            }

            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mCurrentUrl)) {
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -2);
                return null;
            }

            // Both the page-level flag from setCurrentUrl and the remote "switch_using_offline"
            // switch, which defaults to true, must allow offline serving.
            final boolean enableOffline = enablePageOffline &&
                    KNBConfig.getBooleanConfig("switch_using_offline", true);
            if (!enableOffline) {
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -3);
                return null;
            }

            ServiceWorkerManager swManager = ServiceWorkerManager.getInstance();
            // In the pair, first is the matched scope and second is the rule.
            Pair<String, ServiceConfig> match = swManager.getFirstMatchedConfig(url, mCurrentUrl);
            if (match == null) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.d("knb_sw", "gor url: " + url + " no matched config");
                }
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -4);
                return null;
            }

            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "gor url: " + url + " scope: " + match.first + " config: " + match.second);
            }

            ServiceConfig config = match.second;
            CacheManager cacheManager = CacheManager.getInstance();
            String scope = match.first;

            // 离线包配置需有效且未过期
            boolean isOfflineValid = isOfflineValid(scope);
            if (!isOfflineValid) {
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -5);
                return null;
            }

            // The visit is recorded only after the offline config passes, but before the file
            // lookup, so it is recorded even if no file is then served.
            cacheManager.visitScope(scope);

            OfflineResponse response = new OfflineResponse();
            response.encoding = "UTF-8";
            response.errMsg = "Cache OK";
            String mime = config.getMime();
            response.mime = TextUtils.isEmpty(mime) ?
                    Util.getDefaultMime(url, UriUtil.clearQueryAndFragment(url).equals(
                            UriUtil.clearQueryAndFragment(mCurrentUrl))) :
                    mime;
            response.scope = scope;
            // On success this fills headers, data, size, err and group into the response in place.
            final boolean hasOfflineFile = getCacheResponse(url, config, response);
            if (!hasOfflineFile) {
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, 3);
                return null;
            }

            OfflineReporter.reportUsingOffline(mCurrentUrl, url, 2);

            // Does anything only when debugTitans is on; any failure there is logged and never
            // affects the returned response.
            reportOffline(url, startTimeMillis, hasOfflineFile, response);

            return response;
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e("knb_sw", null, e);
            }
            // Any throwable, even one raised after a match, is turned into a null response with
            // code -10.
            OfflineReporter.reportUsingOffline(mCurrentUrl, url, -10);
            return null;
        }
    }

    /**
     * 上报离线信息给后台，仅在debug环境下生效
     *
     * @param url 当前url
     * @param startTimeMillis 开始时间
     * @param hasOfflineFile 是否有离线文件
     * @param response 离线文件回复
     */
    private void reportOffline(final String url, final long startTimeMillis, final boolean hasOfflineFile,
                                OfflineResponse response) {
        // only test env
        if (!EnvUtil.self().debugTitans()) return;

        // Sends one JSON record describing the served resource, its scope and group (or
        // "default"), and app and OS details. A missing environment stops the report before the
        // post is made.
        try {
            ServiceWorkerManager serviceWorkerManager = ServiceWorkerManager.getInstance();
            Retrofit retrofit = serviceWorkerManager.getRetrofit();
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("ts", startTimeMillis);
            json.put("type", response.mime);
            json.put("scope", response.scope);
            String saveGroup = response.group;
            json.put("group", TextUtils.isEmpty(saveGroup) ? "default" : saveGroup);
            json.put("offline", hasOfflineFile);
            Context context = serviceWorkerManager.getContext();
            String packageName = context.getPackageName();
            // A package-lookup failure here is caught by the block's handler and only logged.
            json.put("appVersion", context.getPackageManager().getPackageInfo(packageName, 0).versionName);
            json.put("app", packageName);
            json.put("os", "Android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("titansxVersion", "11.25.8");
            KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
            if (environment == null) {
                Log.e("knb_sw", "no environment to debug");
                return;
            }
            String uuid = environment.getUUID();
            // The UUID is preferred; when it is empty, the device ID is sent in its place.
            json.put("uuid", TextUtils.isEmpty(uuid) ? environment.getDeviceId() : uuid);
            Log.d("knb_sw", "off info report code: " + retrofit.create(Api.class)
                    .postJSON("http://bundle-admin.example/api/admin/debug", json).execute().code());
        } catch (Throwable e) {
            Log.e("knb_sw", null, e);
        }
    }

    /**
     * Keys are lowercased, so "Content-Type" and "content-type" collapse into one entry and a
     * later merge overrides an earlier one regardless of case. A null or empty origin, or a null
     * target, changes nothing.
     */
    private void mergeHeaderWithLowerCaseKey(Map<String, String> origin, Map<String, String> target) {
        if (origin == null || origin.isEmpty() || target == null) return;
        Set<Map.Entry<String, String>> entries = origin.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            target.put(entry.getKey().toLowerCase(), entry.getValue());
        }
    }

    private boolean getCacheResponse(String url, ServiceConfig config, OfflineResponse response) {
        // The same key names the cache metadata entry, the file inside the scope directory and the
        // read-guard slot.
        String cacheKey = FileUtil.getCacheKey(url, config.isNoQuery());
        String scope = config.scope;
        CacheManager cacheManager = CacheManager.getInstance();

        CacheInfo cacheInfo = cacheManager.getCacheInfo(scope, cacheKey);
        // A missing entry or a hash mismatch rejects the cache before any file is touched.
        if (cacheInfo == null || !config.isValid(cacheInfo)) return false;

        NetResult.OfflineBundle offlineBundle = cacheManager.getOfflineBundleInfo(scope);
        String zip0Hash = offlineBundle == null ? "" : offlineBundle.zip0Hash;
        String latestZip0Hash = OfflineResponseManager.getLatestBundleHash(scope);
        // The bundle hash stored for the scope must equal the latest known bundle hash; when no
        // latest hash is known, the cache is not used.
        if (latestZip0Hash == null || !latestZip0Hash.equals(zip0Hash)) {
            return false;
        }

        File reqFile = null;
        boolean setRead = false;
        try {
            File scopeDir = FileUtil.getScopeDir(scope);
            reqFile = new File(scopeDir, cacheKey);
            // The existence check comes first, so no read guard is taken for a missing file. In
            // both failure cases the metadata entry is removed so later lookups skip it.
            if (!reqFile.exists() || !ResourceRWGuarder.checkAndSetRead(cacheKey, true)) {
                cacheManager.removeCacheInfo(scope, cacheKey);
                return false;
            }
            // Set only after the guard is held, so the catch block releases the guard only if this
            // call actually took it.
            setRead = true;
            // The hit count is saved before the headers are built, so the marker header added
            // below never reaches stored metadata.
            cacheInfo.hitCount++;
            cacheManager.saveCacheInfo(cacheInfo);
            Map<String, String> headers = new HashMap<>();
            // Config headers are merged after cached ones and win on the same key. For example, a
            // cached content-type of "text/plain" and a config "Content-Type: text/html" give
            // "text/html".
            mergeHeaderWithLowerCaseKey(cacheInfo.headers, headers); // 先用之前的缓存Header
            mergeHeaderWithLowerCaseKey(config.getHeaders(), headers); // 再用最新配置的
            // Default headers are used only when both the cached and the configured headers are
            // empty.
            if (headers.isEmpty()) {
                // 没有Header时使用默认Header
                mergeHeaderWithLowerCaseKey(Util.getDefaultHeaders(url), headers);
            }
            // Added last, so it replaces any header of the same name from the cache or the config.
            headers.put("x-titansx-link", "offline"); // 动态添加此header，不写入缓存信息
            response.headers = headers;
            // On success the guard passes to this stream, which releases it on close. If opening
            // the file throws, the catch block releases the guard instead.
            response.data = new LocalOfflineStream(reqFile);
            response.err = 200;
            response.size = reqFile.length();
            response.group = cacheInfo.group;

            return true;
        } catch (Throwable t) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", null, t);
            }
            // Clears the data so a failed lookup leaves no stream in the response.
            response.data = null;
            if (setRead) {
                ResourceRWGuarder.checkAndSetRead(cacheKey, false); // 设置读取结束
            }
            return false;
        }
    }

    /**
     * 注册一个 {@code scope} 的离线化配置
     *
     * @param scope 注册的离线url范围，需为mCurrentUrl的前缀
     * @param configUrl 离线配置文件的链接
     */
    public void register(final String scope, final String configUrl, IRegisterListener listener) {
        // Checks run in order: current URL, scope, config URL, then scheme. Each failure reports
        // its code to the listener if one is given, then returns.
        if (TextUtils.isEmpty(mCurrentUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERROR_INNER, "main doc null");
            }
            return;
        }

        if (TextUtils.isEmpty(scope) || !mCurrentUrl.startsWith(scope)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERROR_SCOPE, "scope illegal");
            }
            return;
        }

        if (TextUtils.isEmpty(configUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERROR_CONFIG_URL, "configure url empty");
            }
            return;
        }

        try {
            Uri scopeUri = Uri.parse(scope);
            String scheme = scopeUri.getScheme();
            boolean schemeNotIn = true;
            for (String s : WORKER_SCHEMES) {
                if (s.equals(scheme)) {
                    schemeNotIn = false;
                    break;
                }
            }

            if (schemeNotIn) { // 目前只支持https
                if (listener != null) {
                    listener.onResult(scope, IRegisterListener.ERROR_SCHEME, "scheme forbidden");
                }
                return;
            }

            ServiceWorkerManager.getInstance().register(scope, configUrl, listener);
        } catch (Exception e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "register, err", e);
            }
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERROR_INNER, e.getMessage());
            }
        }
    }

    public void unregister(final String scope) {
        // An empty scope is ignored silently; there is no listener to notify.
        if (TextUtils.isEmpty(scope)) {
            return;
        }
        ServiceWorkerManager.getInstance().unregister(scope);
    }

    /**
     * File stream that releases the resource read guard under the file's name when it is closed.
     */
    private static class LocalOfflineStream extends FileInputStream {

        File file;
        AtomicBoolean read = new AtomicBoolean(false);

        LocalOfflineStream(File file) throws FileNotFoundException {
            super(file);
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // The flag makes only the first close release the guard, even if close is called
            // repeatedly or from several threads.
            if (read.compareAndSet(false, true)) {
                ResourceRWGuarder.checkAndSetRead(file.getName(), false);
            }
        }
    }

    /**
     * Result codes: 0 means success, positive values mean an input was rejected, and -1 means an
     * internal error.
     */
    public interface IRegisterListener {
        int ERROR_SUCCEED = 0;
        int ERROR_SCOPE = 1;
        int ERROR_CONFIG_URL = 2;
        int ERROR_SCHEME = 3;
        int ERROR_CONFIG_EMPTY = 4;
        int ERROR_INNER = -1;

        void onResult(String scope, int errCode, String errMsg);
    }
}
