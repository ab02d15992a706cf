/*
 * Fetches JavaScript files, by file names or by group name, and answers each fetch through a
 * FetchJSCallback, using a random fetch id that can also cancel it. A fetch to PICASSO_JS_URL goes
 * through PicassoClient as an Rx subscription kept in subscriptionMap. Any other URL is sent
 * through a DownloadInterface if one was set with init, else through an MApiService, and the
 * pending request is tracked in requests (fetch id to request) and in requestHolders (request to
 * holder). The manager is itself the handler for both channels: its callbacks look up the holder,
 * parse the response or fall back to JS held in PicassoCache, call the user callback and drop both
 * map entries. The sync helpers read PicassoCache first and start a fetch only on a miss, and an
 * init overload should run first because fetches read the context, cache and channel it sets up.
 */
package com.dianping.picasso.cache;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoRequest;
import com.dianping.picasso.network.DownloadCallback;
import com.dianping.picasso.network.DownloadInterface;
import com.dianping.picasso.network.JSRequest;
import com.dianping.picasso.network.JSResponse;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheParameters;
import com.dianping.picassocache.PicassoCacheUtils;
import com.dianping.picassocache.PicassoJSContent;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.dianping.picassoclient.network.MApiDownloader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Singleton completion handler for both the MApi channel (RequestHandler) and the downloader
 * channel (DownloadCallback); each outgoing request is passed `this` and is routed back by looking
 * it up in requestHolders.
 */
@Deprecated
public class PicassoJSCacheManager implements RequestHandler<MApiRequest, MApiResponse>, DownloadCallback {
    static final private String PICASSO_JS_URL_REAL = "https://mapi.service.example/mapi/promotion/picassojs.bin";
    static final private String PICASSO_JS_URL = "https://mapi.service.example/mapi/promotion/picassojs.bin";
    private static final String BETA_URL = "https://mapi.beta.example/mapi/promotion/picassojs.bin";
    private static final String TAG = PicassoJSCacheManager.class.getSimpleName();
    /**
     * Sent as the unionid header on each fetch that does not go through PicassoClient.
     */
    private static String mUnionId = "";
    /**
     * Application context set by the init overloads; userAgent and the environment headers read
     * it, and fetchJS reruns init with it when no channel is configured.
     */
    private static Context appContext;
    private DownloadInterface downloader;
    private MApiService mMApiService;
    /**
     * Keyed by the request object itself (JSRequest or MApiRequest), because the channel callbacks
     * receive only the request; entries go on finish, failure, cancel or cancelFetchedRequest.
     */
    private HashMap<Object, RequestHolder> requestHolders = new HashMap<Object, RequestHolder>();
    /**
     * Fetch id to in-flight request, so cancelFetchedRequest can abort through the right channel;
     * kept in step with requestHolders.
     */
    private HashMap<String, Object> requests = new HashMap<String, Object>();
    private Map<String, WeakReference<Subscription>> subscriptionMap = new HashMap<String, WeakReference<Subscription>>();

    /**
     * Per-fetch state carried from fetchJS to the response handlers; fetchJSCallback is set to
     * null once a sync cache load has answered, and force lets a failure fall back to cached JS.
     */
    private class RequestHolder {
        String fetchId;
        FetchJSCallback fetchJSCallback;
        PicassoCacheParameters picassoCacheParameters;
        boolean force;
        Object request;
    }

    @Override
    public void onFinished(JSRequest request, JSResponse response) {
        // A null holder means the fetch was cancelled or already handled, so the late result is
        // ignored.
        RequestHolder holder = requestHolders.get(request);
        if (holder != null) {
            try {
                // The downloader returns the raw encrypted body, so it is decrypted and parsed
                // into a DPObject here and then handled like an MApi success; any decode error
                // becomes a failure carrying the exception message.
                byte[] bs = MapiProtocol.decrypt(response.result);
                handleSuccessResponse(holder, DPObject.createObject(bs, 0, bs.length));
            } catch (Exception e) {
                e.printStackTrace();
                handleFailResponse(holder, e.getMessage());
            }
            // Both maps are cleared after the callback, so the id can no longer be cancelled.
            requests.remove(holder.fetchId);
            requestHolders.remove(request);
        }
    }

