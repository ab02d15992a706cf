/*
 * Keeps a local set of remote configuration modules current and tells one listener when a module's
 * data changes. A full update runs on the executor at construction, on return to foreground and on
 * force. It reads the settings of the "luban" module, then hands the boot modules and the other
 * cached modules to the LubanSyncTask, holding configured modules back on a main-thread timer.
 * Push messages and data reads ask for single modules through requestModule. Responses come back
 * through the sync task's callback into handleResponse, which applies full data, patches or
 * removals to the ModuleStore and queues every listed module in the BatchBuffer, whose flushes
 * post acknowledgements over HTTP from the executor.
 */
package com.dianping.luban;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.luban.utils.BatchBuffer;
import com.dianping.luban.utils.SecureKeyHolder;
import com.dianping.networklog.NetworkLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.PaladinResources;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ISharkPushReceiver;
import dianping.com.nvtls.x.BufferPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

class LubanManager {

    /**
     * 控制各模块配置的刷新间隔；
     */
    private UpdateThrottle configRefresher;
    /**
     * Runs on its own thread, started in the constructor, and is fed module lists by the update
     * paths below; each response's data and header bytes go to handleResponse, and any exception
     * there is logged in onData so it never reaches the task's thread.
     */
    private LubanSyncTask dataReceiver;

    /**
     * Reads from the store return objects distinct from the ones it keeps, so fields can be
     * cleared on them without touching stored entries.
     */
    private ModuleStore moduleCache;

    /**
     * Single listener, replaced by setChangeListener; applyModule calls it on the main thread, and
     * only when the stored data or params actually change.
     */
    private LubanChangeListener changeListener;

    /**
     * Cached thread pool whose threads are all named luban_exec_service; it runs full updates and
     * ack uploads off the caller's thread, so overlapping calls run in parallel.
     */
    private ExecutorService executor;

    /**
     * Main-looper handler used only to post and cancel the delayed boot pull.
     */
    private Handler handler;

    /**
     * 请求间隔时间
     */
    private int refreshIntervalSeconds = 60;
    /**
     * 首屏模块延迟请求的时间,目前最小值为10s，在全局更新的时候更新
     */
    private int bootDelaySeconds = 10;

    /**
     * 批量发送ack的缓冲队列，参数由配置中的ackDelayTime和ackDelayMax设置
     */
    private BatchBuffer<LubanModuleInfo> batchQueue;

    /**
     * 首屏模块延迟请求的任务
     */
    private volatile Runnable delayedPullRunnable;

    /**
     * 启动后延迟请求的模块
     */
    private Map<String, LubanModuleInfo> delayedModules = new ConcurrentHashMap<>();

    /**
     * Parses and applies the text patches carried by opType 5 responses.
     */
    private LubanPatch patcher = new LubanPatch();
    /**
     * Posts listener callbacks when applyModule runs off the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from the config key usetls; when true, ack bodies are encrypted and ack replies carrying
     * a tls-meta header are decrypted.
     */
    private boolean useTls;
    /**
     * Holds lastUpdateAllTime so the refresh interval also spans process restarts.
     */
    private SharedPreferences prefs;
    /**
     * Wall-clock millis of the last full update that passed the interval check; zero means it has
     * not been read from prefs yet. Written from executor threads and forceUpdate, hence volatile.
     */
    private volatile long lastUpdateTime;

    /**
     * Static, so it affects every instance: it picks the staging base URL in getBaseUrl and logs
     * ack bodies to logcat.
     */
    static boolean debugMode = false;

    static {
        PaladinResources.record("46e844f1291dd5697c80d58f654eab8a");
    }


