/*
 * Routes a container's lifecycle, view, launch-option, URI and network events to the plugins that
 * are configured for its bundle. The static builder works out the container name, bundle name,
 * plugin config and bundle info from the opening URI, then returns a manager or null. Each manager
 * holds a ContainerPluginInfo, which loads plugin instances through the ServiceLoader on first
 * use, and a PluginsAssemblyFlow, which builds the per-run plugin list with the host activity.
 * Every public hook hands a PluginReducer to that flow, which picks the plugins that implement one
 * interface and folds a value through them in config order. ContainerPluginEnvironment must be
 * initialized before any manager is built.
 */
package com.meituan.doraemonpluginframework.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;
import com.meituan.doraemonpluginframework.sdk.bean.ContainerCustomViewParams;
import com.meituan.doraemonpluginframework.sdk.bean.ContainerParams;
import com.meituan.doraemonpluginframework.sdk.bean.ContainerRequestParams;
import com.meituan.doraemonpluginframework.sdk.bean.ContainerResponseFailParams;
import com.meituan.doraemonpluginframework.sdk.bean.ContainerResponseSuccessParams;
import com.meituan.doraemonpluginframework.sdk.bean.PluginsConfig;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerHeaderPlugin;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerLifecycleCallbacks;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerViewPlugins;
import com.meituan.doraemonpluginframework.sdk.contract.CustomHeaderPlugin;
import com.meituan.doraemonpluginframework.sdk.contract.IContainerPlugin;
import com.meituan.doraemonpluginframework.utils.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 容器插件管理。对外提供具体的业务API，用于在框架容器中使用外部的插件提供的能力
 */
public class ContainerPluginManager {

    /**
     * Bundle this manager serves, taken from the BundleInfo2; handleBundleDidFetch2 compares it
     * with the bundle name in fetch events.
     */
    private String bundleName;
    /**
     * Holds the plugin instances loaded for this bundle, and is shared with assemblyFlow, which
     * asks it for the per-run list.
     */
    private ContainerPluginInfo pluginInfo;
    /**
     * Every hook below runs through this flow, so all hooks share its cached plugin list and its
     * activity.
     */
    private PluginsAssemblyFlow assemblyFlow;

    static {
        com.meituan.android.paladin.b.a("");
    }

    /**
     * Only buildContainerPluginManager2 calls this, after it has confirmed that a plugin config
     * and bundle info exist; no plugin is loaded here, because loading waits for the first hook.
     */
    private ContainerPluginManager(String containerName, String originUri, BundleInfo2 bundleInfo, PluginsConfig pluginsConfig) {
        PluginMonitor.log("ContainerPluginManager", "ContainerPluginManager(): containerName=" + containerName +
                "，originUri=" + originUri + ", bundleInfo=" + bundleInfo + ", configPluginSize=" + pluginsConfig.getConfigPluginSize());

        // A manager can never exist without the environment, which later supplies the debug flag,
        // bundle configs and container names.
        if (!ContainerPluginEnvironment.isInitialized()) {
            PluginMonitor.log("ContainerPluginManager", "ContainerPluginManager(): 必须先调用ContainerPluginEnvironment.init方法初始化环境信息");
            throw new RuntimeException("必须先调用ContainerPluginEnvironment.init方法初始化环境信息");
        }

        this.bundleName = bundleInfo.bundleName;
        this.pluginInfo = new ContainerPluginInfo(containerName, bundleName, pluginsConfig);
        // The flow is given the same ContainerPluginInfo, so plugin instances are loaded once and
        // reused across every hook.
        this.assemblyFlow = new PluginsAssemblyFlow(containerName, originUri, bundleInfo, pluginInfo);
    }

    /**
     * 设置宿主activity
     *
     * @param activity 宿主activity
     */
    public void setActivity2(Activity activity) {
        PluginMonitor.log("ContainerPluginManager", "setActivity(): activity=" + activity);
        // The next hook rebuilds every plugin's ContainerParams with this activity; hooks called
        // before this build them with a null activity.
        assemblyFlow.setActivity3(activity);
    }