    @Override
    public void onFailed(JSRequest request, JSResponse response) {
        RequestHolder holder = requestHolders.get(request);
        if (holder != null) {
            // With force and cached content, handleFailResponse may still report onFinished
            // instead of this error.
            handleFailResponse(holder, response.error);
            requests.remove(holder.fetchId);
            requestHolders.remove(request);
        }
    }

    /**
     * Cancellation only forgets the fetch; the user callback is not called.
     */
    @Override
    public void onCanceled(JSRequest request) {
        RequestHolder holder = requestHolders.get(request);
        if (holder != null) {
            requests.remove(holder.fetchId);
            requestHolders.remove(request);
        }
    }


    /**
     * 初始化入口
     *
     * @param context
     */
    public static void init(Context context, MApiService mMApiService) {
        // Storing the service first makes the common init hand it to PicassoClient and skip
        // building a DefaultMApiService.
        instance().mMApiService = mMApiService;
        init(context);
    }

    /**
     * 初始化入口
     *
     * @param context
     */
    public static void init(Context context) {
        // With a null context nothing is set up, and fetchJS then has no channel.
        if (context == null) return;
        PicassoClient.instance().init(context);

        // setDownloader is called only when a service was set before this init.
        if (instance().mMApiService != null) {
            PicassoClient.instance().setDownloader(new MApiDownloader(instance().mMApiService));
        }

        appContext = context.getApplicationContext();
        PicassoCache.INSTANCE.init(appContext);
        // Without a service, a default stack is built: a fallback provider if none is configured,
        // NVGlobal if it is not yet initialised, then a DefaultMApiService.
        if (instance().mMApiService == null) {
            MApiServiceProvider mMApiServiceProvider = null;
            try {
                // An exception from getProvider leaves the provider null, so it is handled like a
                // missing provider.
                mMApiServiceProvider = MApiServiceConfig.getProvider();
            } catch (Exception e) {
            }

            if (null == mMApiServiceProvider) {
                MApiServiceConfig.config(new MApiServiceProvider() {
                    @Override
                    public List<NameValuePair> defaultHeaders() {
                        List<NameValuePair> headers = new ArrayList<>();
                        headers.add(new BasicNameValuePair("User-Agent", userAgent()));
                        return headers;
                    }

                    @Override
                    public String token() {
                        return null;
                    }

                    @Override
                    public String newToken() {
                        return null;
                    }
                });
            }

            //如果NVNetwork尚未初始化，则初始化NVNetwork
            if (!NVGlobal.isInit()) {
                NVGlobal.disableWns(true);
                NVGlobal.init(context, 1, 200001, "picasso", false, new NVGlobal.UnionidCallback() {
                    @Override
                    public String unionid() {
                        return "";
                    }
                });
            }
            instance().mMApiService = new DefaultMApiService(context);
        }
    }

    /**
     * Selects the downloader channel: the service is cleared so that fetchJS picks the downloader,
     * and neither PicassoClient nor NVGlobal is set up here.
     */
    public static void init(Context context, DownloadInterface netDownloader) {
        instance().downloader = netDownloader;
        instance().mMApiService = null;

        // The downloader is kept even when the context is null; only the context and cache setup
        // are skipped.
        if (context == null) return;
        appContext = context.getApplicationContext();
        PicassoCache.INSTANCE.init(appContext);
    }

    /**
     * Holder-class idiom: the instance is built when instance() first touches Inner, and class
     * initialisation makes that happen once.
     */
    private static class Inner {
        private static PicassoJSCacheManager sInstance = new PicassoJSCacheManager();
    }

    public static PicassoJSCacheManager instance() {
        return Inner.sInstance;
    }


    private PicassoJSCacheManager() {
    }

