/*
 * Implements the Yoda network operations over an NVDefaultNetworkService: page data, captcha
 * images, info and verify calls, and raw POSTs. Each sending method builds a Request, prefixing a
 * relative path with PluginManager's host unless it is given a full URL, and passes it through
 * RequestDecorator. The request is then executed as an Rx Observable subscribed on the io
 * scheduler, with callbacks delivered on the Android main thread. Image responses are decoded on
 * an io thread by the two mapper singletons. JSON responses are parsed into YodaResult and routed
 * to onSuccess, onError or the fragment-switch listener. init or attach must run first, because
 * each sending method calls networkService.exec.
 */
package com.meituan.android.yoda.network.shark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.model.interceptor.HeaderInterceptor;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.network.RequestDecorator;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.StatisticsReporter;
import com.meituan.android.yoda.util.YodaLog;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.utils_nvnetwork.RetrofitResponseWrapper;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

public final class SharkNetworkService extends YodaNetworkBase {

    /**
     * Set from context.getApplicationContext() in init. If this or networkService is null, the
     * next init call replaces the context and rebuilds the service.
     */
    private volatile Context appContext;

    /**
     * Built by buildService. Volatile, so threads calling the request methods see the instance
     * that init published.
     */
    private volatile NVDefaultNetworkService networkService;

    static {
        com.meituan.android.paladin.b.a("fea23ba17228083f0723e8961a22e633");
    }

    private static final String logTag = SharkNetworkService.class.getSimpleName();

    private SharkNetworkService() {

    }

    /**
     * Each call returns a fresh instance whose fields are still null. It must be attached or
     * initialised before any request is sent.
     */
    public static SharkNetworkService newInstance() {
        return new SharkNetworkService();
    }

    /**
     * Delegates to init, so attach builds the service at most once while both fields stay set, and
     * returns this same instance.
     */
    @Override
    public YodaNetworkBase attach(Context context) {
        return this.init(context);
    }

    /**
     * Once both fields are set, later calls keep the first application context and service, even
     * when given a different context.
     */
    public SharkNetworkService init(Context context) {
        if (appContext == null || networkService == null) {
            appContext = context.getApplicationContext();
            buildService();
        }
        return this;
    }

