/*
 * Connects a React Native debug panel to the native side, with each method answering through a
 * Promise. The methods read bundle, performance, gray-release and network-cache info, switch
 * process mode and flags, kill processes and open debug pages. When the code runs in a mini-app
 * process, gray settings go over IPC to the main-process connection; otherwise they are read or
 * set locally. The field enableProcess holds the last mode chosen by setProcessMode, and
 * getProcessMode prefers it over the horn value. Local dev-server pages are opened by
 * gotoLocalServer from a fetched index.config.
 */
package com.meituan.doraemon.debugpanel.modules;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.debug.holder.PrinterHolder;
import com.facebook.debug.tags.ReactDebugOverlayTags;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.c;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.MCToastUtil;
import com.meituan.doraemon.debugpanel.MCDebugTools;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.ab.MiniAppEntryGrayHornV2;
import com.meituan.doraemon.sdk.container.MCMiniAppEnvManager;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.MCProcessPool;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = MCDebugModule.MODULE_NAME)
public class MCDebugModule extends ReactContextBaseJavaModule {
    /**
     * Used by both the annotation and getName, so the JS side sees one consistent module name.
     */
    static final String MODULE_NAME = "MCDebugModule";
    private ReactApplicationContext reactContext;
    /**
     * Stays null until setProcessMode runs on this module instance, which tells getProcessMode to
     * fall back to the horn value.
     */
    private Boolean enableProcess;

    // Registers this class with Paladin
    static {
        PaladinResources.record("4a3ba441aa56ccc7d049a0eae85dd572");
    }

