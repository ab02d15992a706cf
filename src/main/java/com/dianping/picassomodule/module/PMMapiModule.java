/*
 * Exposes network requests to scripts as the "moduleMapi" bridge module. mapiRequest turns a JSON
 * request description into a URL with query or form parameters. When the caller asks for raw JSON,
 * it sends the URL through a lazily built shared network service. Otherwise it first tries two
 * preload sources, then asks PicassoRequester for a response that carries both data and script
 * files. Results go back through the PicassoCallback, with timing reported through PageRecord and
 * start, success and failure sent to the host's executor when it is a stat callback. getJSArray
 * loads script files by name only and hands them to the same executor environment that mapiRequest
 * fills.
 */
package com.dianping.picassomodule.module;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.gcoptimize.BFFPreloadProvider;
import com.dianping.gcoptimize.PreLoadMapiManager;
import com.dianping.gcoptimize.PreloadFragment;
import com.dianping.model.Picasso;
import com.dianping.model.PicassoJS;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.util.FormInputStream;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocache.PicassoQuery;
import com.dianping.picassomodule.debug.DebugMessage;
import com.dianping.picassomodule.debug.PicassoDebugClient;
import com.dianping.picassomodule.env.PicassoEnvironment2;
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.dianping.picassomodule.utils.PicassoGaHelper;
import com.dianping.picassomodule.utils.PicassoStatTracker;
import com.dianping.shield.dynamic.protocols.HostFragmentProvider;
import com.dianping.shield.monitor.ShieldSpeedStep;
import com.dianping.shield.monitor.PageRecord;
import com.dianping.tools.PicassoRequester;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 异步请求Mapi接口
 */

@PCSBModule(name = "moduleMapi", isExported = true)
public class PMMapiModule {
    /**
     * Shared by every module instance; getDefaultNetworkService builds it on first use and keeps
     * returning it afterwards.
     */
    private static NVDefaultNetworkService instance;

    static {
        PaladinResources.register("627e030621d0833bdb9429e0723eec90");
    }

    /**
     * Only the first caller's context is used to build the service, with mocking enabled; later
     * calls return the existing instance and ignore their context argument.
     */
    public static NVDefaultNetworkService getDefaultNetworkService(Context context) {
        if (instance == null) {
            instance = new NVDefaultNetworkService.Builder(context)
                    .enableMock(true)
                    .build();
        }
        return instance;
    }