    /**
     * 拉取JS的接口
     *
     * @param jsUrl    需要请求的URL地址,mapi协议
     * @param group    JS的组名 如果传入的组名下面有js就优先使用，js不为空就使用js，group和js同时为空，就出现错误
     * @param jsFiles  通过名字获取js的文件名，如果传入的文件名，就看有没有，如果没有就发下载
     * @param callback 获取JS之后的回调
     * @return FeatchJS异步处理进程的id (可用于取消)
     */
    private String fetchJS(String jsUrl, String[] jsFiles, String group, CacheType cacheType,
                           FetchJSCallback callback, boolean force, boolean syncLoad, String method, InputStream inputStream) {
        // A null URL or callback returns an empty id and starts nothing; when both group and files
        // are missing, the call is logged and returns null.
        if (jsUrl == null || callback == null) {
            return "";
        }
        if (TextUtils.isEmpty(group) && (jsFiles == null || jsFiles.length == 0)) {
            NovaCodeLog.i(PicassoJSCacheManager.class, "参数错误 group和jsFiles都为null");
            return null;
        }
        // New id for each call; it keys requests or subscriptionMap and is passed back to every
        // callback.
        final String fetchId = UUID.randomUUID().toString();
        final FetchJSCallback jsCallback = callback;
        // PICASSO_JS_URL bypasses this class's channels and cache handling: PicassoClient fetches,
        // and cacheType, force, syncLoad, method and the form stream are not used on this path.
        if (TextUtils.equals(jsUrl, PICASSO_JS_URL)) {
            PicassoRequestParameter param = new PicassoRequestParameter(group, null, jsFiles == null ? null : new ArrayList<String>(Arrays.asList(jsFiles)));
            Observable<PicassoJsResultModel> observable = Observable.just(param).flatMap(new Func1<PicassoRequestParameter, Observable<PicassoJsResultModel>>() {
                @Override
                public Observable<PicassoJsResultModel> call(PicassoRequestParameter picassoRequestParameter) {
                    return PicassoClient.instance().getPicassoJsWithParameters(param);
                }
            });
            // Off the main thread, the subscription is moved onto the main thread's scheduler, so
            // the PicassoClient call is subscribed there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                observable = observable.subscribeOn(AndroidSchedulers.mainThread());
            }
            Subscription subscription = observable.subscribe(new Action1<PicassoJsResultModel>() {
                @Override
                public void call(PicassoJsResultModel picassoJsResultModel) {
                    PicassoJSModel picassoJSModel = new PicassoJSModel();
                    picassoJSModel.js = (HashMap<String, String>) picassoJsResultModel.js;
                    jsCallback.onFinished(fetchId, picassoJSModel);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A null throwable message is passed on as an empty string.
                    jsCallback.onFailed(fetchId, throwable.getMessage() == null ? "" : throwable.getMessage());
                }
            });
            // Held weakly; if the reference is cleared, cancelFetchedRequest falls through to the
            // request maps, which hold nothing for this id.
            subscriptionMap.put(fetchId, new WeakReference<Subscription>(subscription));
            return fetchId;
        }

        // Duplicates are dropped so the cache lookups count each file once, e.g. {a, b, a} becomes
        // two elements; the order follows the set, not the input.
        String[] newJsFiles = removeDuplication(jsFiles);

        PicassoCacheParameters picassoCacheParameters = new PicassoCacheParameters();
        picassoCacheParameters.setJsGroup(group);
        picassoCacheParameters.setJsArray(newJsFiles);

        // Headers describing what the cache holds for these files or group; their "picasso" entry
        // also goes into the MApi cache key below.
        HashMap picCacheHeaders = PicassoCache.INSTANCE.headerForParam(picassoCacheParameters);


        // 请求
        final RequestHolder holder = new RequestHolder();
        holder.fetchId = fetchId;
        holder.fetchJSCallback = jsCallback;
        holder.force = force;
        holder.picassoCacheParameters = picassoCacheParameters;

        // 如果cache中有对应的值 则直接回调
        if (syncLoad) {
            PicassoJSModel picassoJSModel = new PicassoJSModel();
            picassoJSModel.js = PicassoCache.INSTANCE.getJSMapFromJSArray(picassoCacheParameters, null, false);
            if (TextUtils.isEmpty(picassoCacheParameters.getJsGroup()) && (picassoCacheParameters.getJsArray() == null || picassoCacheParameters.getJsArray().length != picassoJSModel.js.size())) {

            } else {
                jsCallback.onFinished(fetchId, picassoJSModel);
                holder.fetchJSCallback = null;
            }
        }