    public MCDebugModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    @UiThread
    public void getMetaInfo(Promise promise) {
        try {
            WritableNativeMap writableNativeMap = new WritableNativeMap();
            // Chain: current activity, then its mini-app environment and id, then bundle info,
            // then a Gson JSON string, then a JSONObject, then a React map; any failure along it,
            // such as no environment for the activity, is rejected below.
            writableNativeMap.putMap("result", ConversionUtil.jsonToReact(new JSONObject(new Gson().toJson(MCDebug.getBundleInfo(MCMiniAppEnvManager.instance().get(getCurrentActivity()).getMiniAppId())))));
            promise.resolve(writableNativeMap);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    @UiThread
    public void findAndKillMini(Promise promise) {
        // Only the main process kills mini-app processes; any other process kills nothing and
        // resolves false.
        if (MCProcessManager.isMainProcess(reactContext)) {
            MCProcessPool.getInstance().findAndKillMini(true);
            // Resolves on the UI thread after a 500 ms delay rather than immediately.
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promise.resolve(true);
                }
            }, 500);
        } else {
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promise.resolve(false);
                }
            }, 500);
        }
    }

    @ReactMethod
    @UiThread
    public void setProcessMode(boolean doraemon, Promise promise) {
        // 2 forces multi-process mode, 1 forces single-process mode
        if (doraemon) {
            MCEnviroment.forceProcessMode(2);
        } else {
            MCEnviroment.forceProcessMode(1);
        }
        // Recorded so getProcessMode reports the requested mode, for example setProcessMode(false)
        // then getProcessMode resolves false even while the horn reports multi-process.
        enableProcess = doraemon;
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                promise.resolve(true);
            }
        }, 500);
    }

    @ReactMethod
    @UiThread
    public void setPerfEnable(boolean enable, Promise promise) {
        // getPerfEnable reads this same key, with false as its default when unset.
        MCCacheManager.getDefaultInstance().setStorage("debugPerfEnable", enable);
        promise.resolve(true);
    }

    @ReactMethod
    @UiThread
    public void getProcessMode(Promise promise) {
        if (enableProcess == null) {
            promise.resolve(MCProcessHorn.getInstance().isMulProcess());
        } else {
            promise.resolve(enableProcess);
        }
    }

    @ReactMethod
    @UiThread
    public void getPerfEnable(Promise promise) {
        promise.resolve(MCCacheManager.getDefaultInstance().getStorage("debugPerfEnable", false));
    }

    @ReactMethod
    @UiThread
    public void killApp(Promise promise) {
        // Starts true, so if the process check throws, the main-process kill order below is used.
        boolean isMain = true;
        try {
            isMain = MCProcessManager.isMainProcess(getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The current activity is finished before any process is killed.
        getCurrentActivity().finish();
        // In the main process mini-app processes are killed before the main one; elsewhere
        // killMain is called first; isMain is passed through to findAndKillMini. The promise is
        // never resolved here.
        if (isMain) {
            MCProcessManager.getInstance().findAndKillMini(isMain);
            MCProcessManager.getInstance().killMain();
        } else {
            MCProcessManager.getInstance().killMain();
            MCProcessManager.getInstance().findAndKillMini(isMain);
        }
    }

    @ReactMethod
    @UiThread
    public void getPerfInfo(String miniAppId, Promise promise) {
        // A null or empty id is rejected with E_INVALID_ARGUMENT before any performance lookup.
        if (TextUtils.isEmpty(miniAppId)) {
            promise.reject("E_INVALID_ARGUMENT", "miniAppId is empty");
            return;
        }
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        // Unlike getMetaInfo, the result is a JSON string, not a map, so the JS side must parse
        // it.
        writableNativeMap.putString("result", new Gson().toJson(MCEnviroment.getPerformance().getPerfData(miniAppId)));
        promise.resolve(writableNativeMap);
    }

    @ReactMethod
    @UiThread
    public void setGrayDebug(boolean enable, Promise promise) {
        // A mini-app process sends the flag to the main process asynchronously; the main process
        // sets horn debug directly. Either way the promise resolves true after 500 ms without
        // waiting for a reply.
        if (MCProcessManager.isMiniAppProcess(getCurrentActivity())) {
            Bundle data = new Bundle();
            data.putBoolean("PROCESS_DEBUG_ENABLE_GRAY_SETTING_VALUE", enable);
            MCProcessManager.getInstance().getMainProcessConnetion().send("app:process_debug_enable_gray", null, data);
        } else {
            MCEnviroment.setHornDebug(enable);
        }
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                promise.resolve(true);
            }
        }, 500);
    }

    @ReactMethod
    @UiThread
    public void getGrayDebug(Promise promise) {
        if (MCProcessManager.isMiniAppProcess(getCurrentActivity())) {
            IPCResult ipcResult = MCProcessManager.getInstance().getMainProcessConnetion()
                    .sendSync("app:process_debug_get_gray", null, null);
            // Needs a non-null result with data and code 0; anything else rejects with E_IPC.
            if (ipcResult != null && ipcResult.getData() != null && ipcResult.getCode() == 0) {
                promise.resolve(ipcResult.getData().getBoolean("PROCESS_DEBUG_GET_GRAY_SETTING_VALUE"));
            } else {
                promise.reject("E_IPC", "failed to get gray debug setting");
            }
        } else {
            promise.resolve(MCEnviroment.getHornDebug());
        }
    }

    @ReactMethod
    public void gotoDebugPage(String type, Promise promise) {
        // An empty type or a missing debug adapter rejects before any page is opened.
        if (TextUtils.isEmpty(type) || MCDebug.getDebugAdapter() == null) {
            promise.reject("E_UNAVAILABLE", "debug page unavailable");
            return;
        }
        if (TextUtils.equals(type, "changeHost")) {
            MCDebug.getDebugAdapter().gotoChangeHost(getCurrentActivity());
            // In multi-process mode a long toast tells the user to restart the mini-app process or
            // the app after switching hosts.
            if (MCProcessHorn.getInstance().isMulProcess()) {
                Toast.makeText(getCurrentActivity(), "切换域名，请重启小程序进程或者重启App！", Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(type, "appMock")) {
            MCDebug.getDebugAdapter().gotoAppMock(getCurrentActivity());
        } else if (TextUtils.equals(type, "localServer1")) {
            // localServer1 and localServer2 select ports 8081 and 8082 on localhost.
            gotoLocalServer("localhost:8081");
        } else if (TextUtils.equals(type, "localServer2")) {
            gotoLocalServer("localhost:8082");
        }
        // An unrecognised type opens nothing and still resolves true.
        promise.resolve(true);
    }

    @ReactMethod
    public void getGrayInfo(String miniAppId, Promise promise) {
        try {
            // Stays empty if the IPC call fails, which leads to resolving null instead of
            // rejecting.
            String hornConfig = "";
            if (MCProcessManager.isMiniAppProcess(getCurrentActivity())) {
                Bundle data = new Bundle();
                data.putString("PROCESS_DEBUG_GET_GRAY_MINIID_VALUE", miniAppId);
                IPCResult ipcResult = MCProcessManager.getInstance().getMainProcessConnetion()
                        .sendSync("app:process_debug_get_grayinfo", null, data);
                if (ipcResult != null && ipcResult.getData() != null && ipcResult.getCode() == 0) {
                    hornConfig = ipcResult.getData().getString("PROCESS_DEBUG_GET_GRAYINFO_VALUE");
                }
            } else {
                hornConfig = MiniAppEntryGrayHornV2.getInstance().getHornConfig(miniAppId);
            }
            // An empty config resolves null. Non-empty text must parse as a JSON object, or the
            // exception is caught below.
            if (!TextUtils.isEmpty(hornConfig)) {
                WritableNativeMap writableNativeMap = new WritableNativeMap();
                writableNativeMap.putMap("result", ConversionUtil.jsonToReact(new JSONObject(hornConfig)));
                promise.resolve(writableNativeMap);
            } else {
                promise.resolve(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getNetInfo(String miniAppId, Promise promise) {
        try {
            WritableNativeMap writableNativeMap = new WritableNativeMap();
            List networkList = MCDebug.getNetCacheInfo(miniAppId);
            // Reverses the returned list in place before serialising it.
            Collections.reverse(networkList);
            String debugCacheInfos = new Gson().toJson(networkList);
            // Gson output is parsed back into a JSONArray so it can be converted to a React array.
            writableNativeMap.putArray("result", ConversionUtil.jsonToReact(new JSONArray(debugCacheInfos)));
            promise.resolve(writableNativeMap);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    // Loads the bundle config from a local dev server and opens its page
    private void gotoLocalServer(String host) {
        try {
            host = host.replaceFirst("https?://", "");
            c.a(getCurrentActivity(), "debug_http_host", host);

            String url = Uri.parse(String.format(Locale.US, "http://%s/index.config", host))
                    .buildUpon().build().toString();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).get().build();
            // A synchronous request on the calling thread; network failures surface as IOException
            // below.
            Response resp = client.newCall(request).execute();
            // The body must be a JSON object with a "data" object holding "moduleName" and
            // "initialProperties", or a JSONException ends the method with a toast.
            JSONObject jsonResponse = new JSONObject(resp.body().string());
            PrinterHolder.getPrinter().logMessage(ReactDebugOverlayTags.RN_CORE, "RNCore: load from Server");
            jsonResponse = jsonResponse.getJSONObject("data");
            String moduleName = jsonResponse.getString("moduleName");
            if(!TextUtils.isEmpty(moduleName)){
                c.a(getCurrentActivity(), "mrn_server_component", moduleName);
            }
            Map<String, String> initialProperties = new HashMap<>();
            final JSONObject jsonProperties = jsonResponse.getJSONObject("initialProperties");
            if (jsonProperties != null) {
                for (Iterator<String> iterator = jsonProperties.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    // Every value is stored as a string through optString, so nested objects and
                    // numbers arrive as text.
                    initialProperties.put(key, jsonProperties.optString(key));
                }
            }
            // Added after the server properties are copied, so these entries overwrite any
            // same-named keys from the server.
            initialProperties.put("mrn_debug", "true");
            initialProperties.put("mrn_component", moduleName);
            // A non-empty mrnConf.MCMiniAppConfig.id opens the page as that mini app and returns;
            // otherwise the generic container below is used with the module name.
            JSONObject mrnConf = jsonResponse.optJSONObject("mrnConf");
            if(mrnConf != null){
                JSONObject config = mrnConf.optJSONObject("MCMiniAppConfig");
                if(config != null){
                    String miniAppId = config.optString("id");
                    if(!TextUtils.isEmpty(miniAppId)){
                        MCDebugTools.startPage(getCurrentActivity(), miniAppId, initialProperties);
                        return;
                    }
                }
            }
            MRNDebugUtils.startMRNPageWithGivenContainer(getCurrentActivity(), null, null, null, moduleName, initialProperties);
        } catch (JSONException e) {
            MCToastUtil.showShortToast(getCurrentActivity(), "本地server返回数据异常");
        } catch (IOException e) {
            MCToastUtil.showShortToast(getCurrentActivity(), "连接异常,请确保手机和电脑在同一网段");
        } catch (Throwable e) {
            Log.e("MCDebugModule", "jumpByUrl() throw a Exception", e);
        }
    }

}
