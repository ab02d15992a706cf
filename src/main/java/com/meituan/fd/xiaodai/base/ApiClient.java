package com.meituan.fd.xiaodai.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.fd.xiaodai.adapter.BasicAdapter;
import com.meituan.fd.xiaodai.adapter.CallBack;
import com.meituan.fd.xiaodai.adapter.IKNB;
import com.meituan.fd.xiaodai.adapter.ThemeConfig;
import com.meituan.fd.xiaodai.base.model.BaseHost;
import com.meituan.fd.xiaodai.base.model.NetResponse;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * The small-loan SDK's client and host holder: the host app's adapter (theme, network service,
 * analysis and web container, set by the host's component), the loan site's address chosen on
 * the config screen (kept in the SDK's preferences; the online host until one is chosen), and the
 * signed-in user's token. Requests go through the adapter's service and end in an ApiCallback,
 * on the main thread.
 */
public class ApiClient {
    private static final String CONFIG_PREF = "XIAODAI_BASE_CONFIG_PRE";
    private static final String CURRENT_URL_KEY = "XIAODAI_BASE_CONFIG_CURRENT_URL_KEY";
    private static final String USER_PREF = "XIAODAI_USER_INFO_PRE";
    private static final String TOKEN_KEY = "USER_INFO_LOGIN_TOKEN_KEY";

    private static final ApiClient INSTANCE = new ApiClient();

    private final Gson gson = new Gson();
    private Context context;
    private BasicAdapter adapter;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        ToastUtils.getInstance().init(this.context);
        BaseInfo.getInstance().packageName = this.context.getPackageName();
    }

    public void setAdapter(BasicAdapter adapter) {
        this.adapter = adapter;
    }

    public ThemeConfig getThemeConfig() {
        return adapter.getThemeConfig();
    }

    public IKNB getKnb() {
        return adapter.getIknb();
    }

    /** The loan site's hosts the config screen offers. */
    public String[] getHosts() {
        BaseHost[] hosts = BaseHost.values();
        String[] urls = new String[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            urls[i] = hosts[i].getSchemaHost();
        }
        return urls;
    }

    public String getCurrentUrl() {
        String url = context == null ? null : prefs(CONFIG_PREF).getString(CURRENT_URL_KEY, null);
        return TextUtils.isEmpty(url) ? BaseHost.ONLINE.getSchemaHost() : url;
    }

    public void setCurrentUrl(String url) {
        prefs(CONFIG_PREF).edit().putString(CURRENT_URL_KEY, url).apply();
    }

    public String getBaseUrl() {
        return getCurrentUrl();
    }

    /** The scheme and host of the current address, which the service's requests are sent to. */
    public String getHost() {
        Uri uri = Uri.parse(getCurrentUrl());
        String host = uri.getScheme() + "://" + uri.getHost();
        return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
    }

    /** The loan site's first page on the current host. */
    public String getHomeUrl() {
        String current = getCurrentUrl();
        for (BaseHost host : BaseHost.values()) {
            if (host.getSchemaHost().equals(current)) {
                return host.getIndexUrl();
            }
        }
        return current + "/index";
    }

    public String getFdToken() {
        return context == null ? null : prefs(USER_PREF).getString(TOKEN_KEY, null);
    }

    public <T> void post(FragmentActivity activity, Class<T> cls, String path, Map<String, String> params, ApiCallback callback) {
        adapter.getiService().commonPostReq(activity, cls, path, params, callBack(callback));
    }

    public <T> void get(FragmentActivity activity, Class<T> cls, String path, Map<String, String> params, ApiCallback callback) {
        adapter.getiService().commonGetReq(activity, cls, path, params, callBack(callback));
    }

    public <T> void upload(FragmentActivity activity, Class<T> cls, String path, String filePath, ApiCallback callback) {
        adapter.getiService().commonFileUploadReq(activity, cls, path, filePath, callBack(callback));
    }

    /** Without a type the address is a file to download, whose stream the callback gets; else a post. */
    public <T> void request(FragmentActivity activity, Class<T> cls, String path, Map<String, String> params, ApiCallback callback) {
        if (cls == null) {
            adapter.getiService().commonFileDownloadReq(activity, InputStream.class, path, params, callBack(callback));
        } else {
            post(activity, cls, path, params, callback);
        }
    }

    public <T> void sendRequest(FragmentActivity activity, Class<T> cls, String path, Map<String, String> params, ApiCallback callback) {
        request(activity, cls, path, params, callback);
    }

    /** One request's outcome, for the host's monitoring. */
    public void reportRequest(long time, String command, int network, int tunnel, int code, int requestBytes,
                              int responseBytes, int responseTime, String ip, String extra) {
        if (adapter != null) {
            adapter.getiAnalysis().pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extra);
        }
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The service's outcome, handed to the screen's callback on the main thread. */
    @SuppressWarnings("unchecked")
    private <T> CallBack<T> callBack(final ApiCallback callback) {
        return new CallBack<T>() {
            @Override
            public void onResponseSuccessData(final T result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getSuccessData(result);
                    }
                });
            }

            @Override
            public void onResponseErrorData(String result) {
                NetResponse.ErrorBean parsed = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        parsed = gson.fromJson(result, NetResponse.ErrorBean.class);
                    } catch (RuntimeException e) {
                        ErrorLogger.log(ApiClient.class, e);
                    }
                }
                final NetResponse.ErrorBean error = parsed != null ? parsed : new NetResponse.ErrorBean(-1, "数据异常，请稍后重试");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getErrorData(error);
                    }
                });
            }
        };
    }
}
