/*
 * Routes a container's preload parameters to the process that should act on them and runs the
 * preload there. In the mini-app process the parameters are split into MC and MRN parts, and each
 * part is sent over IPC as a Gson JSON string. In the main process with multi-process off, the
 * preload runs in place instead. registerIpcHandler must be installed in the receiving process so
 * that sent configs reach preloadConfig, which picks plain or smart preloading by mode.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.doraemon.api.preload.MCPreloadManager;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;
import com.meituan.doraemon.sdk.process.ipc.IRemoteCallback;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;
import com.meituan.doraemonplugin.plugins.nsr.config.PageConfig;
import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class PreloadDispatcher {
    static {
        com.meituan.android.paladin.b.a("a76cde41f347b0128288ce299cb5841a");
    }

    private PreloadDispatcher() {
    }

    /**
     * Any other process, including the main process when multi-process is on, does nothing here; a
     * null parameter object also ends the call.
     */
    public static void dispatchPreload(@NotNull ContainerParamsSource paramsSource, PageConfig pageConfig) {
        JSONObject params = paramsSource.getParameters();
        if (params == null) {
            return;
        }

        if (MCProcessManager.isMiniAppProcess(paramsSource.getContext())) {
            // 如果是小程序进程内，先拆分成小程序的业务和MRN的业务
            Map<String, MCPreLoadConfig> configs = splitConfigByType(params);
            // splitConfigByType adds a key only when that part has at least one bundle or URL, so
            // an empty part is never sent.
            if (configs.containsKey("config_map_key_miniapp")) {
                // MC entries go to the preload process and MRN entries go to the main process,
                // chosen by the action check in sendConfigToProcess.
                sendConfigToProcess(configs.get("config_map_key_miniapp"), "mc_preload_plugin_cross_process_action_miniapp");
            }
            if (configs.containsKey("config_map_key_mrn")) {
                sendConfigToProcess(configs.get("config_map_key_mrn"), "mc_preload_plugin_cross_process_action_mrn");
            }
        } else if (MCProcessManager.isMainProcess(paramsSource.getContext()) && !MCProcessHorn.getInstance().isMulProcess()) {
            MCPreLoadConfig config = PreloadMonitor.parseConfig(params);

            // 同一个bundle不能预加载自己。
            if (pageConfig != null && config != null && config.preLoadBundle != null) {
                // Removes in place through the iterator, so every entry equal to this page's name
                // is dropped, not only the first; empty names are kept.
                Iterator<String> iterator = config.preLoadBundle.iterator();
                while (iterator.hasNext()) {
                    String preloadName = iterator.next();
                    if (!TextUtils.isEmpty(preloadName) && preloadName.equals(pageConfig.getPageName())) {
                        iterator.remove();
                    }
                }
            }

            // 直接在主容器进程内预加载即可
            preloadConfig(config, paramsSource.getBundleInfo());
        }
    }

    /**
     * Serializes config to JSON under one Bundle key and picks the target process from the action:
     * only the mini-app action goes to the preload process, and any other action goes to the main
     * process. If serialization throws, an empty Bundle is still sent, and the receiver then ends
     * up with a null config.
     */
    private static void sendConfigToProcess(MCPreLoadConfig config,
                                            String action) {
        Bundle bundle = new Bundle();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(config);
            bundle.putString("mc_preload_plugin_cross_process_config", json);
        } catch (Exception ignored) {
        }

        if ("mc_preload_plugin_cross_process_action_miniapp".equals(action)) {
            MCProcessManager.getInstance().sendToPreloadProcess(action, bundle);
        } else {
            MCProcessManager.getInstance().sendToMainProcess(action, bundle);
        }
    }

    /**
     * 注册IPC监听，接收跨进程传来的预加载配置并执行预加载
     */
    public static void registerIpcHandler() {
        // One handler serves both actions, because the action only chose the target process and
        // the receiver preloads the same way for each; the handler always returns null.
        MCProcessManager.getInstance().addEventHandler(new IIPCEventHandler() {
            @Override
            public IPCResult process(MCIPCBaseService.WorkerInfo workerInfo, IRemoteCallback callback) {
                if ("mc_preload_plugin_cross_process_action_miniapp".equals(workerInfo.getAction()) ||
                        "mc_preload_plugin_cross_process_action_mrn".equals(workerInfo.getAction())) {
                    if (workerInfo.getMsg() == null || workerInfo.getMsg().getParams() == null) {
                        return null;
                    }

                    Bundle bundle = workerInfo.getMsg().getParams();
                    MCPreLoadConfig config = null;
                    try {
                        Gson gson = new Gson();
                        config = gson.fromJson(
                                bundle.getString("mc_preload_plugin_cross_process_config", ""),
                                new TypeToken<MCPreLoadConfig>() {
                                }.getType()
                        );
                    } catch (Exception ignored) {
                    }
                    // No bundle info crosses the process boundary, so a mode 1 config here always
                    // takes the non-smart path in PreloadManager.preloadBundles; a null config
                    // from a failed parse is ignored by preloadConfig.
                    preloadConfig(config, null);
                }
                return null;
            }
        });
    }

    /**
     * Partitions a parsed config by bundle kind and copies mode into both halves; bundles are
     * tested with isMCBundle and URLs with isMCBundleUrl. For example, bundles [m1, r1] where only
     * m1 is an MC bundle give a miniapp config with [m1] and an MRN config with [r1]. Returns an
     * empty map when parsing yields null.
     */
    private static Map<String, MCPreLoadConfig> splitConfigByType(@NotNull JSONObject params) {
        Map<String, MCPreLoadConfig> configs = new HashMap<>();
        MCPreLoadConfig config = PreloadMonitor.parseConfig(params);
        if (config != null) {
            MCPreLoadConfig configMC = new MCPreLoadConfig(config.mode, new ArrayList<String>(), new ArrayList<String>());
            MCPreLoadConfig configMRN = new MCPreLoadConfig(config.mode, new ArrayList<String>(), new ArrayList<String>());
            for (String url : config.preLoadBundle) {
                if (MCPreloadManager.isMCBundle(url)) {
                    configMC.preLoadBundle.add(url);
                } else {
                    configMRN.preLoadBundle.add(url);
                }
            }
            for (String url : config.preLoadURL) {
                if (MCPreloadManager.isMCBundleUrl(url)) {
                    configMC.preLoadURL.add(url);
                } else {
                    configMRN.preLoadURL.add(url);
                }
            }
            if (configMC.preLoadBundle.size() > 0 || configMC.preLoadURL.size() > 0) {
                configs.put("config_map_key_miniapp", configMC);
            }
            if (configMRN.preLoadBundle.size() > 0 || configMRN.preLoadURL.size() > 0) {
                configs.put("config_map_key_mrn", configMRN);
            }
        }
        return configs;
    }

    /**
     * Mode 1 hands the bundle list, extra and bundle info to PreloadManager for history-based
     * recommendation; any other mode, including the default 0, preloads each listed bundle
     * directly. URLs are deep-preloaded in both modes.
     */
    public static void preloadConfig(MCPreLoadConfig config, BundleInfo2 info) {
        if (config == null) {
            return;
        }
        if (config.mode != 1) {
            for (String bundle : config.preLoadBundle) {
                MCPreloadManager.preLoadJsBundle(bundle);
            }
            for (String url : config.preLoadURL) {
                MCPreloadManager.preLoadJsBundleDeep(url);
            }
        } else {
            PreloadManager.getInstance().preloadBundles(config.preLoadBundle, config.extra, info);
            for (String url : config.preLoadURL) {
                MCPreloadManager.preLoadJsBundleDeep(url);
            }
        }
    }
}
