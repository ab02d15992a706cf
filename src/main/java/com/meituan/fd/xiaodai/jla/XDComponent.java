/*
 * Sets up the shared ApiClient and the OCR module once at startup. init builds a request
 * interceptor, a JLAService pointed at ApiClient's current host, analytics, a JLAKNB and a
 * title-bar theme. It bundles these into a BasicAdapter for ApiClient, then gives OCR image and
 * cache directories to OcrRecordManager. For each request, the nested interceptor rewrites the
 * scheme and host to ApiClient's host, copies WebView cookies in and out, buffers the JSON body to
 * pull out a business code, and reports timing to ApiClient.
 */
package com.meituan.fd.xiaodai.jla;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.adapter.BasicAdapter;
import com.meituan.fd.xiaodai.adapter.ThemeConfig;
import com.meituan.fd.xiaodai.adapter.jla.JLAAnalysis;
import com.meituan.fd.xiaodai.adapter.jla.JLAKNB;
import com.meituan.fd.xiaodai.adapter.jla.JLAService;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.ocr.OcrConfig;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;
import com.meituan.fd.xiaodai.ocr.utils.OcrPathUtils;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Keep
public class XDComponent {
    static {
        b.a("1dab228f5f3688a79654021402ca9bf9");
    }
    public static void init(Context context) {
        Log.d("aaa","--------");
        //0.配置Interceptor
        NetHostSwitchInterceptor interceptor = new NetHostSwitchInterceptor(context);
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(interceptor);

        //1.配置Service
        JLAService service = new JLAService(ApiClient.getInstance().getHost(), interceptors);

        //2.配置Analysis
        JLAAnalysis analysis = new JLAAnalysis(context);

        //3.配置KNB
        JLAKNB knb = new JLAKNB();

        //4.配置Theme
        Resources res = context.getResources();
        ThemeConfig themeConfig = new ThemeConfig.ThemeConfigBuilder()
                .titleBackgroundColor(res.getColor(R.color.jla_xiaodai_color_FFFCFCFC))
                .imgBack(R.mipmap.jla_xiaodai_ic_back)
                .arrowUpDrawable(R.mipmap.jla_xiaodai_icon_white_arrow_up)
                .arrowDownDrawable(R.mipmap.jla_xiaodai_icon_white_arrow_down)
                .titleTextColor(res.getColor(R.color.jla_xiaodai_color_FF3F4551))
                .titleTextSize((int) res.getDimension(R.dimen.xiaodai_base_size_16))
                .titleGravity(Gravity.CENTER)
                .build();

        //5.配置SDK适配器
        BasicAdapter adapter = new BasicAdapter(themeConfig, service, analysis, knb);
        ApiClient.getInstance().setAdapter(adapter);

        //6.配置OCR适配器
        OcrConfig ocrConfig = new OcrConfig.OcrConfigBuilder()
                .path(OcrPathUtils.getImageDir(context).toString())
                .path(OcrPathUtils.getImageDir(context, 1).toString())
                .cachePath(OcrPathUtils.getCacheDir(context).toString())
                .build();

        OcrRecordManager.getInstance().init(context, ocrConfig);
    }

    @Keep
    public static class NetHostSwitchInterceptor implements Interceptor {

        public NetHostSwitchInterceptor(Context context) {
            CookieSyncManager.createInstance(context);
        }