    /**
     * Reads "url", "isPost", "param", "jsArray", "cacheType" and "isJson" from data. Hosts that
     * are not IndexedProtocol are dropped without any callback.
     */
    @PCSBMethod
    public void mapiRequest(PicassoHost host, JSONObject data, final PicassoCallback callback) {
        if (!(host instanceof IndexedProtocol)) {
            return;
        }
        // Kept as an id so the asynchronous handlers can look the host up again in
        // PicassoHostRegistry when they run, instead of using the host seen at call time.
        final String hostId = host.getHostId();
        final IndexedProtocol protocolHost = (IndexedProtocol) host;
        try {
            final String url = data.optString("url");
            boolean isPost = data.optBoolean("isPost");
            String method = isPost ? "POST" : "GET";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            JSONObject params = data.optJSONObject("param");
            // postList stores keys and values alternately for PicassoRequester, so param {"a":
            // "1", "b": "2"} gives ["a", "1", "b", "2"] in key-iteration order. postMap holds the
            // same pairs for the form body of the JSON path. For GET neither is filled and a param
            // {"id": "5"} becomes id=5 in the query string.
            ArrayList<String> postList = new ArrayList<>();
            HashMap<String, String> postMap = new HashMap<>();
            if (params != null) {
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    //post开放到request的params中
                    if (isPost) {
                        postList.add(key);
                        // optString renders non-string values as text, so a numeric 5 is sent as
                        // "5".
                        postList.add(params.optString(key));
                        postMap.put(key, params.optString(key));
                    } else {
                        builder.appendQueryParameter(key, params.optString(key));
                    }
                }
            }
            // Without explicit script names the host's own name becomes the single file name for
            // the query. If that name is empty too, jsArray stays null or empty.
            String[] jsArray = changeJsonArrayToArray(data.optJSONArray("jsArray"));
            if (jsArray == null || jsArray.length == 0) {
                String jsName = ((IndexedProtocol) host).getHostName();
                if (!TextUtils.isEmpty(jsName)) {
                    jsArray = new String[]{jsName};
                }
            }
            // Maps 0, 1, 2 and 3 to DISABLED, NORMAL, CRITICAL and DAILY. A missing key reads as
            // 0, and any other number keeps DISABLED. Only the PicassoRequester path uses this;
            // the isJson path does not.
            int cacheType = data.optInt("cacheType");
            CacheType type = CacheType.DISABLED;
            switch (cacheType) {
                case 0:
                    type = CacheType.DISABLED;
                    break;
                case 1:
                    type = CacheType.NORMAL;
                    break;
                case 2:
                    type = CacheType.CRITICAL;
                    break;
                case 3:
                    type = CacheType.DAILY;
                    break;
                default:
                    break;
            }
            if (protocolHost.getDynamicExecutor() instanceof PicassoStatTracker.StatCallback) {
                ((PicassoStatTracker.StatCallback) protocolHost.getDynamicExecutor()).onStart(url);
            }
            // Each of the four network completion handlers below records SHIELD_STEP_FIRST at the
            // current time and reports this record. The preload shortcuts return before any of
            // them run, so they report nothing.
            final PageRecord speedData = PageRecord.obtain(PicassoGaHelper.buildGaKey(protocolHost.getChassis(), "moduleRequest"), 2).putParam("url", url).markStart();
            // The raw JSON path skips the preload checks, the script query and the cache type.
            // POST sends postMap as a form body, and GET sends the parameters already added to the
            // URL.
            if (data.optBoolean("isJson")) {
                Request request;
                if (isPost) {
                    request = new Request.Builder().url(builder.build().toString()).post(new FormInputStream(postMap));
                } else {
                    request = new Request.Builder().url(builder.build().toString()).get();
                }
                // The application context is passed because the service is built once and reused
                // across pages.
                getDefaultNetworkService(host.getContext().getApplicationContext()).exec(request, new RequestHandler() {
                    @Override
                    public void onRequestFinish(Request request, Response response) {
                        speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).report();
                        // A body that is missing or is not a JSON object still ends in onComplete,
                        // with an empty object, rather than onFail.
                        try {
                            String modelContent = new String(response.result());
                            JSONObject jsonObject = new JSONObject(modelContent);
                            callback.onComplete(jsonObject);
                        } catch (Exception e) {
                            callback.onComplete(new JSONObject());
                        }
                    }

                    @Override
                    public void onRequestFailed(Request request, Response response) {
                        speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).report();
                        // Failures on this path carry no error details, unlike the
                        // PicassoRequester path below.
                        callback.onFail(new JSONObject());
                    }
                });
            } else {
                // BFF preload is tried before the map preload. Either one answers the callback
                // itself and skips the request. No stat success or failure is sent on these
                // shortcuts.
                if (judgeBFFPreload(host, callback, builder, isPost ? "POST" : "GET")) {
                    return;
                }

                if (judgeNeedPreLoadMapi(host, callback, builder)) {
                    return;
                }

                // Asks for the named script files together with the data in one request.
                PicassoQuery query = new PicassoQuery();
                query.setFileNames(jsArray);
                PicassoRequester.getInstance().requestPicasso(builder.build().toString(), query, type, new PicassoRequester.RequestCallback() {
                    @Override
                    public void onFinished(MApiRequest<Picasso> spec, final Picasso result) {
                        // The timing is reported first. If the host has left the registry or is
                        // not indexed, the script never receives a callback.
                        PicassoHost currentHost = PicassoHostRegistry.getHost(hostId);
                        speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).report();
                        if (!(currentHost instanceof IndexedProtocol)) {
                            return;
                        }
                        final IndexedProtocol hostInterface = (IndexedProtocol) currentHost;
                        ((PicassoVCHost) currentHost).runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Scripts with empty content are left out. A repeated name
                                    // keeps the last content seen.
                                    Map<String, String> jsMap = new HashMap<>();
                                    for (PicassoJS js : result.js) {
                                        if (!TextUtils.isEmpty(js.content)) {
                                            jsMap.put(js.name, js.content);
                                        }
                                    }
                                    //把JS的内容缓存进环境
                                    if (hostInterface.getDynamicExecutor() instanceof PicassoEnvironment2) {
                                        ((PicassoEnvironment2) hostInterface.getDynamicExecutor()).collectJsContent(jsMap);
                                    }
                                    // If result.data is null or not a JSON object, the constructor
                                    // throws and the catch completes the script with an empty
                                    // object instead.
                                    final JSONObject jsonObject = new JSONObject(result.data);
                                    callback.onComplete(jsonObject);
                                    if (hostInterface.getDynamicExecutor() instanceof PicassoStatTracker.StatCallback) {
                                        ((PicassoStatTracker.StatCallback) hostInterface.getDynamicExecutor()).onSuccess(url);
                                    }
                                    // In debuggable builds the request and response are forwarded
                                    // to the debug client. The formatted request JSON goes in
                                    // level, the formatted response in time, and content is
                                    // "network" with type 200.
                                    if (PicassoManager.isDebuggable()) {
                                        DebugMessage debugMessage = new DebugMessage();
                                        debugMessage.level = PicassoDebugClient.formatJson(data.toString());
                                        debugMessage.moduleName = hostId;
                                        debugMessage.content = "network";
                                        debugMessage.type = 200;
                                        debugMessage.pageName = hostInterface.getHostName();
                                        debugMessage.time = PicassoDebugClient.formatJson(jsonObject.toString());
                                        PicassoDebugClient.getInstance().send(debugMessage);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onComplete(new JSONObject());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(MApiRequest<Picasso> spec, SimpleMsg simpleMsg) {
                        speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).report();
                        // The error object holds errCode, errMsg and an info object with every
                        // SimpleMsg field. If a put throws, the partly filled object is still
                        // passed to onFail.
                        JSONObject callbackData = new JSONObject();
                        try {
                            callbackData.put("errCode", simpleMsg.statusCode());
                            callbackData.put("errMsg", simpleMsg.content());

                            JSONObject object = new JSONObject();
                            object.put("flag", simpleMsg.flag());
                            object.put("statusCode", simpleMsg.statusCode());
                            object.put("title", simpleMsg.title());
                            object.put("content", simpleMsg.content());
                            object.put("data", simpleMsg.data());
                            callbackData.put("info", object);
                        } catch (Exception ignored) {
                        }
                        callback.onFail(callbackData);
                        // onFail has already run, so the script learns of the failure even when
                        // the host is gone. Only the stat report depends on the lookup.
                        PicassoHost currentHost = PicassoHostRegistry.getHost(hostId);
                        if (currentHost instanceof IndexedProtocol) {
                            IndexedProtocol hostInterface = (IndexedProtocol) currentHost;
                            if (hostInterface.getDynamicExecutor() instanceof PicassoStatTracker.StatCallback) {
                                ((PicassoStatTracker.StatCallback) hostInterface.getDynamicExecutor()).onFailure(url);
                            }
                        }
                    }
                }, method, postList);
            }
        } catch (Exception e) {
            // A failure while building the request is only printed, and the script receives
            // neither onComplete nor onFail.
            e.printStackTrace();
        }
    }

    /**
     * Stat tracking is paused with onPause2 before loading. It is then resumed with onResume2 on
     * success or ended with onStop2 on error. A missing or empty jsArray returns right after the
     * pause, with no callback.
     */
    @PCSBMethod
    public void getJSArray(final PicassoHost host, JSONObject data, final PicassoCallback callback) {

        if (!(host instanceof IndexedProtocol)) {
            return;
        }
        final String hostId = host.getHostId();
        try {
            IndexedProtocol hostInterface = (IndexedProtocol) host;
            if (hostInterface.getDynamicExecutor() instanceof PicassoStatTracker.StatCallback) {
                ((PicassoStatTracker.StatCallback) hostInterface.getDynamicExecutor()).onPause2();
            }
            String[] jsArray = changeJsonArrayToArray(data.optJSONArray("jsArray"));
            if (jsArray == null) {
                return;
            }
            PicassoClient.getInstance().loadPicassoJs(new PicassoRequestParameter(null, null, Arrays.asList(jsArray))).subscribe(new Action1<PicassoJsResultModel>() {
                @Override
                public void call(PicassoJsResultModel picassoJsResultModel) {
                    // The script is completed with null before the host lookup, so it hears back
                    // even if the host is gone. Only the environment update and the resume depend
                    // on the host.
                    callback.onComplete(null);
                    PicassoHost currentHost = PicassoHostRegistry.getHost(hostId);
                    if (!(currentHost instanceof IndexedProtocol)) {
                        return;
                    }
                    IndexedProtocol hostInterface = (IndexedProtocol) currentHost;
                    if (hostInterface.getDynamicExecutor() instanceof PicassoEnvironment2) {
                        ((PicassoEnvironment2) hostInterface.getDynamicExecutor()).collectJsContent(picassoJsResultModel.js);
                    }
                    if (hostInterface.getDynamicExecutor() instanceof PicassoStatTracker.StatCallback) {
                        ((PicassoStatTracker.StatCallback) hostInterface.getDynamicExecutor()).onResume2();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    callback.onFail(null);
                    PicassoHost currentHost = PicassoHostRegistry.getHost(hostId);
                    if (!(currentHost instanceof IndexedProtocol)) {
                        return;
                    }
                    IndexedProtocol hostInterface = (IndexedProtocol) currentHost;
                    if (hostInterface.getDynamicExecutor() instanceof PicassoStatTracker.StatCallback) {
                        ((PicassoStatTracker.StatCallback) hostInterface.getDynamicExecutor()).onStop2();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts ["a", "b"] into {"a", "b"}. It returns null for a missing or empty array, and also
     * when getString throws for any element, rather than a partial array.
     */
    private String[] changeJsonArrayToArray(JSONArray json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        String[] result = new String[json.length()];
        try {
            for (int i = 0; i < json.length(); i++) {
                result[i] = json.getString(i);
            }
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * True only when the host's fragment is a PreloadFragment with preload enabled and a tab type,
     * the host is a PicassoHostWrapper with a name, and PreLoadMapiManager.tryPreload accepts the
     * full URL. In that case preloadWithCallback answers the script. Every call logs a hit or a
     * miss.
     */
    private boolean judgeNeedPreLoadMapi(PicassoHost host, PicassoCallback callback, Uri.Builder builder) {
        boolean shouldPreLoad = false, isMatch = false;
        if (host instanceof HostFragmentProvider) {
            HostFragmentProvider shieldHost = (HostFragmentProvider) host;
            if (shieldHost.getHostFragment() != null && shieldHost.getHostFragment() instanceof PreloadFragment) {
                shouldPreLoad = ((PreloadFragment) shieldHost.getHostFragment()).isPreloadEnabled();
            }
        }

        if (shouldPreLoad) {
            String jsName = "";
            // -1 marks that no tab type was found, which rules out a match below.
            int tabType = -1;
            if (host instanceof HostFragmentProvider) {
                HostFragmentProvider shieldHost = (HostFragmentProvider) host;
                if (shieldHost.getHostFragment() != null && shieldHost.getHostFragment() instanceof PreloadFragment) {
                    tabType = ((PreloadFragment) shieldHost.getHostFragment()).getTabType();
                }
            }
            if (host instanceof PicassoHostWrapper) {
                jsName = ((PicassoHostWrapper) host).getHostName();
            }

            if (!TextUtils.isEmpty(jsName) && tabType != -1 && PreLoadMapiManager.getInstance().tryPreload(tabType, jsName, builder.build().toString())) {
                isMatch = true;
                PreLoadMapiManager.getInstance().preloadWithCallback(tabType, jsName, builder.build().toString(), callback);
            }
        }
        if (isMatch) {
            Log.e("preloadmapi", builder.build().toString() + "命中");
        } else {
            Log.e("preloadmapi", builder.build().toString() + "未命中");
        }
        return isMatch;
    }

    /**
     * Looks up data the Context cached under the host name, full URL and method. Any non-empty
     * string counts as a hit: text that is not a JSON object is delivered as an empty object, and
     * true is returned even with no callback. For POST the form parameters are not in the URL used
     * for the lookup.
     */
    private boolean judgeBFFPreload(PicassoHost host, PicassoCallback callback, Uri.Builder builder, String method) {
        String jsname = "";
        if (host instanceof PicassoHostWrapper) {
            jsname = ((PicassoHostWrapper) host).getHostName();
        }
        if (!TextUtils.isEmpty(jsname)) {
            Context context = host.getContext();
            if (context instanceof BFFPreloadProvider) {
                String result = ((BFFPreloadProvider) context).getPreloadData(jsname, builder.build().toString(), method);
                if (!TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                        } catch (Exception e) {
                            jsonObject = new JSONObject();
                        }
                        callback.onComplete(jsonObject);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