        final HashMap<String, String> picassoHeaders = new HashMap<String, String>();
        picassoHeaders.putAll(picCacheHeaders);
        // Cache headers plus the Picasso version, app id and unionid; both channels send this set.
        picassoHeaders.put("picasso-version", PicassoEnvironment.getPicassoEnvironment(appContext).picassoVersion);
        picassoHeaders.put("appid", String.valueOf(PicassoEnvironment.getPicassoEnvironment(appContext).appID));
        picassoHeaders.put("unionid", mUnionId);


        // With no channel yet but a known context, the full init builds the default MApi service
        // so this fetch can use it.
        if (downloader == null && mMApiService == null && appContext != null) {
            init(appContext);
        }

        // A downloader set through init(Context, DownloadInterface) wins over the service; only
        // this branch adds User-Agent to the headers itself.
        if (downloader != null) {
            // 如果设置了新的下载器，优先采用这个方式
            picassoHeaders.put("User-Agent", userAgent());
            JSRequest jsRequest = new JSRequest();
            jsRequest.url = jsUrl;
            jsRequest.headers = picassoHeaders;
            jsRequest.method = method;
            holder.request = jsRequest;
            // Registered in both maps before download starts, so a callback fired during download
            // still finds its holder.
            requestHolders.put(jsRequest, holder);
            requests.put(fetchId, jsRequest);
            downloader.download(jsRequest, this);
        } else if (mMApiService != null) {
            // The MApi request carries the caller's method, form stream and cacheType, with
            // headers copied as name-value pairs.
            BasicMApiRequest request = new BasicMApiRequest(jsUrl, method, inputStream, cacheType, false, null);
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            for (String key : picassoHeaders.keySet()) {
                headers.add(new BasicNameValuePair(key, picassoHeaders.get(key)));
            }

            request.addHeaders(headers);
            // Cache key example: URL "u" with picasso header "h" gives "u_h".
            request.setCackeKey(jsUrl + "_" + picCacheHeaders.get("picasso"));
            holder.request = request;
            requests.put(fetchId, request);
            requestHolders.put(request, holder);
            // Registered before exec for the same reason as the downloader branch.
            mMApiService.exec(request, this);
        } else {
            // No channel could be set up, so this fetch is reported as failed through the
            // callback, unless the sync load already answered.
            if (appContext != null) {
                init(appContext);
            } else {
                Log.e(TAG, "请调用init方法初始化网络通道");
            }
            handleFailResponse(holder, "network channel not initialized");
        }

