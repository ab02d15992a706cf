/*
 * Launches MRN pages and the debug panel, loads a page served by a development server, and keeps
 * the debug panel bundle installed. Every launch path ends in startMRNPageWithGivenContainer,
 * which turns biz, entry, component and extra params into an mrn_internal URI and starts a
 * container activity. The debug panel entry points first gather information about the current
 * scene into params. jumpByUrl fetches index.config from a dev host, registers fonts, then posts
 * the launch to the UI thread. assertDebugPanelBundleExists and updateDebugPanelBundle share the
 * static sLastCheckUpdateTime, which throttles background refreshes of the panel bundle.
 */
package com.meituan.android.mrn.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.debug.holder.PrinterHolder;
import com.facebook.debug.tags.ReactDebugOverlayTags;
import com.facebook.react.bridge.UiThreadUtil;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.UpdateProvider;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.update.BundleInfo;
import com.meituan.android.mrn.update.BundleInstallListener;
import com.meituan.android.mrn.update.MRNCheckUpdateRequest;
import com.meituan.android.mrn.update.MRNCheckUpdateResponse;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.utils.AsyncResult;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.FontsUtils;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class MRNDebugUtils {
    /**
     * Keys of query parameters passed to the debug panel page: startPage and debugOpenContainer
     * come from callers, while the engine and page ids come from a scene delegate.
     */
    private static final String DEBUG_PARAMS_PAGE_ID = "debugTargetPageId";
    private static final String DEBUG_PARAMS_ENGINE_ID = "debugTargetEngineId";
    private static final String DEBUG_PARAMS_OPEN_CONTAINER = "debugOpenContainer";
    private static final String DEBUG_PARAMS_START_PAGE = "startPage";

    /**
     * The bundle checked and installed by assertDebugPanelBundleExists, and the only name put in
     * the update request.
     */
    public static final String DEBUG_PANEL_BUNDLE_NAME = "rn_mrn_mrn-debug";
    /**
     * 600000 ms between background refreshes of an already valid debug panel bundle.
     */
    private static final long CHECK_UPDATE_INTERVAL = 1000 * 60 * 10L; // 10 min
    /**
     * Starts at -1, so the first call that finds a valid bundle already counts as overdue:
     * currTime minus -1 is far above the interval.
     */
    private static long sLastCheckUpdateTime = -1;

    static {
        PaladinResources.register("955ec2556db0cf2508aaa9faeda02e94");
    }

    /**
     * Uses the default container, since a null class falls back to MRNBaseActivity.
     */
    public static void startMRNPage(Context context, String biz, String entry, String component, Map<String, String> params) {
        startMRNPageWithGivenContainer(context, null, biz, entry, component, params);
    }

    /**
     * Throws IllegalArgumentException for a null context, or when biz, entry or component is still
     * empty after the params fallback. Otherwise it starts the activity directly on the calling
     * thread.
     */
    public static void startMRNPageWithGivenContainer(Context context, Class<? extends Activity> containerClass, String biz, String entry, String component, Map<String, String> params) {
        if (context == null) {
            throw new IllegalArgumentException("context 参数不能为空");
        }

        // 从params里面获取的优先级低
        if (params != null) {
            // Explicit arguments win. A null argument is taken from params, while an empty string
            // is kept and then rejected by the check below.
            if (biz == null) {
                biz = params.get("mrn_biz");
            }
            if (entry == null) {
                entry = params.get("mrn_entry");
            }
            if (component == null) {
                component = params.get("mrn_component");
            }
        }

        if (TextUtils.isEmpty(biz) || TextUtils.isEmpty(entry) || TextUtils.isEmpty(component)) {
            throw new IllegalArgumentException("参数不能为空");
        }

        Uri.Builder builder = Uri.parse("mrn_internal://mrn/mrn").buildUpon();
        builder.appendQueryParameter("mrn_biz", biz);
        builder.appendQueryParameter("mrn_entry", entry);
        builder.appendQueryParameter("mrn_component", component);

        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                final String key = param.getKey();
                // The three routing keys are skipped so they are not appended a second time from
                // params.
                if (!("mrn_biz".equals(key)) && !("mrn_entry".equals(key)) && !("mrn_component".equals(key))) {
                    String value = param.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        builder.appendQueryParameter(key, value);
                    }
                }
            }
        }

        Class<?> realContainerClazz = containerClass;
        // Only classes implementing IMRNScene are accepted; any other class, and null, is replaced
        // by MRNBaseActivity.
        if (realContainerClazz == null || !IMRNScene.class.isAssignableFrom(containerClass)) {
            realContainerClazz = MRNBaseActivity.class;
        }

        Intent intent = new Intent(context, realContainerClazz);
        intent.setData(builder.build());

        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startDebugPage(Context context) {
        startDebugPageWithGivenContainer(context, null, null, null);
    }

    public static void startDebugPage(Context context, String startPage, String openContainer) {
        startDebugPage(context, null, startPage, openContainer);
    }

    /**
     * Null openPage or openContainer values are stored as null and later skipped by the
     * empty-value check in startMRNPageWithGivenContainer.
     */
    public static void startDebugPage(Context context, MRNSceneCompatDelegate delegate, String openPage, String openContainer) {
        Map<String, String> params = new HashMap<>();
        params.put(DEBUG_PARAMS_START_PAGE, openPage);
        params.put(DEBUG_PARAMS_OPEN_CONTAINER, openContainer);
        startDebugPageWithGivenContainer(context, null, delegate, params);
    }

    public static void startDebugPageWithGivenContainer(Context context, Class<? extends Activity> containerClass) {
        startDebugPageWithGivenContainer(context, containerClass, null, null);
    }

    public static void startDebugPageWithGivenContainer(Context context, Class<? extends Activity> containerClass, MRNSceneCompatDelegate delegate) {
        startDebugPageWithGivenContainer(context, containerClass, delegate, null);

    }

    /**
     * Silently returns on a null context, unlike startMRNPageWithGivenContainer, which throws.
     * Caller params are copied first, so entries derived below override them. The exception is the
     * engine and page ids, which a caller may preset.
     */
    private static void startDebugPageWithGivenContainer(Context context, Class<? extends Activity> containerClass, MRNSceneCompatDelegate delegate, Map<String, String> debugParams) {
        if (context == null)
            return;

        Map<String, String> params = new HashMap<>();
        if (debugParams != null) {
            params.putAll(debugParams);
        }

        // When launched from an Activity, the panel receives the URI that opened the page being
        // debugged.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    params.put("debugTargetUri", uri.toString());
                }
            }
        }

        // fetch info from MRNInstance and Scene
        if (delegate != null) {
            // The page id is tied to the engine id: both are set together, and only when no engine
            // id was passed in and an MRN instance exists.
            if (params.get(DEBUG_PARAMS_ENGINE_ID) == null && delegate.getMRNInstance() != null) {
                params.put(DEBUG_PARAMS_ENGINE_ID, delegate.getMRNInstance().getId());
                params.put(DEBUG_PARAMS_PAGE_ID, String.valueOf(delegate.getRootTag()));
            }

            params.put("debugTargetBundleName", delegate.getBundleName());
            params.put("debugTargetMainComponentName", delegate.getComponentName());

            if (delegate.getMRNInstance() != null) {
                params.put("debugTargetIsDeveloperSupport", String.valueOf(delegate.getMRNInstance().isDevSupportEnabled()));
            }

            if (delegate.getMRNScene() != null) {
                Bundle launchOptions = delegate.getMRNScene().getLaunchOptions();
                if (launchOptions != null) {
                    params.put("debugTargetLaunchOptions", ConversionUtil.fromBundle(launchOptions).toString());
                }
            }
        }

        // The panel itself is an MRN page with biz mrn, entry mrn-debug and component mrndebug, so
        // it goes through the same URI builder.
        MRNDebugUtils.startMRNPageWithGivenContainer(context, containerClass, "mrn", "mrn-debug",
                "mrndebug", params);
    }

    /**
     * 输入有效的服务地址，返回服务下发的配置，若返回null表示失败
     */
    public static JSONObject jumpByUrl(final Context context, String inputUrl, final HashMap<String, Object> initialProperties) throws JSONException, IOException {
        return jumpByUrl(context, null, inputUrl, initialProperties);
    }


    /**
     * Fixed version strings for four native components, sent to the dev server as the versionCheck
     * query parameter; a put failure is only printed.
     */
    private static JSONObject getVersionInfoOfNativeComponents() {
        JSONObject json = new JSONObject();
        // inject native versions.
        try {
            json.put("react-native-webview", "7.0.5.2");
            json.put("react-native-netinfo", "4.4.0.2");
            json.put("react-native-linear-gradient", "2.5.6.3");
            json.put("react-native-svg", "9.8.4.3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Runs a blocking HTTP request on the calling thread, so it cannot be called from the Android
     * main thread; network and JSON errors propagate to the caller. Returns null only for a null
     * context or empty URL, otherwise the whole index.config object. The page launch happens later
     * on the UI thread, and its errors show as a toast, not in the return value.
     */
    public static JSONObject jumpByUrl(final Context context, Class<? extends Activity> containerClass, String inputUrl, final Map<String, Object> initialProperties) throws JSONException, IOException {
        if (context == null || TextUtils.isEmpty(inputUrl))
            return null;

        // 处理输入的url，统一成不带协议的方式
        String realHost = inputUrl.replaceFirst("https?://", "");
        // The bare host is stored as the default debug host before the request, so it stays set
        // even if the fetch below fails.
        BundleDebugServerHostManager.INSTANCE.setDefaultDebugHost(realHost);

        IAppProvider appProvider = AppProvider.instance();

        String indexConfigUrl = String.format(Locale.US
                , "http://%s/index.config", realHost);

        Uri.Builder builder = Uri.parse(indexConfigUrl)
                .buildUpon()
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("appName", appProvider.getAppName())
                .appendQueryParameter("versionCheck", getVersionInfoOfNativeComponents().toString());

        indexConfigUrl = builder.build().toString();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(indexConfigUrl)
                .get()
                .build();

        Response response = client.newCall(request).execute();
        // The body must be a JSON object; otherwise the JSONException reaches the caller.
        String string = response.body().string();
        final JSONObject indexConfig = new JSONObject(string);



        // Caller properties are merged into data.initialProperties as strings and replace server
        // values with the same key. Null values are skipped, and nothing is merged when the server
        // sends no initialProperties.
        if (initialProperties != null && indexConfig.has("data")) {
            JSONObject data = indexConfig.getJSONObject("data");
            if (data != null && data.has("initialProperties")) {
                JSONObject props = data.getJSONObject("initialProperties");
                Set<Map.Entry<String, Object>> entries = initialProperties.entrySet();
                Iterator<Map.Entry<String, Object>> ite = entries.iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, Object> entry = ite.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value != null) {
                        props.put(key, value.toString());
                    }
                }
                data.put("initialProperties", props);
            }
        }

        PrinterHolder.getPrinter().logMessage(ReactDebugOverlayTags.RN_CORE, "RNCore: load from Server");

        // getJSONObject and getString throw when data or moduleName is absent, which aborts before
        // any font is registered or page launched.
        final JSONObject data = indexConfig.getJSONObject("data");
        final String moduleName = data.getString("moduleName");
        if (!TextUtils.isEmpty(moduleName)) {
            com.facebook.react.common.c.a(context, "mrn_server_component", moduleName);
        }

        // load fonts
        JSONObject mrnConf = data.optJSONObject("mrnConf");
        if (mrnConf != null) {
            JSONObject fonts = mrnConf.optJSONObject("fonts");
            if (fonts != null) {
                Iterator<String> keys = fonts.keys();
                while (keys.hasNext()) {
                    String fontName = keys.next();
                    String path = fonts.getString(fontName);
                    String fullPath = FontsUtils.joinFontPath(realHost, path);
                    if (!fullPath.startsWith("http")) {
                        fullPath = "http://" + fullPath;
                    }
                    FontsUtils.registerFont(context, fontName, fullPath);
                }
            }
        }


        // Reading initialProperties and launching are deferred to the UI thread. A missing
        // initialProperties object, or properties lacking mrn_biz or mrn_entry, throws here and is
        // reported by the toast instead of reaching jumpByUrl's caller.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startMRNBaseActivity(context, containerClass, moduleName, data.getJSONObject("initialProperties"));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    UIThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, String.format("出错啦！\n%s", throwable.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        return indexConfig;
    }

    /**
     * Passes null biz and entry, so both must be present in properties as mrn_biz and mrn_entry;
     * moduleName becomes the component.
     */
    private static void startMRNBaseActivity(Context context, Class<? extends Activity> containerClazz, String moduleName, JSONObject properties) {
        if (context == null || TextUtils.isEmpty(moduleName)) {

                if (context == null) {
                    throw new IllegalArgumentException("context is null");
                }

                if (TextUtils.isEmpty(moduleName)) {
                    throw new IllegalArgumentException("moduleName is empty");
                }
        }

        // Every property becomes a string launch option through optString.
        Map<String, String> defaultLaunchOptionMap = new HashMap<>();
        if (properties != null) {
            Iterator<String> ir = properties.keys();
            while (ir.hasNext()) {
                String key = ir.next();
                String value = properties.optString(key);
                defaultLaunchOptionMap.put(key, value);
            }
        }

        // Added last, so it overrides any mrn_debug sent by the server.
        defaultLaunchOptionMap.put("mrn_debug", "true");
        MRNDebugUtils.startMRNPageWithGivenContainer(
                context, containerClazz, null, null,
                moduleName, defaultLaunchOptionMap);
    }

    /**
     * When no valid panel bundle exists, blocks the caller until it is installed, and throws if
     * installation fails or the wait on AsyncResult times out. With a valid bundle it returns at
     * once, first starting a background refresh if CHECK_UPDATE_INTERVAL has passed since the last
     * check.
     */
    public static void assertDebugPanelBundleExists() throws Throwable {
        long currTime = System.currentTimeMillis();
        if (!MRNBundleUtils.checkBundle(MRNBundleManager.sharedInstance().getBundle(DEBUG_PANEL_BUNDLE_NAME))) {
            final AsyncResult result = new AsyncResult<Boolean>();

            // The timestamp is set before the install, so a call right after it does not start an
            // extra refresh.
            sLastCheckUpdateTime = currTime;
            updateDebugPanelBundle().subscribeOn(Schedulers.io())
                    .subscribe(new Action1<MRNBundle>() {
                        @Override
                        public void call(MRNBundle bundle) {
                            result.success(true);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            result.fail(throwable);
                        }
                    });

            try {
                // A false result and a TimeoutException both end in the same timeout message.
                if (!(boolean) result.getResult()) {
                    throw new Exception("加载Debug面板包超时！");
                }
            } catch (TimeoutException e) {
                throw new Exception("加载Debug面板包超时！");
            }

        } else if ((currTime - sLastCheckUpdateTime) >= CHECK_UPDATE_INTERVAL) {

            // Example: after a check at 0 ms, a call at 300000 ms does nothing, while a call at
            // 600000 ms or later refreshes and resets the timestamp.
            sLastCheckUpdateTime = currTime;
            // The refresh runs in the background and its result is not awaited.
            updateDebugPanelBundle().subscribe(new Action1<MRNBundle>() {
                @Override
                public void call(MRNBundle bundle) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }

    }


    /**
     * Builds an Observable that asks the update service about the panel bundle, installs each
     * returned bundle and emits the installed MRNBundle. It does nothing until subscribed, and its
     * work runs on the io scheduler.
     */
    private static Observable<MRNBundle> updateDebugPanelBundle() {
        Map<String, String> queryMap = UpdateProvider.instance().getQueryMap();
        if (queryMap == null) {
            queryMap = new HashMap<>();
        }
        // Limits the update check to the debug panel bundle.
        queryMap.put("bundleNames", DEBUG_PANEL_BUNDLE_NAME);

        MRNBundle current = MRNBundleManager.sharedInstance().getBundle(DEBUG_PANEL_BUNDLE_NAME);
        // The installed name and version are sent with the request; with nothing installed, the
        // list is null.
        List<BundleInfo> localBundleList = current == null ? null : Collections.singletonList(new BundleInfo(current.name, current.version, null));

        // The device UUID is sent as an empty string when AppProvider has none.
        final MRNCheckUpdateRequest request = new MRNCheckUpdateRequest("Android", "group", "1000070200", "", AppProvider.instance().getMRNVersion(), "0.60.5"
                , AppProvider.instance().getUUID() == null ? "" : AppProvider.instance().getUUID()
                , localBundleList
        );

        Context context = AppContextGetter.getContext();
        return MRNUpdater.getShareInstance()
                .getCheckUpdateService()
                .checkUpdate(CityProvider.instance(context).getLocationCityID(), queryMap, request)
                .flatMap(new Func1<MRNCheckUpdateResponse, Observable<com.meituan.android.mrn.update.Bundle>>() {
                    @Override
                    public Observable<com.meituan.android.mrn.update.Bundle> call(MRNCheckUpdateResponse mrnCheckUpdateResponse) {
                        // An absent or empty response throws a RuntimeException, which flatMap
                        // turns into an error for the subscriber's error callback.
                        if (mrnCheckUpdateResponse == null
                                || mrnCheckUpdateResponse.body == null
                                || mrnCheckUpdateResponse.body.bundles == null
                                || mrnCheckUpdateResponse.body.bundles.size() <= 0) {
                            throw new RuntimeException("The bundle list is empty!");
                        }
                        return Observable.from(mrnCheckUpdateResponse.body.bundles);
                    }
                })
                .flatMap(new Func1<com.meituan.android.mrn.update.Bundle, Observable<MRNBundle>>() {
                    @Override
                    public Observable<MRNBundle> call(final com.meituan.android.mrn.update.Bundle bundle) {

                        return Observable.create(new Observable.OnSubscribe<MRNBundle>() {
                            @Override
                            public void call(final Subscriber<? super MRNBundle> subscriber) {
                                // Installation is callback based: the Observable emits once the
                                // listener reports success, and fails with the listener's error.
                                MRNBundleManagerModule.installBundleWithMetaBundles(bundle, true, new BundleInstallListener() {
                                    @Override
                                    public void onBundleInstallSuccess(@NonNull BundleInstallSuccessEvent event) {
                                        // The bundle is looked up again by name and version after
                                        // install; the start event is ignored.
                                        subscriber.onNext(MRNBundleManager.sharedInstance().getBundle(bundle.bundleName, bundle.bundleVersion));
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onBundleInstallFail(@NonNull BundleInstallFailEvent event) {
                                        subscriber.onError(event.error);
                                    }

                                    @Override
                                    public void onBundleInstallStart(@NonNull BundleInstallStartEvent event) {

                                    }
                                });

                            }
                        });
                    }

                }).subscribeOn(Schedulers.io());
    }
}