        @Override
        public RawResponse intercept(Chain chain) {
            // The start time covers the whole proceed call, including buffering the body. The
            // elapsed time is sent as the last numeric argument to reportRequest.
            long start = System.currentTimeMillis();
            //动态host切换
            String staticHost = ApiClient.getInstance().getHost();

            Request request = chain.request();
            String urlOrigin = request.url();
            Uri uri = Uri.parse(urlOrigin);
            String originHost = uri.getScheme() + "://" + uri.getHost();

            //存储服务域名的请求不进行host替换
            if (originHost.contains("objects.storage.example")) {
                try {
                    return chain.proceed(request);
                } catch (IOException e) {
                    ErrorLogger.log(getClass(), e);
                    return null;
                }
            }

            String urlResult = urlOrigin.replace(originHost, staticHost);
            Request.Builder builder = request.newBuilder().url(urlResult);

            CookieManager cookieManager = CookieManager.getInstance();
            // The WebView cookie jar is looked up by the rewritten URL, so cookies are shared with
            // web pages on the static host.
            String cookie = cookieManager.getCookie(urlResult);
            if (!TextUtils.isEmpty(cookie)) {
                builder.addHeader("Cookie", cookie);
            }
            Log.d("aaa","自定义请求:" + urlResult);
            RawResponse resp;
            try {
                resp = chain.proceed(builder.build());
                int code = resp.code();
                int gzip;
                if (resp.body() != null) {
                    List<Header> headers = resp.headers();
                    // The variable named gzip actually holds the Content-Length value, or 1 when
                    // there is no body.
                    gzip = parseContentLength(headers);
                    saveCookie(urlResult, cookieManager, headers);
                    // Reading string() consumes the body. The JSON is then wrapped in a new
                    // in-memory stream and rebuilt into the response so later code can still read
                    // it.
                    String json = resp.body().string();
                    // The HTTP status is replaced by the business code taken from the JSON, and
                    // that code is what reportRequest receives.
                    code = getCode(json);
                    ByteArrayInputStream stream = new ByteArrayInputStream(json.getBytes());
                    ResponseBody body = resp.body().newBuilder().soure(stream).build();
                    resp = new RawResponse.Builder(resp).body(body).build();
                } else {
                    gzip = 1;
                }
                String endPointUrl = uri.getEncodedPath();

                long end = System.currentTimeMillis();
                ApiClient.getInstance().reportRequest(System.currentTimeMillis(), endPointUrl, 0, 1, code, 1, gzip, (int) (end - start), null, null);
            } catch (IOException e) {
                ErrorLogger.log(getClass(), e);
                // Any IOException from proceed or from reading the body is logged, and null is
                // returned in place of a response.
                return null;
            }
            return resp;
        }

        /**
         * Returns the error code only when status is not "success" and an error object exists. For
         * example, {"status":"fail","error":{"code":401}} gives 401. Success, a missing error
         * object, a missing code or JSON that cannot be parsed all give 200.
         */
        private int getCode(String json) {
            try {
                JSONObject object = new JSONObject(json);
                if (!"success".equals(object.optString("status"))) {
                    JSONObject error = object.optJSONObject("error");
                    if (error != null) return error.getInt("code");
                    return 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(getClass(), e);
            }
            return 200;
        }

        /**
         * Returns the value of the first header named exactly "Content-Length". It returns 0 when
         * the header list is null or empty, when no such header exists, or when the value is not
         * an integer.
         */
        private int parseContentLength(List<Header> header) {
            if (header == null || header.isEmpty()) return 0;
            for (Header headerItem : header) {
                if ("Content-Length".equals(headerItem.getName())) {
                    try {
                        return Integer.parseInt(headerItem.getValue());
                    } catch (Exception e) {
                        ErrorLogger.log(getClass(), e);
                    }
                    break;
                }
            }
            return 0;
        }

        private void saveCookie(String url, CookieManager manger, List<Header> header) {
            if (header == null || header.isEmpty()) return;
            for (Header headerItem : header) {
               if ("Set-Cookie".equals(headerItem.getName())) {
                   // split takes a regex, so this breaks the value only at the two-character
                   // sequence ";,". A plain "; " between cookie attributes is not split.
                   String[] cookie = headerItem.getValue().split(";,");
                   if (cookie != null && cookie.length > 0) {
                       for (String string : cookie) {
                           manger.setCookie(url, string);
                       }
                   }
                   // The cookies are synced once for each Set-Cookie header after all of its
                   // pieces are stored for the rewritten URL.
                   CookieSyncManager.getInstance().sync();
               }
            }
        }
    }
}