    /**
     * 当容器开始准备时调用
     */
    public void onContainerPrepare2() {
        PluginMonitor.log("ContainerPluginManager", "onContainerPrepare()");
        // Plugins run in config order with null as the data, and the result is thrown away. Each
        // plugin gets its own ContainerParamsSource unchanged, through PassThroughReducer.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.RootViewHideListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.RootViewHideListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.RootViewHideListener plugin, ContainerParamsSource containerParams) {
                        plugin.onRootViewHide(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 当容器初始化时调用
     */
    public void onContainerInit2() {
        PluginMonitor.log("ContainerPluginManager", "onContainerInit()");
        // Plugins that implement ContainerInitListener run one after another; reducePlugins
        // catches nothing, so a plugin that throws stops the ones after it and passes the
        // exception to the caller.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.ContainerInitListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.ContainerInitListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.ContainerInitListener plugin, ContainerParamsSource containerParams) {
                        plugin.onContainerInit(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 当容器出现时调用
     */
    public void onContainerAppeared2() {
        PluginMonitor.log("ContainerPluginManager", "onContainerAppeared()");
        // Same pass-through dispatch as the other lifecycle hooks; a container with no plugin
        // implementing this listener does nothing here apart from the log.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.ContainerAppearListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.ContainerAppearListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.ContainerAppearListener plugin, ContainerParamsSource containerParams) {
                        plugin.onContainerAppeared(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 当容器的加载页显示时调用
     */
    public void onLoadingViewShow2() {
        PluginMonitor.log("ContainerPluginManager", "onLoadingViewShow()");
        // Dispatches to ContainerShowListener plugins through onContainerVisible, each with its
        // own params built from its config parameters.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.ContainerShowListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.ContainerShowListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.ContainerShowListener plugin, ContainerParamsSource containerParams) {
                        plugin.onContainerVisible(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 当前容器的bundle加载完毕时调用
     */
    public void onBundleDidFetch2() {
        PluginMonitor.log("ContainerPluginManager", "onBundleDidFetch()");
        // Called directly, or through handleBundleDidFetch2 once the bundle name matches; it
        // dispatches to ContainerHideListener plugins through onContainerHidden.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.ContainerHideListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.ContainerHideListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.ContainerHideListener plugin, ContainerParamsSource containerParams) {
                        plugin.onContainerHidden(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 处理bundle加载完毕事件，仅当加载完毕的是当前容器的bundle时分发
     *
     * @param bundleName 加载完毕的bundle名
     */
    public void handleBundleDidFetch2(String bundleName) {
        PluginMonitor.log("ContainerPluginManager", "handleBundleDidFetch(): bundleName=" + bundleName);
        // TextUtils.equals is true when both names are null or equal, so a manager for bundle "a"
        // ignores a fetch of bundle "b".
        if (TextUtils.equals(this.bundleName, bundleName)) {
            onBundleDidFetch2();
        }
    }

    /**
     * 当容器正文显示时调用
     */
    public void onRootViewShow2() {
        PluginMonitor.log("ContainerPluginManager", "onRootViewShow()");
        // Pass-through dispatch to RootViewShowListener plugins; nothing is returned or
        // accumulated.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.RootViewShowListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.RootViewShowListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.RootViewShowListener plugin, ContainerParamsSource containerParams) {
                        plugin.onRootViewShow(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 当容器加载错误页显示时调用
     */
    public void onErrorViewShow2() {
        PluginMonitor.log("ContainerPluginManager", "onErrorViewShow()");
        // Dispatches to ContainerChangeListener plugins through onContainerChanged.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.ContainerChangeListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.ContainerChangeListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.ContainerChangeListener plugin, ContainerParamsSource containerParams) {
                        plugin.onContainerChanged(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 当容器消失时调用
     */
    public void onContainerDisappeared2() {
        PluginMonitor.log("ContainerPluginManager", "onContainerDisappeared()");
        // Pass-through dispatch to ContainerDisappearListener plugins in config order.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.ContainerDisappearListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.ContainerDisappearListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.ContainerDisappearListener plugin, ContainerParamsSource containerParams) {
                        plugin.onContainerDisappeared(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 当容器释放时调用
     */
    public void onContainerReleased2() {
        PluginMonitor.log("ContainerPluginManager", "onContainerReleased()");
        // Dispatches to ContainerReleaseListener plugins; the cached plugin list and instances are
        // still held afterwards, because nothing here clears them.
        assemblyFlow.invokePlugins(
                ContainerLifecycleCallbacks.ContainerReleaseListener.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerLifecycleCallbacks.ContainerReleaseListener, Void>() {
                    @Override
                    public Void reduce2(Void data, ContainerLifecycleCallbacks.ContainerReleaseListener plugin, ContainerParamsSource containerParams) {
                        plugin.onContainerReleased(containerParams);
                        return data;
                    }
                }
        );
    }

    /**
     * 获取自定义loading提示view
     *
     * @return 自定义loading提示view
     */
    public View createLoadingView2(final View container) {
        PluginMonitor.log("ContainerPluginManager", "createLoadingView()");
        // Folds the view through ContainerViewProvider plugins. The first plugin gets the
        // container in its params, and each later plugin gets the view the one before it returned.
        // With providers P1 and P2, P1 sees the container and returns v1, then P2 sees v1 and
        // returns v2, which is the result. With no provider, the container itself is returned.
        return assemblyFlow.reducePlugins(
                ContainerViewPlugins.ContainerViewProvider.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerViewPlugins.ContainerViewProvider, View, ContainerCustomViewParams>() {
                    @Override
                    public ContainerCustomViewParams buildParams(View data, ContainerParamsSource containerParams) {
                        // Wraps the running view together with this plugin's own container params,
                        // so each provider can see the previous result.
                        return new ContainerCustomViewParams(containerParams, data);
                    }

                    @Override
                    public View reduce2(View data, ContainerViewPlugins.ContainerViewProvider plugin, ContainerCustomViewParams containerParams) {
                        return plugin.createView(containerParams);
                    }
                },
                container);
    }

    /**
     * 获取自定义error提示view
     *
     * @return 自定义error提示view
     */
    public View createErrorView2(final View container) {
        PluginMonitor.log("ContainerPluginManager", "createErrorView()");
        // Same fold as createLoadingView2, over ContainerViewPlugin plugins instead; it also
        // returns the container unchanged when no plugin implements the interface.
        return assemblyFlow.reducePlugins(
                ContainerViewPlugins.ContainerViewPlugin.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerViewPlugins.ContainerViewPlugin, View, ContainerCustomViewParams>() {
                    @Override
                    public ContainerCustomViewParams buildParams(View data, ContainerParamsSource containerParams) {
                        return new ContainerCustomViewParams(containerParams, data);
                    }

                    @Override
                    public View reduce2(View data, ContainerViewPlugins.ContainerViewPlugin plugin, ContainerCustomViewParams containerParams) {
                        // The plugin's return value becomes the running view, so a plugin that
                        // returns null passes null on to the next plugin and to the caller.
                        return plugin.createView(containerParams);
                    }
                },
                container);
    }

    //region 网络相关插件方法

    /**
     * 获取启动项
     *
     * @return 启动项
     */
    private Map<String, String> getLaunchOptions2() {
        PluginMonitor.log("ContainerPluginManager", "getLaunchOptions()");
        // Starts from null and merges each ContainerHeaderPlugin's header map into the accumulated
        // map with CommonUtils2.mergeMaps, in config order; the result is null when no plugin
        // implements the interface.
        return assemblyFlow.invokePlugins(
                ContainerHeaderPlugin.class,
                new PluginsAssemblyFlow.PassThroughReducer<ContainerHeaderPlugin, Map<String, String>>() {
                    @Override
                    public Map<String, String> reduce2(Map<String, String> data, ContainerHeaderPlugin plugin, ContainerParamsSource containerParams) {
                        return CommonUtils2.mergeMaps(data, plugin.getHeaders(containerParams));
                    }
                }
        );
    }

    /**
     * 向intent的Bundle中追加参数
     *
     * @param intent 目标intent
     */
    public void appendLaunchOptions2(Intent intent) {
        PluginMonitor.log("ContainerPluginManager", "appendLaunchOptions(): intent非空=" + (intent != null));
        // A null intent is skipped entirely, and the plugins are not asked for options.
        if (intent != null) {
            // On Android, getExtras returns a copy of the extras, so the writes below only reach
            // the intent through putExtras.
            Bundle extrasBundle = intent.getExtras();
            Map<String, String> launchOptionsMap = getLaunchOptions2();
            // Nothing changes in the intent when the plugins give no options or an empty map.
            if (launchOptionsMap != null && !launchOptionsMap.isEmpty()) {
                if (extrasBundle == null) {
                    extrasBundle = new Bundle();
                    intent.putExtras(extrasBundle);
                }
                for (String key : launchOptionsMap.keySet()) {
                    String value = launchOptionsMap.get(key);
                    // A plugin option overwrites any extra with the same key; the old and new
                    // values are logged before the overwrite.
                    if (extrasBundle.containsKey(key)) {
                        PluginMonitor.log("ContainerPluginManager", "appendLaunchOptions: key(" + key + "" + extrasBundle.get(key) + "" + value + "");
                    }
                    // Every option is stored as a String extra, so readers must use getString,
                    // even for values that look numeric.
                    extrasBundle.putString(key, value);
                }
                // Copies the updated bundle back into the intent, which the copy returned by
                // getExtras requires.
                intent.putExtras(extrasBundle);
            }
            PluginMonitor.log("ContainerPluginManager", "appendLaunchOptions(): launchOptionsMap=" + launchOptionsMap + ", extrasBundle=" + extrasBundle);
        }
    }

    /**
     * 获取URI追加参数列表
     *
     * @return URI追加参数列表
     */
    private Map<String, String> getUriAppendParamsMap2() {
        PluginMonitor.log("ContainerPluginManager", "getUriAppendParamsMap()");
        // Accumulates the query parameters from CustomHeaderPlugin plugins, merged in config order
        // and starting from null.
        return assemblyFlow.invokePlugins(
                CustomHeaderPlugin.class,
                new PluginsAssemblyFlow.PassThroughReducer<CustomHeaderPlugin, Map<String, String>>() {
                    @Override
                    public Map<String, String> reduce2(Map<String, String> data, CustomHeaderPlugin plugin, ContainerParamsSource containerParams) {
                        return CommonUtils2.mergeMaps(data, plugin.getCustomHeaders(containerParams));
                    }
                }
        );
    }

    /**
     * 拦截框架容器的远程请求
     * 一旦有插件拦截，后续插件不再被调用
     *
     * @param requestJSON      请求信息
     * @param responseCallback 请求结果的回调
     * @return 是否拦截请求
     */
    public boolean onRequestIntercept2(JSONObject requestJSON, final ContainerRequestContracts.ResponseCallback responseCallback) {
        PluginMonitor.log("ContainerPluginManager", "onRequestIntercept()");
        // Starts from false. Once a plugin returns true, reduce2 keeps returning true without
        // calling onRequestIntercept on the plugins after it. With plugins A, B and C, if A
        // returns false and B returns true, then C's method is never called and the result is
        // true. buildParams still runs for C.
        return assemblyFlow.reducePlugins(
                ContainerRequestContracts.RequestPlugin.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerRequestContracts.RequestPlugin, Boolean, ContainerRequestParams>() {
                    @Override
                    public ContainerRequestParams buildParams(Boolean data, ContainerParamsSource containerParams) {
                        // Every plugin gets the same request JSON and the same callback; an
                        // intercepting plugin must answer through responseCallback.
                        return new ContainerRequestParams(containerParams, requestJSON, responseCallback);
                    }

                    @Override
                    public Boolean reduce2(Boolean data, ContainerRequestContracts.RequestPlugin plugin, ContainerRequestParams requestParams) {
                        return data ? data : plugin.onRequestIntercept(requestParams);
                    }
                },
                false);
    }

    /**
     * 拦截框架容器的MAPI请求
     * 一旦有插件拦截，后续插件不再被调用
     *
     * @param requestJSON      请求信息
     * @param responseCallback 请求结果的回调
     * @return 是否拦截请求
     */
    public boolean onMAPIRequestIntercept2(JSONObject requestJSON, final ContainerRequestContracts.ResponseCallback responseCallback) {
        PluginMonitor.log("ContainerPluginManager", "onMAPIRequestIntercept()");
        // Same short-circuit fold as onRequestIntercept2, over MAPIRequestPlugin plugins and their
        // onMAPIRequestIntercept method; the result is false when no plugin implements the
        // interface.
        return assemblyFlow.reducePlugins(
                ContainerRequestContracts.MAPIRequestPlugin.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerRequestContracts.MAPIRequestPlugin, Boolean, ContainerRequestParams>() {
                    @Override
                    public ContainerRequestParams buildParams(Boolean data, ContainerParamsSource containerParams) {
                        return new ContainerRequestParams(containerParams, requestJSON, responseCallback);
                    }

                    @Override
                    public Boolean reduce2(Boolean data, ContainerRequestContracts.MAPIRequestPlugin plugin, ContainerRequestParams requestParams) {
                        return data ? data : plugin.onMAPIRequestIntercept(requestParams);
                    }
                },
                false);
    }

    /**
     * 远程请求成功响应后的回调
     *
     * @param requestJSON  请求信息
     * @param responseJSON 原始的响应信息
     * @return 修改后的响应信息
     */
    public JSONObject onResponseSuccess2(JSONObject requestJSON, JSONObject responseJSON) {
        PluginMonitor.log("ContainerPluginManager", "onResponseSuccess()");
        // Chains the response through ResponsePlugin plugins. P1's params carry the original
        // responseJSON, and it returns r1; P2's params are built with r1, and it returns r2, which
        // is returned. With no plugin, responseJSON comes back unchanged.
        return assemblyFlow.reducePlugins(
                ContainerRequestContracts.ResponsePlugin.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerRequestContracts.ResponsePlugin, JSONObject, ContainerResponseSuccessParams>() {
                    @Override
                    public ContainerResponseSuccessParams buildParams(JSONObject data, ContainerParamsSource containerParams) {
                        return new ContainerResponseSuccessParams(containerParams, requestJSON, data);
                    }

                    @Override
                    public JSONObject reduce2(JSONObject data, ContainerRequestContracts.ResponsePlugin plugin, ContainerResponseSuccessParams requestParams) {
                        // The running data reaches the plugin only inside requestParams, which
                        // buildParams made from it just before.
                        return plugin.onResponseSuccess(requestParams);
                    }
                },
                responseJSON);
    }

    /**
     * 远程请求失败响应后的回调
     *
     * @param requestJSON 请求信息
     * @param netFailInfo 原始的失败信息
     * @return 修改后的信息
     */
    public ContainerRequestContracts.NetFailInfo onResponseFail2(JSONObject requestJSON, ContainerRequestContracts.NetFailInfo netFailInfo) {
        PluginMonitor.log("ContainerPluginManager", "onResponseFail()");
        // Chains the failure info through the same ResponsePlugin plugins as success, each seeing
        // the info the previous plugin returned; with no plugin, netFailInfo is returned as given.
        return assemblyFlow.reducePlugins(
                ContainerRequestContracts.ResponsePlugin.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerRequestContracts.ResponsePlugin, ContainerRequestContracts.NetFailInfo, ContainerResponseFailParams>() {
                    @Override
                    public ContainerResponseFailParams buildParams(ContainerRequestContracts.NetFailInfo data, ContainerParamsSource containerParams) {
                        return new ContainerResponseFailParams(containerParams, requestJSON, data);
                    }

                    @Override
                    public ContainerRequestContracts.NetFailInfo reduce2(ContainerRequestContracts.NetFailInfo data, ContainerRequestContracts.ResponsePlugin plugin, ContainerResponseFailParams requestParams) {
                        return plugin.onResponseFail(requestParams);
                    }
                },
                netFailInfo);
    }

    /**
     * MAPI远程请求成功响应后的回调
     *
     * @param requestJSON  请求信息
     * @param responseJSON 原始的响应信息
     * @return 修改后的响应信息
     */
    public JSONObject onMAPIResponseSuccess2(JSONObject requestJSON, JSONObject responseJSON) {
        PluginMonitor.log("ContainerPluginManager", "onMAPIResponseSuccess()");
        // MAPI counterpart of onResponseSuccess2, chaining the JSON through onMAPIResponseSuccess
        // of the MAPIResponsePlugin plugins.
        return assemblyFlow.reducePlugins(
                ContainerRequestContracts.MAPIResponsePlugin.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerRequestContracts.MAPIResponsePlugin, JSONObject, ContainerResponseSuccessParams>() {
                    @Override
                    public ContainerResponseSuccessParams buildParams(JSONObject data, ContainerParamsSource containerParams) {
                        return new ContainerResponseSuccessParams(containerParams, requestJSON, data);
                    }

                    @Override
                    public JSONObject reduce2(JSONObject data, ContainerRequestContracts.MAPIResponsePlugin plugin, ContainerResponseSuccessParams requestParams) {
                        return plugin.onMAPIResponseSuccess(requestParams);
                    }
                },
                responseJSON);
    }

    /**
     * MAPI远程请求失败响应后的回调
     *
     * @param requestJSON 请求信息
     * @param netFailInfo 原始的失败信息
     * @return 修改后的信息
     */
    public ContainerRequestContracts.NetFailInfo onMAPIResponseFail2(JSONObject requestJSON, ContainerRequestContracts.NetFailInfo netFailInfo) {
        PluginMonitor.log("ContainerPluginManager", "onMAPIResponseFail()");
        // MAPI counterpart of onResponseFail2, chaining the failure info through
        // onMAPIResponseFail.
        return assemblyFlow.reducePlugins(
                ContainerRequestContracts.MAPIResponsePlugin.class,
                new PluginsAssemblyFlow.PluginReducer<ContainerRequestContracts.MAPIResponsePlugin, ContainerRequestContracts.NetFailInfo, ContainerResponseFailParams>() {
                    @Override
                    public ContainerResponseFailParams buildParams(ContainerRequestContracts.NetFailInfo data, ContainerParamsSource containerParams) {
                        return new ContainerResponseFailParams(containerParams, requestJSON, data);
                    }

                    @Override
                    public ContainerRequestContracts.NetFailInfo reduce2(ContainerRequestContracts.NetFailInfo data, ContainerRequestContracts.MAPIResponsePlugin plugin, ContainerResponseFailParams requestParams) {
                        return plugin.onMAPIResponseFail(requestParams);
                    }
                },
                netFailInfo);
    }

    /**
     * 处理框架容器对外提供的请求插件Uri参数
     * 该方法会改变URI参数
     *
     * @param intent 打开框架容器的intent
     */
    public void handleContainerUriParamsPlugins2(Intent intent) {
        // Stays null, and shows as null in the log, when the plugins add no parameters.
        Uri newUri = null;
        Uri uri = intent != null ? intent.getData() : null;
        PluginMonitor.log("ContainerPluginManager", "handleContainerUriParamsPlugins(): uri=" + uri);
        // An intent with no data URI is left unchanged, and the plugins are not asked.
        if (uri != null) {
            Map<String, String> uriAppendParamsMap = getUriAppendParamsMap2();
            if (!CommonUtils2.isEmptyMap(uriAppendParamsMap)) {
                // Builds a new URI from the current data with the plugin parameters appended as
                // query parameters, and replaces the intent's data with it.
                newUri = CommonUtils2.appendQueryParameters(intent.getData(), uriAppendParamsMap);
                intent.setData(newUri);
            }
            PluginMonitor.log("ContainerPluginManager", "handleContainerUriParamsPlugins(): uriAppendParamsMap=" + uriAppendParamsMap + ", newUri=" + newUri);
        }
    }
    //endregion

    //region 与框架交互使用方法

    /**
     * 构建容器插件管理
     *
     * @param uri 用于打开容器对应的uri
     * @return 返回ContainerPluginManager实例，无插件配置或bundle信息时为null
     */
    static ContainerPluginManager buildContainerPluginManager2(String uri) {
        // Returns null for an empty URI, for a bundle with no plugin config, or when there is no
        // bundle info. The environment lookups run first, and the constructor throws if the
        // environment is not initialized.
        PluginMonitor.log("ContainerPluginManager", "buildContainerPluginManager(): uri=" + uri);
        if (!TextUtils.isEmpty(uri)) {
            String containerName = ContainerPluginEnvironment.getContainerName2(uri);
            String bundleName = ContainerPluginEnvironment.getBundleName2(containerName, uri);
            // The plugin config is checked before the bundle info, so a bundle with no config
            // never triggers the bundle info lookup.
            PluginsConfig pluginsConfig = loadPluginsConfig(bundleName);
            if (pluginsConfig != null) {
                BundleInfo2 bundleInfo = ContainerPluginEnvironment.getBundleInfo2(containerName, bundleName, uri);
                if (bundleInfo != null) {
                    return new ContainerPluginManager(containerName, uri, bundleInfo, pluginsConfig);
                }
            }
        }
        return null;
    }

    /**
     * 分发bundle加载结束的消息
     *
     * @param intent                 打开容器的intent
     * @param bundleName             加载完毕的bundle名
     * @param containerPluginManager 容器插件管理
     */
    public static void dispatchBundleDidFetch(Intent intent, String bundleName, ContainerPluginManager containerPluginManager) {
        // Only intents with the boolean extra doraemon_plugin_framework_is_open set to true are
        // handled; a null intent counts as closed.
        boolean isContainerPluginOpen = (intent != null) && intent.getBooleanExtra("doraemon_plugin_framework_is_open", false);
        PluginMonitor.log("ContainerPluginManager", "handleBundleDidFetch(): isContainerPluginOpen=" + isContainerPluginOpen + ", bundleName=" + bundleName + ", containerPluginManager非空=" + (containerPluginManager != null));
        if (isContainerPluginOpen) {
            Uri uri = intent.getData();
            // A data URI and a non-empty bundle name are both needed, because both feed the
            // container name and the config lookup below.
            if (uri != null && !TextUtils.isEmpty(bundleName)) {
                // A null manager skips dispatch, but the success-rate report below still runs.
                if (containerPluginManager != null) {
                    containerPluginManager.handleBundleDidFetch2(bundleName);
                }

                String containerName = ContainerPluginEnvironment.getContainerName2(uri.toString());
                // The config is looked up for the fetched bundle, which is not necessarily the
                // manager's own bundle.
                PluginsConfig pluginsConfig = loadPluginsConfig(bundleName);
                if (pluginsConfig != null) {
                    // Reports, for bundles that have a plugin config, whether a manager existed to
                    // serve them.
                    PluginMonitor.reportSuccessRate(containerName, bundleName, containerPluginManager != null);
                }
                PluginMonitor.log("ContainerPluginManager", "handleBundleDidFetch(): pluginsConfig非空=" + (pluginsConfig != null));
            }
        }
    }

    /**
     * Returns null for an empty bundle name or when the environment has no config JSON for it;
     * otherwise it converts that JSON with PluginsConfig.convertToBundleConfig.
     */
    private static PluginsConfig loadPluginsConfig(String bundleName) {
        if (!TextUtils.isEmpty(bundleName)) {
            JSONObject bundleConfig = ContainerPluginEnvironment.getBundleConfig2(bundleName);
            if (bundleConfig != null) {
                return PluginsConfig.convertToBundleConfig(bundleConfig);
            }
        }
        return null;
    }

    /**
     * 需要使用ContainerPluginManager能力的容器实现该接口进行注入
     */
    public interface ContainerPluginManagerAware {
        /**
         * 注入当前容器的ContainerPluginManager实例
         *
         * @param containerPluginManager 当前容器的ContainerPluginManager实例。该值可能是null
         */
        void setContainerPluginManager(ContainerPluginManager containerPluginManager);
    }
    //endregion

    //region 内部类与方法

    /**
     * 框架容器的插件列表
     */
    public static class ContainerPluginInfo {
        private String containerName;
        private String bundleName;
        private PluginsConfig pluginsConfig;

        /**
         * Maps each configured plugin name to the first instance the ServiceLoader returned for
         * it; this map is filled only by loadPlugins.
         */
        private Map<String, IContainerPlugin> plugins = new HashMap<>();
        /**
         * Set only after a load that ran with the ServiceLoader initialized; until then, every
         * getPlugin call tries to load again.
         */
        private boolean loaded = false;

        public ContainerPluginInfo(String containerName, String bundleName, PluginsConfig pluginsConfig) {
            this.containerName = containerName;
            this.bundleName = bundleName;
            this.pluginsConfig = pluginsConfig;
        }

        /**
         * Reads the configured plugin names in order and asks the ServiceLoader for
         * IContainerPlugin services under each name. Names that return no service are left out of
         * the map.
         */
        private void loadPlugins() {
            boolean isServiceLoaderInited = com.sankuai.meituan.serviceloader.ServiceLoader.isInitialized();
            PluginMonitor.log("ContainerPluginInfo", "loadPlugin(): isServiceLoaderInited=" + isServiceLoaderInited);
            // When the ServiceLoader is not initialized, nothing is loaded, no time is reported,
            // and loaded stays false.
            if (isServiceLoaderInited) {
                long startTime = SystemClock.elapsedRealtime();
                List<PluginsConfig.PluginConfig> pluginConfigList = pluginsConfig.getPluginConfigList();
                if (!CommonUtils2.isEmptyCollection(pluginConfigList)) {
                    for (PluginsConfig.PluginConfig pluginConfig : pluginConfigList) {
                        String pluginName = pluginConfig.getName();
                        List<IContainerPlugin> containerPluginList = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(IContainerPlugin.class, pluginName);
                        PluginMonitor.log("ContainerPluginInfo", "loadPlugin(): pluginName=" + pluginName + ", containerPluginList=" + containerPluginList);
                        if (!CommonUtils2.isEmptyCollection(containerPluginList)) {
                            int containerPluginListSize = containerPluginList.size();
                            // The first instance is kept even when several come back for one name;
                            // only a debug build fails on that.
                            IContainerPlugin containerPlugin = containerPluginList.get(0);
                            boolean isDebug = ContainerPluginEnvironment.isDebug2();
                            if (containerPluginListSize == 1) {
                                PluginMonitor.log("ContainerPluginInfo", "" + pluginName + "成功, containerPluginList=" + containerPlugin);
                            } else {
                                String errorMsg = "" + pluginName + "返回多个插件, containerPluginList=" + containerPluginList;
                                PluginMonitor.log("ContainerPluginInfo", "loadPlugin(): " + errorMsg);
                                // Debug builds throw so that a name mapped to several plugins is
                                // caught early; release builds only log it and continue.
                                if (isDebug) {
                                    throw new RuntimeException("一个名称只能对应一个插件, " + errorMsg);
                                }
                            }

                            // The same name listed twice in the config reaches here on its second
                            // pass; debug builds throw, and release builds let the put below
                            // overwrite it.
                            if (plugins.containsKey(pluginName)) {
                                String errorMsg = "" + pluginName;
                                PluginMonitor.log("ContainerPluginInfo", "loadPlugin(): " + errorMsg);
                                if (isDebug) {
                                    throw new RuntimeException("loadPlugin: 一个名称只能对应一个插件, " + errorMsg);
                                }
                            }
                            plugins.put(pluginName, containerPlugin);
                        }
                    }
                }
                // Marked loaded even when no name resolved, so a config whose plugins are all
                // missing is not retried.
                loaded = true;
                long consumeTime = SystemClock.elapsedRealtime() - startTime;
                // Reports how long the whole load took for this container and bundle, measured on
                // the elapsedRealtime clock.
                PluginMonitor.reportLoadTime(containerName, bundleName, consumeTime);
            }
        }

        /**
         * Loads all plugins lazily on the first lookup, then returns the instance for the name, or
         * null if none was loaded.
         */
        private IContainerPlugin getPlugin(String pluginName) {
            if (!loaded) {
                loadPlugins();
            }
            return plugins.get(pluginName);
        }

        /**
         * 获取本次运行需要使用的插件，首次获取时加载插件
         *
         * @param activity      宿主Activity
         * @param containerName 容器名称
         * @param originUri     打开容器使用的Uri
         * @param bundleInfo    当前请求的bundle信息
         * @return 本次运行需要使用的插件
         */
        private List<com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo> getPluginInfoList2(Activity activity, String containerName, String originUri, BundleInfo2 bundleInfo) {
            // Builds one entry per configured plugin that resolved to an instance, in config
            // order. Each entry gets its own ContainerParams built from that plugin's config
            // parameters, the activity, the URI and the bundle info.
            List<PluginsConfig.PluginConfig> pluginConfigList = pluginsConfig.getPluginConfigList();
            if (!CommonUtils2.isEmptyCollection(pluginConfigList)) {
                List<com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo> pluginInfoList = new ArrayList<>();
                for (PluginsConfig.PluginConfig pluginConfig : pluginConfigList) {
                    String pluginName = pluginConfig.getName();
                    // If the ServiceLoader is not yet initialized, every lookup returns null and
                    // the list comes back empty instead of null.
                    IContainerPlugin containerPlugin = getPlugin(pluginName);
                    if (containerPlugin != null) {
                        ContainerParams containerParams = ContainerParams.create(
                                activity, containerName, originUri,
                                pluginConfig.getParameters(), bundleInfo
                        );
                        com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo pluginInfo = new com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo(pluginName, containerParams, containerPlugin);
                        pluginInfoList.add(pluginInfo);
                    }
                }
                PluginMonitor.log("ContainerPluginInfo", "getPluginInfoList(): pluginInfoList非空=" + !CommonUtils2.isEmptyCollection(pluginInfoList));
                return pluginInfoList;
            }
            // Null only when the config lists no plugins.
            return null;
        }
    }

    /**
     * 用来在框架容器的生命周期内，组装本次运行的插件列表
     */
    private static class PluginsAssemblyFlow {
        private String containerName;
        private String originUri;
        private BundleInfo2 bundleInfo;
        /**
         * Shared with the manager; it supplies plugin instances, and the per-run list is derived
         * from it.
         */
        private ContainerPluginInfo pluginInfo;

        /**
         * May still be null when the first hook builds the list; setActivity3 forces a rebuild.
         */
        private Activity activity;
        /**
         * False means pluginInfoList must be rebuilt before the next dispatch; it is reset only by
         * setActivity3.
         */
        private boolean initialized = false;
        /**
         * Cached per-run list in config order; reducePlugins reads it on every hook.
         */
        private List<com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo> pluginInfoList;

        private PluginsAssemblyFlow(String containerName, String originUri, BundleInfo2 bundleInfo, ContainerPluginInfo pluginInfo) {
            this.containerName = containerName;
            this.originUri = originUri;
            this.bundleInfo = bundleInfo;
            this.pluginInfo = pluginInfo;
        }

        /**
         * Stores the activity that getPluginInfoList2 puts into each plugin's ContainerParams.
         */
        public void setActivity3(Activity activity) {
            this.activity = activity;
            // the container prepares before its activity exists: the plugins' params are made again with it
            initialized = false;
        }

        /**
         * 以null为初始数据，依次调用实现了指定接口的插件
         */
        private <IPLUGIN extends IContainerPlugin, DATA, IPARAMS extends ContainerParamsSource> DATA invokePlugins(
                Class<IPLUGIN> cls,
                PluginReducer<IPLUGIN, DATA, IPARAMS> reducer
        ) {
            // Null start value: the lifecycle hooks return it untouched, and the map hooks merge
            // onto it.
            return reducePlugins(cls, reducer, null);
        }

        /**
         * 依次调用实现了指定接口的插件，并对插件结果进行合并
         */
        private <IPLUGIN extends IContainerPlugin, DATA, IPARAMS extends ContainerParamsSource> DATA reducePlugins(
                Class<IPLUGIN> cls,
                PluginReducer<IPLUGIN, DATA, IPARAMS> reducer,
                DATA data) {
            // Builds the list once and caches it until setActivity3 resets the flag. An empty list
            // built while the ServiceLoader was not ready is also cached, so no plugins run until
            // the next rebuild.
            if (!initialized) {
                pluginInfoList = this.pluginInfo.getPluginInfoList2(activity, containerName, originUri, bundleInfo);
                initialized = true;
            }
            if (!CommonUtils2.isEmptyCollection(pluginInfoList)) {
                long startCallMethod = SystemClock.elapsedRealtime();
                List<com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo> executePluginInfoList = null;
                // Keeps only the plugins that implement cls, in their config order, which fixes
                // the order of the fold below.
                for (com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo pluginInfo : pluginInfoList) {
                    if (cls.isInstance(pluginInfo.getContainerPlugin())) {
                        if (executePluginInfoList == null) {
                            executePluginInfoList = new ArrayList<>();
                        }
                        executePluginInfoList.add(pluginInfo);
                    }
                }
                if (!CommonUtils2.isEmptyCollection(executePluginInfoList)) {
                    // Used only as a label in the log and the timing reports; it is the name of
                    // the first method in the array that getMethods returns for cls.
                    String pluginMethodName = cls.getMethods()[0].getName();
                    String bundleName = this.bundleInfo.bundleName;
                    for (com.meituan.doraemonpluginframework.sdk.bean.ContainerPluginInfo pluginInfo : executePluginInfoList) {
                        long startCallPlugin = SystemClock.elapsedRealtime();
                        IPLUGIN plugin = cls.cast(pluginInfo.getContainerPlugin());
                        String pluginName = pluginInfo.getName();
                        // Params are built from the current accumulated data and this plugin's own
                        // ContainerParams, so every plugin sees the result of the ones before it.
                        IPARAMS containerParams = reducer.buildParams(data, pluginInfo.getContainerParams());
                        // The reducer's return value replaces the data for the next plugin and,
                        // after the last one, becomes the method's result.
                        data = reducer.reduce2(data, plugin, containerParams);
                        PluginMonitor.log("PluginsAssemblyFlow", "reduce(): pluginName=" + pluginName + ", pluginMethodName=" + pluginMethodName + ", accumulatorData=" + data + ", containerParams=" + containerParams);
                        long callPluginTime = SystemClock.elapsedRealtime() - startCallPlugin;
                        // Per-plugin call time is reported under the plugin's name.
                        PluginMonitor.reportMethodCallTime(containerName, bundleName, pluginName, pluginMethodName, callPluginTime);
                    }
                    long callMethodTime = SystemClock.elapsedRealtime() - startCallMethod;
                    // Total time for all matching plugins is reported under the name "all", and it
                    // includes the time spent filtering.
                    PluginMonitor.reportMethodCallTime(containerName, bundleName, "all", pluginMethodName, callMethodTime);
                }
            }
            // With no cached plugins or no matching plugin, the start value is returned unchanged.
            return data;
        }

        /**
         * 从前往后合并插件数据的规约函数
         *
         * @param <IPLUGIN> 来自ServiceLoader加载的插件
         * @param <DATA>    插件接收的数据
         * @param <IPARAMS> 插件接收的参数
         */
        private interface PluginReducer<IPLUGIN extends IContainerPlugin, DATA, IPARAMS extends ContainerParamsSource> {
            /**
             * 构建（特别是针对某个插件）插件参数
             *
             * @param data            当前数据
             * @param containerParams 容器参数
             * @return 插件参数
             */
            IPARAMS buildParams(DATA data, ContainerParamsSource containerParams);

            /**
             * 合并插件的结果，按照插件配置从前到后
             *
             * @param data            当前数据
             * @param plugin          插件
             * @param containerParams 容器参数
             * @return 新的结果
             */
            DATA reduce2(DATA data, IPLUGIN plugin, IPARAMS containerParams);
        }

        /**
         * 直接使用容器参数作为插件参数的合并
         *
         * @param <IPLUGIN> 来自ServiceLoader加载的插件
         * @param <DATA>    插件接收的数据
         */
        private static abstract class PassThroughReducer<IPLUGIN extends IContainerPlugin, DATA> implements PluginReducer<IPLUGIN, DATA, ContainerParamsSource> {
            /**
             * Ignores the data and hands each plugin its ContainerParamsSource as it is, for hooks
             * whose plugins take no extra input.
             */
            @Override
            public ContainerParamsSource buildParams(DATA data, ContainerParamsSource containerParams) {
                return containerParams;
            }
        }
    }
    //endregion
}