    LubanManager(Context context) {
        moduleCache = new ModuleStore(context);
        this.handler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "luban_exec_service");
            }
        });

        dataReceiver = new LubanSyncTask(new LubanSyncTask.DataCallback() {
            @Override
            public void onData(byte[] data, byte[] headers) {
                try {
                    handleResponse(data, headers);
                } catch (Exception e) {
                    e.printStackTrace();
                    NetworkLog.log("luban sdk decrypt data -> error: " + e, 12);
                }
            }
        });
        // Ack buffer; each flush hands its batch to the executor, so the blocking HTTP post in
        // ackModules runs off the flushing thread. Null or empty batches are dropped.
        batchQueue = new BatchBuffer<LubanModuleInfo>(30 * 1000L, true, 20) {
            @Override
            public void onTick(long remain) {
            }

            @Override
            public void onFlush(final List<LubanModuleInfo> modules) {
                if (modules != null && !modules.isEmpty()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ackModules(modules);
                        }
                    });
                }
            }
        };

        // Private preferences file that holds only the last full-update time.
        prefs = context.getSharedPreferences("luban_update_time_cache", Context.MODE_PRIVATE);

        new Thread(dataReceiver).start();

        // Built before triggerUpdate queues the first update, because that update reads it through
        // loadModuleData and may reset its interval.
        configRefresher = new UpdateThrottle();

        triggerUpdate();

        registerPushCallback();
    }

    private void registerPushCallback() {

        // Listens on the luban_data_change push command; each message names one module and a time
        // and may lead to a single-module request.
        NVLinker.registerSharkPushCallback("luban_data_change", new ISharkPushReceiver() {
            @Override
            public void onReceive(String command, byte[] content) {
                try {
                    String requestMessage = new String(content, "UTF-8");
                    NetworkLog.log("luban-> receive sharkpush from cmd luban_data_change:" + requestMessage, 12);

                    JSONObject data = new JSONObject(requestMessage);
                    String moduleName = data.optString("moduleName", "");
                    String timeStamp = data.optString("time", "");
                    // t为1时总是请求一次（有缓存则带上缓存的param），t为0时仅在本地有缓存时用缓存的param请求
                    int t = data.optInt("t", 0);
                    LubanModuleInfo cachedModuleInfo = moduleCache.getModule(moduleName);

                    // A cached copy newer than the pushed time means the push is stale. Both
                    // strings go through Long.valueOf, so a missing or non-numeric value throws
                    // and the catch below drops the message; with no cached copy the time is never
                    // parsed.
                    if (cachedModuleInfo != null && Long.valueOf(cachedModuleInfo.timeStamp) > Long.valueOf(timeStamp)) {
                        // 丢弃消息
                        return;
                    }

                    // Example: t=0 for a module never cached sends nothing, while t=1 for it sends
                    // a request with null params; with a cached copy both values send the cached
                    // params, so requestModule reuses the cached version.
                    if (t == 1) {
                        requestModule(moduleName, cachedModuleInfo != null ? cachedModuleInfo.moduleParam : null);
                    } else if (t == 0 && cachedModuleInfo != null) {
                        requestModule(moduleName, cachedModuleInfo.moduleParam);
                    }


                } catch (Exception jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onError(String command, int errorCode, String errorMsg) {
                Log.e("luban-->", "shark push command:" + command + " throws error code:" + errorCode + "  errorMsg:" + errorMsg);
            }
        });

    }

    /**
     * Queues a full update on the executor; any exception is swallowed there, so a failed pass
     * leaves the pool thread usable and the next trigger simply runs it again.
     */
    private void triggerUpdate() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    updateAllModules();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets the receiver's waiting field before queueing the same full update as triggerUpdate; the
     * interval check in updateAllModules skips a run only when the last update is recent and
     * isWaiting() returns false.
     */
    void forceUpdate() {
        // 强制更新时，将上次更新时间修改为过期时间。
        lastUpdateTime = 0;
        dataReceiver.waiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    updateAllModules();
                } catch (Exception e) {
                }
            }
        });
    }

    private void updateAllModules() {
        // Returns at once when the report switch says luban is disabled, so no config is read and
        // nothing is sent.
        if (!LogReportSwitcher.getInstance().isEnabled("luban", true)) {
            return;
        }
        if(lastUpdateTime == 0) {
            // 初始化的时候，读取上次更新时间.
            lastUpdateTime = prefs.getLong("lastUpdateAllTime", 0);
        }

        // Example with the default 60 s: a run 45,000 ms after the last one returns here unless
        // the receiver is waiting, while one at 61,000 ms proceeds. The new time is stored before
        // any request is made, so a pass whose requests fail still counts toward the interval.
        if (System.currentTimeMillis() - lastUpdateTime <= refreshIntervalSeconds * 1000 && !dataReceiver.isWaiting()) {
            // 判断全局更新时间是否超过刷新时间
            return;
        }
        // 记录最后一次更新的时间
        lastUpdateTime = System.currentTimeMillis();
        prefs.edit().putLong("lastUpdateAllTime", lastUpdateTime).apply();

        // The settings are themselves a cached module; with no matching cached copy, getModuleData
        // queues a request for it and returns null, so this pass keeps the current settings, sends
        // no boot modules and defers none.
        JsonObject config = getModuleData("luban", null);
        List<String> bootModules = null;
        List<String> bootDelayModules = null;
        if (null != config) {
            Log.d("lubanconfig", config.toString());
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            bootModules = gson.fromJson(config.getAsJsonArray("bootModules"), type);
            bootDelayModules = gson.fromJson(config.getAsJsonArray("bootDelayModules"), type);
            // 根据配置中的bootDelaySeconds延迟拉取bootDelayModules中的模块
            bootDelaySeconds = config.has("bootDelaySeconds") ? config.get("bootDelaySeconds").getAsInt() : 1;
            bootDelaySeconds = bootDelaySeconds >= 10 ? bootDelaySeconds : 10;
            // Same pattern with a 30 s floor: a missing key or 20 gives 30, 90 stays 90; the
            // interval check above uses the new value from the next run on.
            refreshIntervalSeconds = config.has("bootQueryInterval") ? config.get("bootQueryInterval").getAsInt() : 30;
            refreshIntervalSeconds = refreshIntervalSeconds >= 30 ? refreshIntervalSeconds : 30;
            // Seconds in the config, millis for the throttle: 300 becomes 300000.
            if (config.has("configRefreshInterval")) {
                configRefresher.setMinIntervalMillis(config.get("configRefreshInterval").getAsInt() * 1000);
            }
            // Both keys must be present; ackDelayTime is passed as it stands and ackDelayMax
            // multiplied by 1000.
            if (config.has("ackDelayMax") && config.has("ackDelayTime")) {
                batchQueue.setConfig(config.get("ackDelayTime").getAsInt(), config.get("ackDelayMax").getAsInt() * 1000);
            }
            // Converted from seconds to millis for the receiver.
            if (config.has("lubanDelayTime")) {
                dataReceiver.scheduleDelay(config.get("lubanDelayTime").getAsInt() * 1000);
            }
            if (config.has("usetls")) {
                useTls = config.get("usetls").getAsBoolean();
            }
        }
        // 先加入首屏模块，沿用本地缓存中的版本信息
        List<LubanModuleInfo> modules = new ArrayList<>();
        // Boot modules are always sent. Each carries the cached version, time, params and utm when
        // a cached entry exists, and only its name otherwise; blank names are skipped.
        if (bootModules != null) {
            for (String bootModuleName : bootModules) {
                if (TextUtils.isEmpty(bootModuleName)) {
                    continue;
                }
                LubanModuleInfo moduleInfo = new LubanModuleInfo();
                moduleInfo.moduleName = bootModuleName;
                LubanModuleInfo cachedModuleInfo = moduleCache.getModule(bootModuleName);
                if (cachedModuleInfo != null) {
                    moduleInfo.dataVersion = cachedModuleInfo.dataVersion;
                    moduleInfo.timeStamp = cachedModuleInfo.timeStamp;
                    moduleInfo.moduleParam = cachedModuleInfo.moduleParam;
                    moduleInfo.utm = cachedModuleInfo.utm;
                }
                modules.add(moduleInfo);
            }
        }
        // 其余缓存模块：延迟更新的模块放入延迟队列，其他模块一并请求
        List<LubanModuleInfo> cachedModules = moduleCache.getAllModules();
        if (cachedModules.size() > 0) {
            for (LubanModuleInfo cachedModuleInfo : cachedModules) {
                if (bootModules != null && bootModules.contains(cachedModuleInfo.moduleName)) {
                    continue;
                }
                // Drops the payload from the request entry; getModule returned a separate object,
                // so the stored data stays intact.
                cachedModuleInfo.data = null;
                if (bootDelayModules != null && bootDelayModules.contains(cachedModuleInfo.moduleName)) {
                    // Keyed by name, so a repeat update replaces the earlier deferred entry
                    // instead of adding a second one.
                    delayedModules.put(cachedModuleInfo.moduleName, cachedModuleInfo);
                    continue;
                }
                modules.add(cachedModuleInfo);
            }
        }
        if (modules.size() > 0) {
            dataReceiver.updateModules(modules);
        }

        // 定时任务
        if (!delayedModules.isEmpty()) {
            // Fires on the main handler after bootDelaySeconds (10 gives 10000 ms), sends all
            // remaining deferred entries as one list and clears the map; requestModule cancels it
            // once every deferred module has been asked for individually.
            delayedPullRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("luban-->", "bootDelayPullModuleRunnable start run.");
                    dataReceiver.updateModules(new ArrayList<LubanModuleInfo>(delayedModules.values()));
                    delayedModules.clear();
                    delayedPullRunnable = null;
                }
            };
            handler.postDelayed(delayedPullRunnable, bootDelaySeconds * 1000);
        }
    }

    /**
     * Asks for one module. A deferred entry with equal params is taken out of delayedModules and
     * sent as it is, and the timer is cancelled once none remain; any other request builds a fresh
     * entry.
     */
    void requestModule(String moduleName, Map<String, String> params) {

        // 判断是否是延迟加载的模块，如果是移除
        LubanModuleInfo module = delayedModules.get(moduleName);
        if (module != null && LubanModuleInfo.mapIsEquals(params, module.moduleParam)) {
            delayedModules.remove(moduleName);
            // 拉取数据移除定时拉取任务
            if (delayedModules.isEmpty() && delayedPullRunnable != null) {
                handler.removeCallbacks(delayedPullRunnable);
            }
        } else {
            // A deferred entry with different params stays in the map and under the timer, and a
            // fresh entry is built instead.
            module = null;
        }

        boolean canAck = false;

        if (module == null) {
            module = new LubanModuleInfo();
            module.moduleName = moduleName;
            LubanModuleInfo cachedModuleInfo = moduleCache.getModule(moduleName);
            if (cachedModuleInfo != null && LubanModuleInfo.mapIsEquals(params, cachedModuleInfo.moduleParam)) {
                module.dataVersion = cachedModuleInfo.dataVersion;
                module.timeStamp = cachedModuleInfo.timeStamp;
                module.utm = cachedModuleInfo.utm;
                canAck = true;
            }
            // The requested params are set in every case, even when no cached version was copied.
            module.moduleParam = params;
        }

        // Example: cached params {city=1}, request {city=1} and not deferred gives the cached
        // version, canAck true and delayUpdateModule; request {city=2} gives only name and new
        // params and updateModule; a deferred match also goes through updateModule.
        if (canAck) {
            dataReceiver.delayUpdateModule(module);
        } else {
            dataReceiver.updateModule(module);
        }
    }

    /**
     * Always prefetches: a miss queues a request and returns null.
     */
    JsonObject getModuleData(String moduleName, Map<String, String> params) {
        return loadModuleData(moduleName, params, true);
    }

    /**
     * 对比存储在本地的数据，如果数据存在且参数一致则直接返回；
     * 否则在prefetch为true时单独为此模块请求数据，并返回null。
     */
    JsonObject loadModuleData(String moduleName, Map<String, String> params, boolean prefetch) {
        JsonObject data = null;
        LubanModuleInfo moduleInfo = moduleCache.getModule(moduleName);
        if (moduleInfo != null && LubanModuleInfo.mapIsEquals(moduleInfo.moduleParam, params)) {
            data = moduleInfo.data;
            // Only a hit reaches configRefresher.updateIfDue, whose interval comes from
            // configRefreshInterval and whose per-module times handleResponse records with
            // markUpdated.
            configRefresher.updateIfDue(moduleName, params);
        } else if (prefetch) {
            requestModule(moduleName, params);
        }

        return data;
    }

    List<LubanModuleInfo> getModuleList() {
        return moduleCache.getAllModules();
    }

    /**
     * Decrypts the body using the response headers, reads the module list under key m and handles
     * each entry by opType; afterwards the whole list, skipped and failed entries included, is
     * queued for acknowledgement with any error code set below.
     */
    private void handleResponse(byte[] data, byte[] headers) throws Exception {
        String body = EcdhAesCipher.decrypt(data, headers);
        NetworkLog.log("luban Response data " + body, 12);
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(body, new TypeToken<Map<String, Object>>() {
        }.getType());

        Type modulesType = new TypeToken<List<LubanModuleInfo>>() {
        }.getType();
        Gson moduleGson = new GsonBuilder().registerTypeAdapter(modulesType, new JsonDeserializer<List<LubanModuleInfo>>() {
            @Override
            public List<LubanModuleInfo> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonArray()) {
                    // d1字段是字符串形式的json，解析为对象，并记录原字符串的md5
                    JsonArray jsonArray = json.getAsJsonArray();
                    JsonParser parser = new JsonParser();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject moduleInfo = jsonArray.get(i).getAsJsonObject();
                        if (moduleInfo.has("d1")) {
                            String data = moduleInfo.get("d1").getAsString();
                            // A d1 string that is not a JSON object throws here and out of
                            // handleResponse, so the onData catch logs it and the whole response
                            // is dropped.
                            moduleInfo.add("d1", parser.parse(data).getAsJsonObject());
                            moduleInfo.addProperty("md5", Md5Utils.shortMd5(data));
                        }
                    }
                }
                // A plain Gson maps the adjusted tree, because moduleGson would call this same
                // deserializer again.
                Gson g = new Gson();
                return g.fromJson(json, typeOfT);
            }

        }).create();
        Log.d("luban_data", "Raw:  " + gson.toJson(map.get("m")));
        List<LubanModuleInfo> modules = moduleGson.fromJson(gson.toJson(map.get("m")), modulesType);

        for (LubanModuleInfo module : modules) {
            // Entries lacking a name or version are stripped of their large fields but kept in the
            // list, so they are still acknowledged.
            if (module.moduleName == null || module.dataVersion == null) {
                module.moduleParam = null;
                module.data = null;
                module.patch = null;
                continue;
            }
            if (module.moduleName.equals("abtest") && TextUtils.isEmpty(module.utm)) {
                NetworkLog.log("luban->receive abtest utm is null !!! body :: " + module.data, 12);
            }

            // 统计每个模块的配置刷新时间
            configRefresher.markUpdated(module.moduleName);

            int opType = module.opType;

            NetworkLog.log(module.moduleName + " optype:  " + opType + "  param: " + gson.toJson(module), 12);

            // opType 0 carries only a version. The cache is trusted only when its stored md5
            // matches a fresh hash of its data text and its version equals the server's; otherwise
            // the entry is deleted and a single request is made with the server's params.
            if (opType == 0) {
                // check for version
                LubanModuleInfo cached = moduleCache.getModule(module.moduleName);
                if (cached == null || cached.md5 == null || cached.data == null || !cached.md5.equals(Md5Utils.shortMd5(cached.data.toString())) || !module.dataVersion.equals(cached.dataVersion)) {
                    moduleCache.removeModule(module.moduleName);
                    requestModule(module.moduleName, module.moduleParam);
                }
            } else if (opType == 1) {
                // Full data; an entry without it is acknowledged with error -1.
                if (module.data != null) {
                    applyModule(module);
                } else {
                    module.error = -1;
                }
            } else if (opType == 2) {
                // opType 2 deletes the entry; the listener is not told.
                moduleCache.removeModule(module.moduleName);
            } else if (opType == 5) {
                // patch update
                LubanModuleInfo cached = moduleCache.getModule(module.moduleName);
                // A patch needs a cached entry with both md5 and data; without one a full request
                // is made instead.
                if (cached != null && cached.md5 != null && cached.data != null) {
                    if (TextUtils.isEmpty(module.patch)) {
                        // invalid patch, but we can accept cached.
                        if (cached.md5.equals(module.oldMd5)) {
                            // Example: cached version 3, server version 4 with an empty patch and
                            // oldMd5 equal to the cached md5 stores the cached data as version 4
                            // with oldVersion 3; a different oldMd5 gives error -2.
                            cached.oldVersion = cached.dataVersion;
                            cached.dataVersion = module.dataVersion;
                            applyModule(cached);
                        } else {
                            module.error = -2;
                        }
                    } else {
                        module.oldVersion = cached.dataVersion;
                        try {
                            List<LubanPatch.Patch> diffs = patcher.parsePatches(module.patch);
                            if (diffs.size() > 0) {
                                // The patches are applied to the cached data's JSON text, and the
                                // first result element is parsed back as the new object. An empty
                                // patch list gives -3; any failure in parsing, the cast or
                                // applying lands in the catch as -4.
                                Object[] result = patcher.applyPatches((LinkedList<LubanPatch.Patch>) diffs, cached.data.toString());
                                module.data = new JsonParser().parse((String) result[0]).getAsJsonObject();
                                String md5 = Md5Utils.shortMd5(module.data.toString());
                                // The patched text must hash to the value the server sent in
                                // md5.
                                if (md5.equals(module.md5)) {
                                    module.md5 = md5;
                                    applyModule(module);
                                } else {
                                    // md5 not match
                                    module.error = -5;
                                }
                            } else {
                                module.error = -3;
                            }
                        } catch (Throwable fatal) {
                            module.error = -4;
                        }
                    }
                } else {
                    // cached is null. request full.
                    requestModule(module.moduleName, module.moduleParam);
                }
            }
            // 清空较大的字段后再加入ack队列
            module.data = null;
            module.patch = null;
            module.moduleParam = null;
        }
        // Scheduled only when idle, then the whole list is added; the flush later passes these
        // entries to ackModules on the executor.
        if (!batchQueue.isScheduled()) {
            batchQueue.schedule(false);
        }
        batchQueue.addItems(modules, true);
    }

    /**
     * Stores an entry that carries data and tells the listener when it differs from the stored
     * one. The old entry is read before saveModule overwrites it; reading afterwards would always
     * compare equal and suppress every notification.
     */
    private void applyModule(LubanModuleInfo module) {
        if (null == module.data || module.data.isJsonNull()) {
            // 这时候收到的数据里面是没有data值，只有module名和版本号，是不需要更新module的
            return;
        }

        LubanModuleInfo oldModule = moduleCache.getModule(module.moduleName);
        moduleCache.saveModule(module.moduleName, module);

        // Captured as finals so the posted callback keeps these values after handleResponse clears
        // module.data.
        final JsonObject data = module.data;
        final String name = module.moduleName;

        // Example: same data with params {a=1} against stored {a=2} still notifies, while same
        // data with same params does not.
        if (oldModule == null || oldModule.data == null || !oldModule.data.equals(data) || !LubanModuleInfo.mapIsEquals(module.moduleParam, oldModule.moduleParam)) {
            if (changeListener != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        changeListener.onChange(name, data);
                    }
                });
            }
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs at once on the main looper, so a listener called from there sees the change before
        // applyModule returns; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        mainHandler.post(runnable);
    }

    void setChangeListener(LubanChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Posts the acknowledged entries, large fields already cleared, together with fixed client
     * fields, as JSON or, with useTls, as an encrypted body.
     */
    private void ackModules(List<LubanModuleInfo> modules) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("a", String.valueOf(LubanService.appId));
        postMap.put("a1", LubanService.appVersion);
        postMap.put("s", "2.2.13");
        postMap.put("p", "1");//platform, "1"-Android
        // Requires LubanService.unionidCallback to be set; this runs before the try, so an
        // exception here escapes to the executor thread and the batch is not sent.
        postMap.put("u", LubanService.unionidCallback.unionid());

        postMap.put("m", modules);

        HttpURLConnection conn = null;
        OutputStream onSubmit = null;
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            for (LubanModuleInfo module : modules) {
                if (module.moduleName.equals("abtest") && TextUtils.isEmpty(module.utm)) {
                    NetworkLog.log("luban->ack abtest utm is null !!! body :: " + module.data, 12);
                }
            }

            URL url = LubanService.urlFactory.createUrl(getBaseUrl() + "/luban/ackluban.bin");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            Gson gson = new Gson();
            String postBody = gson.toJson(postMap);

            byte[] encrypted = null;

            // Encrypted with the open connection before the output stream is taken; if encrypt
            // returns null, the plain body is sent below.
            if (useTls) {
                encrypted = SecureKeyHolder.getKey().encrypt(postBody.getBytes(), conn);
            }

            onSubmit = conn.getOutputStream();
            if (debugMode) {
                Log.d("luban-->", "postbody for ack models : " + postBody);
            }
            NetworkLog.log("postbody for ack models : " + postBody, 12);

            if (useTls && null != encrypted) {
                onSubmit.write(encrypted);
            } else {
                onSubmit.write(postBody.getBytes());
            }

            onSubmit.close();

            // The status is only logged; both outcomes go on to read the reply.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                NetworkLog.log("luban-> ack finish.", 12);
            } else {
                NetworkLog.log("luban-> ack failed. code=" + responseCode, 12);
            }
            // HttpURLConnection throws here for statuses of 400 and above, so such a failed ack
            // ends in the IOException log below.
            input = conn.getInputStream();
            byte[] temp = BufferPool.getInstance().getBuffer(1024);
            if (null != input) {
                output = new ByteArrayOutputStream();

                int lengthOfBytesRead = 0;
                while ((lengthOfBytesRead = input.read(temp)) != -1) {
                    output.write(temp, 0, lengthOfBytesRead);
                }

                byte[] receivedData = output.toByteArray();
                // Decrypted only with TLS on, status 200 and a non-empty tls-meta header;
                // otherwise the raw bytes are logged.
                if (useTls && responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(conn.getHeaderField("tls-meta"))) {
                    receivedData = SecureKeyHolder.getKey().decrypt(receivedData, conn.getHeaderField("tls-meta"));
                }
                NetworkLog.log("luban-> ack result " + new String(receivedData), 12);
            }
        } catch (IOException e) {
            NetworkLog.log("luban-> ack failed. err:" + e, 12);
        } catch (Exception fatal) {
            fatal.printStackTrace();
        } finally {
            // Each resource is closed in its own try, so one failing close does not skip the rest;
            // disconnect comes last.
            if (null != input) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            if (null != output) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (null != onSubmit) {
                try {
                    onSubmit.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }

    }

    private String getBaseUrl() {
        return debugMode ? "https://mapi.staging.example" : "https://mapi.prod.example";
    }

    /**
     * 根据APP前后台状态变化，切到前台时进行全局配置更新。
     *
     * @param isInBackground 是否在后台。
     */
    void onForegroundChanged(boolean isInBackground) {
        // Only the move to foreground triggers work, and that update still obeys the refresh
        // interval.
        if (!isInBackground) {
            Log.d("luban-->", "app run in foreground,start update all module.");
            triggerUpdate();
        }
    }
}