        // The id is returned on every path past the argument checks, including the failure just
        // above.
        return fetchId;
    }

    /**
     * The form parameters become the request body; params are file names and the group is null.
     */
    public String fetchJS(String jsUrl, String method, String[] params, CacheType cacheType, FetchJSCallback callback, String... formParams) {
        return fetchJS(jsUrl, params, null, cacheType, callback, false, false, method, new MApiFormInputStream(formParams));
    }

    public String fetchJS(String jsUrl, String[] params, CacheType cacheType, FetchJSCallback callback) {
        return fetchJS(jsUrl, params, null, cacheType, callback, false, false, "GET", null);
    }

    public String fetchJS(String jsUrl, String[] params, FetchJSCallback callback) {
        return fetchJS(jsUrl, params, CacheType.DISABLED, callback);
    }

    /**
     * These overloads pass PICASSO_JS_URL, so all of them take the PicassoClient branch of
     * fetchJS.
     */
    public String fetchJs(String params[], CacheType cacheType, FetchJSCallback callback) {
        return fetchJS(PICASSO_JS_URL, params, null, cacheType, callback, cacheType != CacheType.DISABLED, false, "GET", null);
    }

    public String fetchJs(String params[], FetchJSCallback callback) {
        return fetchJS(PICASSO_JS_URL, params, null, CacheType.DISABLED, callback, false, false, "GET", null);
    }

    public String fetchJs(String group, CacheType cacheType, FetchJSCallback callback) {
        return fetchJS(PICASSO_JS_URL, null, group, cacheType, callback, cacheType != CacheType.DISABLED, false, "GET", null);
    }

    public String fetchJs(String params[], CacheType cacheType, FetchJSCallback callback, boolean syncLoad) {
        return fetchJS(PICASSO_JS_URL, params, null, cacheType, callback, cacheType != CacheType.DISABLED, syncLoad, "GET", null);
    }

    public String fetchJs(String group, CacheType cacheType, FetchJSCallback callback, boolean syncLoad) {
        return fetchJS(PICASSO_JS_URL, null, group, cacheType, callback, cacheType != CacheType.DISABLED, syncLoad, "GET", null);
    }


    /**
     * Returns the cached file when present. On a miss it returns null and, if a callback is given,
     * starts an uncached fetch that answers later through that callback.
     */
    public PicassoJSModel fetchJSSync(String js, FetchJSCallback callback) {
        if (js == null) {
            return null;
        }
        String jsString = PicassoCacheUtils.INSTANCE.getSingleJS(js, null, true);
        if (TextUtils.isEmpty(jsString)) {
            if (callback != null) {
                fetchJs(new String[]{js}, CacheType.DISABLED, callback);
            }
            return null;
        } else {
            PicassoJSModel picassoJSModel = new PicassoJSModel();
            picassoJSModel.js = new HashMap<String, String>();
            picassoJSModel.js.put(js, jsString);
            return picassoJSModel;
        }
    }

    /**
     * Any cached content for the group counts as a hit; a miss returns null and, with a callback,
     * starts an uncached group fetch.
     */
    public PicassoJSModel fetchGroupSync(String group, FetchJSCallback callback) {
        if (group == null) {
            return null;
        }
        PicassoCacheParameters picassoCacheParameters = new PicassoCacheParameters();
        picassoCacheParameters.setJsGroup(group);
        HashMap<String, String> jsContent = PicassoCache.INSTANCE.getJSMapFromJSArray(picassoCacheParameters, null, false);
        if (jsContent.isEmpty()) {
            if (callback != null) {
                fetchJs(group, CacheType.DISABLED, callback);
            }
            return null;
        } else {
            PicassoJSModel picassoJSModel = new PicassoJSModel();
            picassoJSModel.js = jsContent;
            return picassoJSModel;
        }
    }

    /**
     * Returns "" for null arguments or when the group is cached without js, null when nothing of
     * the group is cached, else the cached script; both misses start a group fetch only if
     * callback is non-null, since fetchJS rejects a null callback.
     */
    public String fetchSingleJSInGroupSync(String group, String js, FetchJSCallback callback) {
        if (group == null || js == null) {
            return "";
        }
        PicassoCacheParameters picassoCacheParameters = new PicassoCacheParameters();
        picassoCacheParameters.setJsGroup(group);
        HashMap<String, String> jsContent = PicassoCache.INSTANCE.getJSMapFromJSArray(picassoCacheParameters, null, false);
        if (jsContent.isEmpty()) {
            if (callback != null) {
                fetchJs(group, CacheType.DISABLED, callback);
            }
            return null;
        } else if (jsContent.containsKey(js)) {
            return jsContent.get(js);
        }
        fetchJs(group, CacheType.DISABLED, callback);
        return "";
    }

    /**
     * 取消请求
     *
     * @param requestId fetchJS返回的fetchId
     */
    public void cancelFetchedRequest(String requestId) {
        // PicassoClient fetches are cancelled by unsubscribing, and then nothing else is done.
        WeakReference<Subscription> subscriptionWeakReference = subscriptionMap.get(requestId);
        if (subscriptionWeakReference != null && subscriptionWeakReference.get() != null) {
            if (!subscriptionWeakReference.get().isUnsubscribed()) {
                subscriptionWeakReference.get().unsubscribe();
            }
            return;
        }
        Object request = requests.get(requestId);
        // The request's type tells which channel started it; for an unknown id the request is
        // null, and nothing is aborted or removed.
        if (request instanceof MApiRequest) {
            if (mMApiService != null) {
                mMApiService.abort((MApiRequest) request, this, true);
            }
        } else if (request instanceof JSRequest) {
            if (downloader != null) {
                downloader.cancel((JSRequest) request);
            }
        }
        // Once these are removed, a later channel callback for this request finds no holder and is
        // ignored.
        requests.remove(requestId);
        requestHolders.remove(request);
    }

    /**
     * 拉取JS的回调
     */
    public interface FetchJSCallback {

        /**
         * JS拉取失败的回到
         *
         * @param fetchId  异步请求的ID
         * @param errorMsg 异步请求的失败的原因
         */
        public void onFailed(String fetchId, String errorMsg);

        /**
         * JS拉取成功的回掉
         *
         * @param fetchId      fetchId
         * @param picassoJSModel js以及文件的content
         */
        public void onFinished(String fetchId, PicassoJSModel picassoJSModel);
    }

    /**
     * Null or empty input gives an empty array, not null, so the parameters built in fetchJS
     * always carry an array.
     */
    private String[] removeDuplication(String[] origin) {
        if (origin == null || origin.length == 0) {
            return new String[]{};
        }
        Set<String> originSet = new HashSet<String>();
        Collections.addAll(originSet, origin);
        return originSet.toArray(new String[originSet.size()]);
    }

    /**
     * Reads the cache for the requested files or group. Without force, or when that read is empty,
     * it reports the error; otherwise it answers onFinished with the cached map. A null callback
     * leaves only the cache read.
     */
    private void handleFailResponse(@NonNull RequestHolder holder, String errorMsg) {
        String fetchId = holder.fetchId;
        FetchJSCallback fetchJSCallback = holder.fetchJSCallback;
        PicassoCacheParameters cacheParameter = holder.picassoCacheParameters;
        HashMap<String, String> jsContent = PicassoCache.INSTANCE.getJSMapFromJSArray(cacheParameter, null, false);
        if (fetchJSCallback != null) {
            if (!holder.force || jsContent.size() <= 0) {
                fetchJSCallback.onFailed(fetchId, errorMsg);
            } else {
                PicassoJSModel picassoJSModel = new PicassoJSModel();
                picassoJSModel.js = jsContent;
                fetchJSCallback.onFinished(fetchId, picassoJSModel);
            }
        }
    }


    // 对于dp中的内容解析 用这个方法
    private void handleSuccessResponse(@NonNull RequestHolder holder, DPObject dpObject) {
        // A missing or non-DPObject response becomes a failure, which can still fall back to the
        // cache under force.
        if (dpObject == null) {
            handleFailResponse(holder, "response is null");
            return;
        }
        PicassoJSModel picassoJSModel = new PicassoJSModel();
        // data is rebuilt from a string plus a string array by stringFor64, as each file's script
        // is below.
        picassoJSModel.data = PicassoCacheUtils.INSTANCE.stringFor64(dpObject.getString("data"), dpObject.getStringArray("fuck64kdatalist"));
        picassoJSModel.dataList = dpObject.getStringArray("datalist");
        picassoJSModel.js = new HashMap<String, String>();
        DPObject[] jsObjects = dpObject.getArray("js");
        if (jsObjects != null) {
            List<PicassoJSContent> tempJsContentList = new ArrayList<PicassoJSContent>();
            for (DPObject jsObject : jsObjects) {
                String name = jsObject.getString("name");
                // Entries without a name are skipped and do not reach the cache.
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                String hashcode = jsObject.getString("hashcode");
                String content = jsObject.getString("content");
                String[] contentList = jsObject.getStringArray("contentList");
                String javascript = PicassoCacheUtils.INSTANCE.stringFor64(content, contentList);
                if (TextUtils.isEmpty(javascript)) {
                    // 没有返回内容时，刷新本地缓存文件的时间
                    PicassoCacheUtils.JSFileBean jsFileBean = null;
                    // A cached file bean is looked up only when a hashcode came back with the
                    // name.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(hashcode)) {
                        jsFileBean = PicassoCacheUtils.INSTANCE.getSingleJsFileBean(name, hashcode);
                    }
                    if (jsFileBean != null) {
                        jsFileBean.setTime(System.currentTimeMillis());
                        PicassoCacheUtils.INSTANCE.putSingleJS(name, jsFileBean);
                    }
                }
                // Every named entry goes to the cache call, with or without content; a missing
                // hashcode is stored as "".
                PicassoJSContent picassoJSContent = new PicassoJSContent();
                picassoJSContent.setName(name);
                picassoJSContent.setHashcode(TextUtils.isEmpty(hashcode) ? "" : hashcode);
                picassoJSContent.setContent(content);
                picassoJSContent.setContentList(contentList);
                tempJsContentList.add(picassoJSContent);
            }
            PicassoJSContent[] jsContentList = new PicassoJSContent[tempJsContentList.size()];
            tempJsContentList.toArray(jsContentList);
            // The model's js is what this cache call returns for the holder's parameters and the
            // server entries, not the entries as sent.
            HashMap<String, String> jsContent = PicassoCache.INSTANCE.getJSMapFromJSArray(holder.picassoCacheParameters, jsContentList, true);
            picassoJSModel.js.putAll(jsContent);
        }
        // Null when a sync load already answered; the cache work above still runs.
        if (holder.fetchJSCallback != null) {
            holder.fetchJSCallback.onFinished(holder.fetchId, picassoJSModel);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Same flow as the downloader's onFinished, but the service has already parsed the body,
        // so only a DPObject result is accepted.
        RequestHolder holder = requestHolders.get(request);
        if (holder != null) {
            DPObject dpObject = response == null ? null : (response.result() instanceof DPObject ? (DPObject) response.result() : null);
            handleSuccessResponse(holder, dpObject);
            requests.remove(holder.fetchId);
            requestHolders.remove(request);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        RequestHolder holder = requestHolders.get(request);
        if (holder != null) {
            // Uses the response message as JSON, or "unknown" when the response or its message is
            // null.
            String errorMsg = response == null ? "unknown" : response.message() == null ? "unknown" : response.message().toJson();
            handleFailResponse(holder, errorMsg);
            requests.remove(holder.fetchId);
            requestHolders.remove(request);
        }
    }

    /**
     * 从JSCacheManager获取一个支持rx的observer
     *
     * @param request preq
     * @return 返回PicassoJSCacheManager包装的JSCacheManager
     */
    public static PicassoObservable<PicassoJSModel> getObserver(final PicassoRequest request) {
        // Each subscription starts a new fetch with the request's URL and file names and
        // CacheType.DISABLED; success emits one model and completes, and failure emits an error
        // carrying the message.
        return PicassoObservable.create(new PicassoObservable.OnSubscribe<PicassoJSModel>() {
            @Override
            public void call(final PicassoSubscriber<PicassoJSModel> subscriber) {
                PicassoJSCacheManager.instance().fetchJS(
                        request.url,
                        request.fileName,
                        new FetchJSCallback() {
                            @Override
                            public void onFinished(String fetchId, PicassoJSModel picassoJSModel) {
                                subscriber.onNext(picassoJSModel);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFailed(String fetchId, String errorMsg) {
                                subscriber.onError(new Throwable(errorMsg));
                            }
                        }
                );
            }
        });


    }

    /**
     * Built once and then reused; if appContext is null at that point, getPackageManager throws
     * and the fixed fallback string is the one stored.
     */
    private static String userAgent = null;

    private static String userAgent() {
        if (userAgent == null) {
            StringBuilder ua = new StringBuilder("MApi 1.1 (");
            Context context = appContext;
            if (context != null) {
                ua.append(context.getPackageName());
            } else {
                ua.append("com.dianping.v1");
            }
            try {
                ua.append(" ");
                ua.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                if ("picasso" != null) {
                    ua.append(" ").append("picasso");
                } else {
                    ua.append(" null");
                }
                // E.g. model "Pixel 5" gives "Pixel_5", so the result reads "MApi 1.1 (pkg ver
                // picasso Pixel_5; Android <release>)".
                ua.append(" ").append(escapeSource(Build.MODEL)).append("; Android ").append(Build.VERSION.RELEASE).append(")");

                userAgent = ua.toString();
            } catch (Exception e) {
                userAgent = "MApi 1.1 (com.dianping.v1 9.7.5 null null; Android " + Build.VERSION.RELEASE + ")";
            }
        }

        return userAgent;
    }

    /**
     * Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops the rest,
     * e.g. "Mi 9 (SE)" becomes "Mi_9_SE".
     */
    private static String escapeSource(String source) {
        StringBuilder buffer = new StringBuilder();
        for (char c : source.toCharArray()) {
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-' || c == '/') {
                buffer.append(c);

            } else if (c == ' ') {
                buffer.append('_');
            }
        }
        return buffer.toString();
    }

}