    /**
     * Every request built by this service gets a form-urlencoded UTF-8 Content-Type header from
     * HeaderInterceptor. Mock responses are enabled on the builder.
     */
    private void buildService() {
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(appContext)
                .enableMock(true)
                .addInterceptor(new HeaderInterceptor.HeaderInterceptorBuilder().addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());

        if (YodaLog.isDebugEnabled()) {
            // debug only: log the url and body of every outgoing request
            builder.addRxInterceptor(new RxInterceptor() {
                @Override
                public rx.Observable<Response> intercept(RxInterceptor.RxChain chain) {
                    final Request request = chain.request();
                    // The flag is checked again at intercept time, because it can change after the
                    // service was built. The interceptor stays installed, and when logging is off
                    // it only forwards the request.
                    if (YodaLog.isDebugEnabled()) {
                        YodaLog.logIfEnabled(logTag, "intercept url:" + request.url());
                        // A null body makes the InputStreamReader constructor throw. The catch
                        // swallows that, so the request still proceeds.
                        final InputStream body = request.input();
                        try {
                            char[] buffer = new char[1024];
                            StringBuilder result = new StringBuilder();
                            Reader in = new InputStreamReader(body, "UTF-8");
                            // Reads the body in 1024-char chunks, decoded as UTF-8, until read
                            // returns -1.
                            int rsz = in.read(buffer, 0, buffer.length);
                            while (rsz >= 0) {
                                result.append(buffer, 0, rsz);
                                rsz = in.read(buffer, 0, buffer.length);
                            }
                            try {
                                in.close();
                            } catch (Exception e2) {
                                //ignore
                            }
                            YodaLog.logIfEnabled(logTag, "intercept data:" + result.toString());
                            // Rewinds the stream after it was consumed for logging, so the request
                            // passed to chain.proceed starts its body from the beginning. The
                            // catch path also tries a reset after a failed read.
                            body.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                body.reset();
                            } catch (Exception e2) {
                                //ignore
                            }
                        }
                    }
                    return chain.proceed(request);
                }
            });
        }
        networkService = builder.build();
    }

    @Override
    public void getPageData(String requestCode, RequestCallback<YodaResult> listener) {
        // A capacity of 4 leaves room for the two entries. source is always the literal 4, sent as
        // the string "4".
        HashMap<String, String> params = new HashMap<>(4);
        params.put("requestCode", requestCode);
        params.put("source", String.valueOf(4));
        // Goes through postForYodaResult, so the listener succeeds only when the returned
        // YodaResult has status 1.
        postForYodaResult("getPageData", "v2/ext_api/page_data", requestCode, params, listener);
    }

    @Override
    public void getCaptcha(String requestCode, String actionType, RequestCallback<CaptchaBitmap> listener) {
        // The path is relative, and getBitmap adds PluginManager's host. requestCode and
        // actionType are inserted as given, and feVersion is inherited from YodaNetworkBase. For
        // example, code abc and action 1 give v2/captcha?request_code=abc&action=1&feVersion=
        // followed by that value.
        getBitmap("captchaBitmap", "v2/captcha?request_code="
                + requestCode + "&action="
                + actionType + "&feVersion="
                + feVersion, requestCode, listener);
    }

    @Override
    public void getBitmapByUrl(String fullUrl, RequestCallback<CaptchaBitmap> listener) {
        // fullUrl is used as is, with no host prefix. decorateBuilder applies its changes to the
        // builder before build().
        Request request = RequestDecorator.decorateBuilder(new Request.Builder().url(fullUrl).method("GET")).build();
        // The request runs on io, and the second observeOn keeps the BitmapFactory decoding on io.
        // Only the finished CaptchaBitmap or the error is delivered on the main thread.
        networkService.exec(request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .map(BitmapResponseMapper.getInstance())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        YodaLog.logIfEnabled(logTag, " postForBitmap onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Any Rx error, such as a network failure, maps to
                        // DisplayUtils.bitmapError rather than the underlying message. The request
                        // code is null because this call has none.
                        listener.onError(null, DisplayUtils.bitmapError());
                    }

                    @Override
                    public void onNext(Object object) {
                        final CaptchaBitmap bitmap = (CaptchaBitmap) object;
                        YodaLog.logIfEnabled(logTag, " postForBitmap bitmap:" + bitmap);
                        // A null here means the response failed, had no body, or held bytes
                        // BitmapFactory could not decode.
                        if (bitmap != null) {
                            listener.onSuccess(null, bitmap);
                        } else {
                            listener.onError(null, DisplayUtils.bitmapError());
                        }
                    }
                });
    }

    /**
     * Returns null unless the response succeeded with a non-null body that BitmapFactory decodes.
     * Any Throwable thrown while decoding, including an Error, is caught and also yields null.
     * When headers exist, the Picinfo header is parsed into picInfo.
     */
    static CaptchaBitmap decodeBitmapResponse(Response response) {
        // The error is only logged here. The success check below decides the result.
        if (response != null && response.error() != null) {
            YodaLog.logIfEnabled(logTag, "postForBitmap error:" + response.error());
        }
        if (response != null && response.isSuccess() && response.result() != null) {
            try {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(response.result(), 0, response.result().length);
                if (bitmap != null) {
                    final CaptchaBitmap bc = new CaptchaBitmap();
                    bc.bitmap = bitmap;
                    if (response.headers() != null) {
                        bc.picInfo = DisplayUtils.parsePicInfo(response.headers().get("Picinfo"));
                    }
                    return bc;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void requestInfo(String tag, int type, String action, String requestCode, String token, HashMap<String, String> params, RequestCallback<YodaResult> listener) {
        // The form body is whatever buildParams returns for these arguments. The action picks the
        // endpoint; for example, action x posts to v2/ext_api/x/info.
        HashMap<String, String> post = buildParams(type, requestCode, token, params);
        postForYodaResult(tag, "v2/ext_api/" + action + "/info", requestCode, post, listener);
    }

    @Override
    public void verify(String tag, int type, String action, String requestCode, String token, HashMap<String, String> params, RequestCallback<YodaResult> listener) {
        HashMap<String, String> post = buildParams(type, requestCode, token, params);
        // Uses the same body as requestInfo but posts to the /verify endpoint. The reply is
        // decoded by postForYodaResult, so success needs status 1.
        postForYodaResult(tag, "v2/ext_api/" + action + "/verify", requestCode, post, listener);
    }

    @Override
    public void verifyWithListener(String tag, int type, String action, String requestCode, String token, HashMap<String, String> params, FragmentSwitchListener fragmentSwitchListener) {
        HashMap<String, String> post = buildParams(type, requestCode, token, params);
        // Unlike verify, the reply goes through postForRequestCode. That method turns a status-1
        // result into either a response code or a switch to the next verification method.
        postForRequestCode(tag, "v2/ext_api/" + action + "/verify", requestCode, post, fragmentSwitchListener);
    }

    @Override
    public void verifyWithFile(String tag, int type, String action, String requestCode, String token, File file, String MimeType, HashMap<String, String> params, FragmentSwitchListener fragmentSwitchListener) {
        buildParams(type, requestCode, token, params);
    }

    @Override
    public void sendPost(String requestCode, String fullUrl, RequestCallback<ResponseBody> responseCallback) {
        this.postForResponse(requestCode, fullUrl, responseCallback);
    }

    /**
     * Posts to fullUrl with no form params and no host prefix. RequestDecorator.decorate is
     * applied to the built Request rather than to the builder. The network call runs on io, and
     * callbacks arrive on the main thread.
     */
    private void postForResponse(final String requestCode, final String fullUrl, final RequestCallback<ResponseBody> responseCallback) {
        final Request localRequest = new Request.Builder().url(fullUrl).method("POST").build();
        final Request fullRequest = RequestDecorator.decorate(localRequest);
        networkService.exec(fullRequest).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The caller's requestCode is echoed back unchanged, with the throwable converted
                // by DisplayUtils.errorFrom.
                responseCallback.onError(requestCode, DisplayUtils.errorFrom(e));
            }

            @Override
            public void onNext(Object o) {
                Response response = (Response) o;
                // Only a successful response is handed on. It is wrapped together with its request
                // in RetrofitResponseWrapper, so the caller receives a retrofit ResponseBody. A
                // null or unsuccessful response becomes the default error.
                if (response != null && response.isSuccess()) {
                    responseCallback.onSuccess(requestCode, new RetrofitResponseWrapper(response, fullRequest).body());
                } else {
                    responseCallback.onError(requestCode, DisplayUtils.defaultError());
                }
            }
        });
    }

    /**
     * Prefixes the relative url with PluginManager's host, then uses the same pipeline as
     * getBitmapByUrl: decode on io, deliver on the main thread. Unlike getBitmapByUrl, it uses
     * BitmapResultMapper and reports the caller's requestCode. tag only labels the log lines.
     */
    private void getBitmap(final String tag, final String url, final String requestCode, final RequestCallback<CaptchaBitmap> listener) {
        Request request = RequestDecorator.decorateBuilder(new Request.Builder().url(PluginManager.getInstance().getHost() + url).method("GET")).build();
        networkService.exec(request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .map(BitmapResultMapper.getInstance())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        YodaLog.logIfEnabled(logTag, tag + " postForBitmap onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        listener.onError(requestCode, DisplayUtils.bitmapError());
                    }

                    @Override
                    public void onNext(Object object) {
                        final CaptchaBitmap bitmap = (CaptchaBitmap) object;
                        YodaLog.logIfEnabled(logTag, tag + " postForBitmap bitmap:" + bitmap);
                        if (bitmap != null) {
                            listener.onSuccess(requestCode, bitmap);
                        } else {
                            listener.onError(requestCode, DisplayUtils.bitmapError());
                        }
                    }
                });
    }

    /**
     * Follows the same rules as decodeBitmapResponse. It returns null for a null, failed or
     * bodiless response, for bytes BitmapFactory cannot decode, and for any Throwable thrown while
     * decoding.
     */
    static CaptchaBitmap decodeBitmapResult(Response response) {
        if (response != null && response.error() != null) {
            YodaLog.logIfEnabled(logTag, "postForBitmap error:" + response.error());
        }
        if (response != null && response.isSuccess() && response.result() != null) {
            try {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(response.result(), 0, response.result().length);
                if (bitmap != null) {
                    final CaptchaBitmap bc = new CaptchaBitmap();
                    bc.bitmap = bitmap;
                    if (response.headers() != null) {
                        bc.picInfo = DisplayUtils.parsePicInfo(response.headers().get("Picinfo"));
                    }
                    return bc;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        return null;
    }

    private void postForYodaResult(
            final String tag,
            final String url,
            final String requestCode,
            final HashMap<String, String> params,
            final RequestCallback<YodaResult> listener) {
        // The params are attached to the POST with UTF-8, in line with the Content-Type header
        // added in buildService.
        Request request = RequestDecorator.decorateBuilder(
                (new Request.Builder())
                        .url(PluginManager.getInstance().getHost() + url)
                        .params(params, "UTF-8")
                        .method("POST")).build();
        // Start time for the duration passed to StatisticsReporter. For example, a request sent at
        // 1000 ms and parsed at 1250 ms reports 250.
        final long start = System.currentTimeMillis();
        networkService.exec(request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        YodaLog.logIfEnabled(logTag, tag + " postForYodaResult onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        listener.onError(requestCode, DisplayUtils.errorFrom(e));
                    }

                    @Override
                    public void onNext(Object object) {
                        Response response = (Response) object;
                        YodaLog.logIfEnabled(logTag, tag + " postForYodaResult post response:"
                                + (response == null ? null : " result:" + (response.result() == null ? null : DisplayUtils.bytesToString(response.result())) + " ,error:" + response.error()));
                        // Each onNext makes exactly one listener call. A parsed result with status
                        // 1 succeeds, and any other parsed result carrying an error reports that
                        // error. A failed response with an error object is reported through
                        // errorFrom. Everything else falls through to defaultError: a null
                        // response, unparseable JSON, a successful response with no body, or a
                        // non-1 status with no error.
                        if (response != null) {
                            if (response.isSuccess() && response.result() != null) {
                                String result = DisplayUtils.bytesToString(response.result());
                                YodaResult yr = parseYodaResult(result);
                                if (yr != null) {
                                    // Statistics are reported only when the body parsed, whatever
                                    // its status. The size is the raw byte length, and the elapsed
                                    // long milliseconds are cast to int.
                                    StatisticsReporter.report(StatisticsReporter.parsePath(url), response.statusCode(), 0, response.result().length,
                                            (int) (System.currentTimeMillis() - start), yr, url);
                                    if (yr.status == 1) {
                                        listener.onSuccess(requestCode, yr);
                                        return;
                                    } else if (yr.error != null) {
                                        listener.onError(requestCode, yr.error);
                                        return;
                                    }
                                }
                            } else if (response.error() != null) {
                                listener.onError(requestCode, DisplayUtils.errorFrom(response.error()));
                                return;
                            }
                        }
                        listener.onError(requestCode, DisplayUtils.defaultError());
                    }
                });
    }

    /**
     * Builds and threads the request the same way as postForYodaResult, but reports no statistics
     * and delivers to a FragmentSwitchListener instead of a RequestCallback.
     */
    private void postForRequestCode(
            final String tag,
            final String url,
            final String requestCode,
            final HashMap<String, String> params,
            final FragmentSwitchListener listener) {
        Request request = RequestDecorator.decorateBuilder(
                (new Request.Builder())
                        .url(PluginManager.getInstance().getHost() + url)
                        .params(params, "UTF-8")
                        .method("POST")).build();
        networkService.exec(request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        YodaLog.logIfEnabled(logTag, tag + " postForRequestCode onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        listener.onError(requestCode, DisplayUtils.errorFrom(e));
                    }

                    @Override
                    public void onNext(Object object) {
                        Response response = (Response) object;
                        YodaLog.logIfEnabled(logTag, tag + " postForRequestCode response:"
                                + (response == null ? null : "result:" + (response.result() == null ? null : DisplayUtils.bytesToString(response.result())) + " ,error:" + response.error()));
                        if (response != null) {
                            if (response.isSuccess() && response.result() != null) {
                                String result = DisplayUtils.bytesToString(response.result());
                                YodaResult yr = parseYodaResult(result);
                                // A status-1 result with data prefers response_code, whose string
                                // form ends the flow through onYodaResponse. Otherwise, the string
                                // form of nextVerifyMethodId goes through DisplayUtils.parseInt to
                                // onFragmentSwitch, with null as the third argument.
                                if (yr != null && yr.status == 1 && yr.data != null) {
                                    Object reqCode = yr.data.get("response_code");
                                    if (reqCode != null) {
                                        listener.onYodaResponse(requestCode, reqCode.toString());
                                        return;
                                    } else {
                                        Object target = yr.data.get("nextVerifyMethodId");
                                        if (target != null) {
                                            int nextMethodId = DisplayUtils.parseInt(target.toString());
                                            listener.onFragmentSwitch(requestCode, nextMethodId, null);
                                            return;
                                        }
                                    }
                                } else if (yr != null && yr.error != null) {
                                    listener.onError(requestCode, yr.error);
                                    return;
                                }
                            } else if (response.error() != null) {
                                listener.onError(requestCode, DisplayUtils.errorFrom(response.error()));
                                return;
                            }
                        }
                        listener.onError(requestCode, DisplayUtils.defaultError());
                    }
                });
    }

    private YodaResult parseYodaResult(String json) {
        try {
            // A new Gson is built on every call. Pretty printing and disabled HTML escaping only
            // affect serialisation, so parsing behaves like a default Gson.
            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            return gson.fromJson(json, new TypeToken<YodaResult>() {
            }.getType());
        } catch (Exception e) {
            // Malformed JSON is reported with its raw text and yields null, which both callers
            // turn into defaultError.
            ErrorReporter.getInstance().report("解析YodaResult失败", this, json);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected YodaNetworkBase getNetwork() {
        return this;
    }

}
