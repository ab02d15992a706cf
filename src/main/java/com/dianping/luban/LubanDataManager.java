/*
 * Keeps per-module configuration data in a local cache and keeps it current against a remote
 * service. The constructor starts the pull task on its own thread, queues a full refresh on the
 * executor and registers a push callback. A full refresh reads the cached "luban" module for boot
 * lists, intervals, timer settings and TLS use, then queues modules on the pull task. Callers read
 * through get, which returns cached data only when the stored parameters match and otherwise
 * queues an update. Each response goes through processResult, which applies full data, deletions
 * or text patches, notifies the listener on the main thread and queues every module on a countdown
 * timer whose expiry posts acknowledgements in uploadLog.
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
import com.dianping.luban.utils.EncryptedHelper;
import com.dianping.luban.utils.LubanCountDownTimer;
import com.dianping.networklog.Logan;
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
import com.meituan.android.paladin.b;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ISharkPushReceiver;
import dianping.com.nvtls.x.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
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

class LubanDataManager {

    private static final String TAG = "luban-->";

    static final String HOST = "https://service.example";
    static final String BETA_HOST = "https://service-beta.example";

    /**
     * Mutable static switch: selects the host in host() and turns on debug logging of the
     * acknowledgement body.
     */
    static boolean BETA = false;

    static {
        b.a("46e844f1291dd5697c80d58f654eab8a");
    }

    private LubanCache lubanCache;

    private PullDataTask pullDataTask;

    private Handler mainHandler;

    //初始化模块内请求，下次自动刷新时间。
    private int bootQueryInterval = 60; // in second
    //此值可能被远端配置改变，来控制数据差异。

    private int bootDelaySeconds = 10; // in second
    /**
     * Cached modules held back at boot, keyed by name. It is filled on the executor thread,
     * drained by a runnable on the main thread and trimmed in update, hence the concurrent map.
     */
    private Map<String,LubanModuleInfo> bootDelayModulesMap = new ConcurrentHashMap<>();
    /**
     * Pending main-thread runnable that pulls the deferred boot modules. It is set in _updateAll,
     * cleared by itself when it runs, and removed from mainHandler in update once the delay map
     * empties.
     */
    private volatile Runnable bootDelayPullModuleRunnable;

    private ExecutorService executorService;
    /**
     * Wall-clock milliseconds of the last full refresh. Zero means it has not been loaded in this
     * process yet. It is persisted under "lastUpdateAllTime" so throttling survives a restart.
     */
    private volatile long lastUpdateAllTime;
    private SharedPreferences sp;

    /**
     * Parses and applies the text patches carried by optype 5 responses.
     */
    private LubanPatch patch = new LubanPatch();
    private LubanChangeListener listener;
    /**
     * Also bound to the main looper. It is used only to post listener callbacks, while mainHandler
     * schedules the delayed boot pull.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private LubanRefresh lubanRefresh;

    /**
     * Collects processed modules and hands them to uploadLog when it finishes.
     */
    private LubanCountDownTimer<LubanModuleInfo> ackTimer;

    /**
     * Set only from the "usetls" key of the luban config. While false, acknowledgements go out as
     * plain JSON.
     */
    private boolean useTls;

    /**
     * The order matters: the cache, handlers, executor, pull task and timer are all built before
     * the pull thread starts and before the first refresh is queued, because those steps use them.
     */
    LubanDataManager(Context context) {
        lubanCache = new LubanCacheImpl(context);
        mainHandler = new Handler(Looper.getMainLooper());
        executorService = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, "luban_exec_service");
            }
        });

        // Errors from decrypting or parsing a response are logged and swallowed here, so one bad
        // payload does not propagate into the pull task.
        pullDataTask = new PullDataTask(new PullDataTask.IResult() {
            @Override
            public void processResult(byte[] resultData, byte[] requestTls) {
                try {
                    LubanDataManager.this.processResult(resultData, requestTls);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logan.w("luban sdk decrypt data -> error: " + e, 12);
                }
            }
        });

        // An empty or null waiting list sends nothing. A non-empty list is posted on the executor
        // so the network call runs off the thread that invokes onFinish.
        ackTimer = new LubanCountDownTimer<LubanModuleInfo>(30 * 1000, true, 20) {
            @Override
            public void onFinish(final List<LubanModuleInfo> waitingList) {
                if (waitingList == null || waitingList.isEmpty()) {
                    return;
                }

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadLog(waitingList);
                    }
                });
            }

            @Override
            public void onTick(long l) {

            }
        };

        // This private preferences file holds only the persisted lastUpdateAllTime.
        sp = context.getSharedPreferences("luban_update_time_cache",Context.MODE_PRIVATE);

        new Thread(pullDataTask).start();
        lubanRefresh = new LubanRefresh();

        updateAllInDaemonThread();

        registerSharkPush();

    }

    /**
     * 注册sharkpush
     */
    private void registerSharkPush(){
        // The push payload is UTF-8 JSON with moduleName, time and t. Any parse failure, including
        // a non-numeric time or timestamp, lands in the catch below and the push is dropped.
        NVLinker.registerSharkPushCallback("luban_data_change", new ISharkPushReceiver() {
            @Override
            public void onReceive(String command, byte[] data) {
                try {
                    String string = new String(data,"UTF-8");
                    Logan.w("luban-> receive sharkpush from cmd luban_data_change:" + string, 12);
                    JSONObject jsonObject = new JSONObject(string);
                    String moduleName = jsonObject.optString("moduleName","");
                    String dchgTime = jsonObject.optString("time","");
                    int type = jsonObject.optInt("t", 0);
                    LubanModuleInfo cached = lubanCache.get(moduleName);
                    // A push older than the cached copy is ignored. For example, a cached
                    // timeStamp "2000" with a push time "1500" returns here, while equal values go
                    // on to refresh.
                    if(cached != null && Long.valueOf(cached.timeStamp) > Long.valueOf(dchgTime)){
                        return;
                    }

                    // When t is 1, the module is refreshed even if nothing is cached. When t is 0,
                    // it is refreshed only if it is already cached. Any other t is ignored.
                    if(type == 1){
                        //模块改变，条件变化，需要刷新。
                        Map<String,String> param = cached != null ? cached.moduleParam : null;
                        update(moduleName,param);
                    }else if(type == 0 && cached != null){
                        update(moduleName,cached.moduleParam);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s, int i, String s1) {
                Log.e(TAG,"shark push command:" + s + " throws error code:" + i + "  errorMsg:" + s1);
            }
        });
    }

    private void updateAllInDaemonThread() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                _updateAll();
            }
        });
    }

    /**
     * Runs on the executor. It is skipped entirely when the report switch for "luban" is off, and
     * otherwise throttled by bootQueryInterval.
     */
    private void _updateAll() {
        if(!LogReportSwitcher.instance().isLogReport("luban",true)){
            return;
        }
        // A zero in memory means the persisted value has not been read yet. If nothing was
        // persisted, the value stays 0 and the interval check below passes.
        if (lastUpdateAllTime == 0L) {
            //内存中时间为0，去缓存中取值
            long updateTime = sp.getLong("lastUpdateAllTime",0);
            lastUpdateAllTime = updateTime;
        }

        // With bootQueryInterval 30 and a last refresh at t ms, the work runs only after t + 30000
        // ms, or at any time while the pull task is waiting for a retry.
        if (System.currentTimeMillis() - lastUpdateAllTime > bootQueryInterval * 1000 || pullDataTask.isWaitingForRetry()) {
            // The new time is stored before the work starts, so another call within the interval
            // returns early rather than queueing the same modules twice.
            lastUpdateAllTime = System.currentTimeMillis();
            sp.edit().putLong("lastUpdateAllTime",lastUpdateAllTime).apply();
            // This is the module's own config, looked up with null parameters. On a cache miss,
            // get queues an update for it and returns null, so this run proceeds with no boot
            // lists and default settings.
            JsonObject lubanConfig = get("luban", null);
            List<String> bootModuleNamesList = null;
            List<String> bootDelayModuleNamesList = null;
            if (lubanConfig != null) {
                Log.d("lubanconfig",lubanConfig.toString());
                Gson gson = new Gson();
                // A missing array yields null from getAsJsonArray, and Gson then returns a null
                // list, which the loops below treat as absent.
                bootModuleNamesList = gson.fromJson(lubanConfig.getAsJsonArray("bootModules"), new TypeToken<List<String>>() {
                }.getType());
                bootDelayModuleNamesList = gson.fromJson(lubanConfig.getAsJsonArray("bootDelayModules"), new TypeToken<List<String>>() {
                }.getType());

                // If the key is missing, the value becomes 1 and is then raised to the floor of 10
                // seconds. A configured 25 stays 25.
                bootDelaySeconds = lubanConfig.has("bootDelaySeconds") ? lubanConfig.get("bootDelaySeconds").getAsInt() : 1;
                bootDelaySeconds = bootDelaySeconds >= 10 ? bootDelaySeconds : 10;
                //默认时间为30s
                bootQueryInterval = lubanConfig.has("bootQueryInterval") ? lubanConfig.get("bootQueryInterval").getAsInt() : 30;
                // Same floor rule: a configured 15 becomes 30.
                bootQueryInterval = bootQueryInterval >= 30 ? bootQueryInterval : 30;

                if(lubanConfig.has("configRefreshInterval")){
                    // The config gives seconds, and the refresher takes milliseconds.
                    lubanRefresh.setDelay(lubanConfig.get("configRefreshInterval").getAsInt() * 1000);
                }

                if(lubanConfig.has("ackDelayMax") && lubanConfig.has("ackDelayTime")){
                    // The timer is updated only when both keys are present. ackDelayTime is passed
                    // unchanged, and ackDelayMax is converted from seconds to milliseconds.
                    ackTimer.updateTimer(
                            lubanConfig.get("ackDelayTime").getAsInt(),
                            lubanConfig.get("ackDelayMax").getAsInt() * 1000);

                }

                if(lubanConfig.has("lubanDelayTime")){
                    pullDataTask.updateDelayTime(lubanConfig.get("lubanDelayTime").getAsInt() * 1000);   //刷新时间单位为毫秒，配置给的秒,
                }

                if(lubanConfig.has("usetls")){
                    useTls = lubanConfig.get("usetls").getAsBoolean();
                }

            }

            // Boot modules are requested as fresh objects that copy only the version, timestamp,
            // parameters and utm from the cache, never the data.
            List<LubanModuleInfo> needUpdateList = new ArrayList<>();

            if (bootModuleNamesList != null) {

                for (String bootModuleName : bootModuleNamesList) {
                    if (TextUtils.isEmpty(bootModuleName)) {
                        continue;
                    }
                    LubanModuleInfo needUpdateModule = new LubanModuleInfo();
                    needUpdateModule.moduleName = bootModuleName;

                    LubanModuleInfo cached = lubanCache.get(bootModuleName);

                    if (cached != null) {
                        needUpdateModule.dataVersion = cached.dataVersion;
                        needUpdateModule.timeStamp = cached.timeStamp;
                        needUpdateModule.moduleParam = cached.moduleParam;
                        needUpdateModule.utm = cached.utm;
                    }

                    needUpdateList.add(needUpdateModule);
                }
            }

            //检查其他需要更新的module
            List<LubanModuleInfo> all = lubanCache.getAll();
            if (all.size() > 0) {
                for (LubanModuleInfo info : all) {
                    if (bootModuleNamesList != null && bootModuleNamesList.contains(info.moduleName)) {
                        continue;
                    }
                    info.data = null;

                    // Modules named in bootDelayModules wait in the map instead of going to the
                    // pull queue now.
                    if(bootDelayModuleNamesList != null && bootDelayModuleNamesList.contains(info.moduleName)){
                        bootDelayModulesMap.put(info.moduleName,info);
                    }else{
                        needUpdateList.add(info);
                    }
                }
            }

            if (needUpdateList.size() > 0) {
                pullDataTask.addAll(needUpdateList);
            }

            // One runnable pulls a snapshot of the deferred modules after bootDelaySeconds, for
            // example 10 → 10000 ms. Modules that update has already taken out are no longer in
            // the map.
            if(!bootDelayModulesMap.isEmpty()){
                bootDelayPullModuleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"bootDelayPullModuleRunnable start run.");
                        pullDataTask.addAll(new ArrayList<>(bootDelayModulesMap.values()));
                        bootDelayModulesMap.clear();
                        bootDelayPullModuleRunnable = null;
                    }
                };
                mainHandler.postDelayed(bootDelayPullModuleRunnable, bootDelaySeconds * 1000);
            }
        }
    }

    /**
     * Zeroing the time makes _updateAll reload the persisted value first. The pull task's
     * isWaitingForRetry field is also set before the refresh is queued on the executor.
     */
    void forceUpdateAll() {
        lastUpdateAllTime = 0L;
        pullDataTask.isWaitingForRetry = true;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                _updateAll();
            }
        });
    }

    //TODO: 优化需要在moduleParam做缓存，用于判断是用哪个模块查询
    void update(String moduleName, Map<String, String> moduleParam) {
        // Builds one request for a module. A deferred boot module with equal parameters is reused
        // and queued at once. A cached module with equal parameters carries its version, timestamp
        // and utm and goes through addDelay. Anything else goes through add as a bare request.
        boolean needDelay = false;
        LubanModuleInfo cached = null;
        LubanModuleInfo needUpdateModule;

        LubanModuleInfo delayInfo = bootDelayModulesMap.get(moduleName);
        if(delayInfo != null){
            // Taking the module out of the map also stops the delayed runnable from requesting it
            // a second time.
            if(LubanModuleInfo.mapIsEquals(moduleParam, delayInfo.moduleParam)){//如果condition不改变，优先使用缓存内容。
                cached = delayInfo;
                bootDelayModulesMap.remove(moduleName);
                // Once no deferred modules remain, the pending runnable has nothing left to do, so
                // it is cancelled.
                if(bootDelayModulesMap.isEmpty() && bootDelayPullModuleRunnable != null){
                    mainHandler.removeCallbacks(bootDelayPullModuleRunnable);
                }
            }
        }

        if (cached == null) {
            needUpdateModule = new LubanModuleInfo();
            needUpdateModule.moduleName = moduleName;
            cached = lubanCache.get(moduleName);
            if (cached != null && LubanModuleInfo.mapIsEquals(moduleParam, cached.moduleParam)) {
                needDelay = true;
                //如果condition不改变，优先使用缓存内容。
                needUpdateModule.dataVersion = cached.dataVersion;
                needUpdateModule.timeStamp = cached.timeStamp;
                needUpdateModule.utm = cached.utm;
            }
            // The caller's parameters are always sent, even when they differ from the cached ones,
            // so the response is tied to the new condition.
            needUpdateModule.moduleParam = moduleParam;
        } else {
            needUpdateModule = cached;
        }

        if (!needDelay) {
            pullDataTask.add(needUpdateModule);
        } else {
            pullDataTask.addDelay(needUpdateModule);
        }
    }

    /**
     * This overload always queues an update on a cache miss.
     */
    JsonObject get(String moduleName, Map<String, String> moduleParam) {
        return get(moduleName, moduleParam, true);
    }

    /**
     * 查询本地缓存，决定是否拉取数据
     */
    JsonObject get(String moduleName, Map<String, String> moduleParam, boolean needUpdate) {
        // A cache hit needs both the module name and equal parameters. On a hit, it asks the
        // refresher whether a periodic refresh is due and returns the stored data, which may
        // itself be null. On a miss, it returns null and, when needUpdate is set, queues an
        // update.
        LubanModuleInfo lubanModuleInfo = lubanCache.get(moduleName);
        if (lubanModuleInfo != null && LubanModuleInfo.mapIsEquals(lubanModuleInfo.moduleParam, moduleParam)) {//需要传入条件相同，才能返回对应的数据。
            lubanRefresh.tryRefresh(moduleName,moduleParam);
            return lubanModuleInfo.data;
        } else {
            if (needUpdate) {
                update(moduleName, moduleParam);
            }
        }
        return null;
    }

    List<LubanModuleInfo> getAll() {
        return lubanCache.getAll();
    }


    /**
     * Decrypts the response, parses it to a generic map and re-serialises its "m" entry. That
     * round trip is needed because Gson stores the entry as untyped maps and lists, not as
     * LubanModuleInfo.
     */
    private void processResult(byte[] resultData, byte[] requestTls) throws Exception {
        String jsonString = LubanXXX.decrypt(resultData, requestTls);
        Logan.w("luban Response data " + jsonString, 12);

        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(jsonString, new TypeToken<Map<String, Object>>() {
        }.getType());


        Type listType = new TypeToken<List<LubanModuleInfo>>() {
        }.getType();

        // Each element's d1 arrives as a JSON string. The deserializer replaces it with the parsed
        // object and sets md5 to the short MD5 of the string as received. A d1 that is not an
        // object throws, and the exception ends up in the callback's catch.
        Gson gson1 = new GsonBuilder().registerTypeAdapter(listType, new JsonDeserializer<List<LubanModuleInfo>>() {
            @Override
            public List<LubanModuleInfo> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonArray()) {
                    JsonArray jsonArray = json.getAsJsonArray();
                    JsonParser jsonParser = new JsonParser();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        if (jsonObject.has("d1")) {
                            String d1String = jsonObject.get("d1").getAsString();
                            jsonObject.add("d1", jsonParser.parse(d1String).getAsJsonObject());

                            jsonObject.addProperty("md5", LubanMD5Util.getShortMd5(d1String));
                        }
                    }
                }
                // A plain Gson instance is used here, so this adapter is not invoked again for the
                // same list.
                return new Gson().fromJson(json, typeOfT);
            }
        }).create();


        Log.d("luban_data", "Raw:  " + gson.toJson(map.get("m")));

        List<LubanModuleInfo> list = gson1.fromJson(gson.toJson(map.get("m")), listType);

        for (LubanModuleInfo module : list) {
            // Entries without a name or version are stripped and skipped, but they stay in the
            // list that goes to the acknowledgement timer.
            if(module.moduleName == null || module.dataVersion == null){
                module.data = null;
                module.patch = null;
                module.moduleParam = null;
                continue;
            }
            if (module.moduleName.equals("abtest") && TextUtils.isEmpty(module.utm)) {
                Logan.w("luban->receive abtest utm is null !!! body :: " + module.data, 12);
            }
            lubanRefresh.recount(module.moduleName);

            int optype = module.opType;

            Logan.w(module.moduleName + " optype:  " + optype + "  param: " +gson.toJson(module),12);

            //删除本地
            if(optype == 0){
                // optype 0 carries no data. The local copy is kept only when its stored md5 equals
                // the short MD5 of its current data and its version matches. Otherwise, or when
                // there is no usable copy, it is removed and fetched again.
                boolean needUpdate = false;
                LubanModuleInfo cached = lubanCache.get(module.moduleName);
                if(cached != null && cached.md5 != null && cached.data != null){
                    String jsonLocal = cached.data.toString();
                    String localMd5 = LubanMD5Util.getShortMd5(jsonLocal);
                    if(!cached.md5.equals(localMd5) || !module.dataVersion.equals(cached.dataVersion)){
                        needUpdate = true;
                    }
                }else{
                    needUpdate = true;
                }

                if(needUpdate){
                    lubanCache.remove(module.moduleName);
                    update(module.moduleName, module.moduleParam);
                }

            } else if (optype == 1) {
                // optype 1 carries full data. A null payload is flagged with error -1 and nothing
                // is stored.
                if (module.data != null) {
                    updateLocal(module);
                } else {//直接删除错误,data为null
                    module.error = -1;
                }
            }else if (optype == 2) {
                // optype 2 removes the module from the cache.
                lubanCache.remove(module.moduleName);
            } else if (optype == 5) {
                // optype 5 is an incremental update against the cached data. With no cached data
                // or md5, it falls back to a full pull with the module's parameters.
                boolean needPullWhole = false;
                LubanModuleInfo cached = lubanCache.get(module.moduleName);
                if(cached != null && cached.data != null && cached.md5 != null){
                    // An empty patch means only the version moved. This is accepted when the
                    // server's oldMd5 equals the cached md5, and otherwise flagged -2.
                    if(TextUtils.isEmpty(module.patch)) { //patch data为null oldmd5相等更新，oldmd5不等报错
                        if (cached.md5.equals(module.oldMd5)) {
                            cached.oldVersion = cached.dataVersion;
                            cached.dataVersion = module.dataVersion;
                            updateLocal(cached);
                        } else {
                            module.error = -2;
                        }
                    }else{//patch不为null，按照patch更新
                        module.oldVersion = cached.dataVersion;
                        try {
                            // The patch is applied to the cached data's text, the result is
                            // parsed, and its short MD5 must equal the md5 the server sent. The
                            // error codes are -5 for a mismatch, -3 for an empty patch list and -4
                            // for any failure thrown while parsing or applying.
                            List<LubanPatch.Patch> patches = patch.patch_fromText(module.patch);
                            if (patches.size() > 0) {
                                // The first element of the result array is the patched text.
                                Object[] objects = patch.patch_apply((LinkedList<LubanPatch.Patch>) patches, cached.data.toString());
                                module.data = new JsonParser().parse((String) objects[0]).getAsJsonObject();

                                String md5 = LubanMD5Util.getShortMd5(module.data.toString());
                                if (md5.equals(module.md5)) {
                                    module.md5 = md5;
                                    updateLocal(module);
                                } else {//更新之后进行md5校验，不等报错。
                                    module.error = -5;
                                }
                            } else {
                                module.error = -3;
                            }
                        } catch (Throwable e) {
                            module.error = -4;
                        }
                    }
                }else{
                    //做边界逻辑
                    needPullWhole = true;
                }


                if(needPullWhole){
                    update(module.moduleName, module.moduleParam);
                }

            }
            // These fields are cleared on every module, so the acknowledgement carries only
            // metadata and error codes.
            module.data = null;
            module.patch = null;
            module.moduleParam = null;
        }

        // The timer is started only if idle, then the whole list, error entries included, is added
        // as waiting.
        if(!ackTimer.isRunning()) ackTimer.start(false);  //启动定时器  非立刻开启
        ackTimer.addWaitings(list,true);
    }


    /**
     * Stores the module, then notifies the listener when there was no cached data, the data
     * differs, or the parameters differ. A change in version alone does not trigger a callback.
     */
    private void updateLocal(LubanModuleInfo module) {
        if (module.data != null) {
            boolean changed = false;
            LubanModuleInfo cached = lubanCache.get(module.moduleName);
            lubanCache.put(module.moduleName, module);//只缓存完整数据。
            if ((cached == null || cached.data == null || !cached.data.equals(module.data)) || !LubanModuleInfo.mapIsEquals(module.moduleParam, cached.moduleParam)) {
                //数据改变，发出回调通知。数据改变包括版本，不仅仅指内容
                changed = true;
            }

            // A JSON-null payload is stored but never passed to the listener.
            if (!module.data.isJsonNull() && changed) { //数据为上层数据为null时，不允许回调，避免npe导致上层程序崩溃。
                final String name = module.moduleName;
                final JsonObject data = module.data;
                if (listener != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChange(name, data);
                        }
                    });
                }
            }
        }
    }

    /**
     * Callers already on the main thread run the runnable at once, so the listener is never
     * invoked twice for one change.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    void setListener(LubanChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Posts acknowledgements for processed modules. The JSON body holds the app id, app version, a
     * fixed SDK version, "1", the union id and the module list.
     */
    private void uploadLog(List<LubanModuleInfo> lubanModuleInfoList) {
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("a", String.valueOf(LubanService.appId));
        param.put("a1", LubanService.appVersion);
        param.put("s", "2.2.10");
        param.put("p", "1");
        param.put("u", LubanService.unionidCallback.unionid());
        param.put("m",lubanModuleInfoList);

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            for(LubanModuleInfo info : lubanModuleInfoList){
                if (info.moduleName.equals("abtest") && TextUtils.isEmpty(info.utm)) {
                    Logan.w("luban->ack abtest utm is null !!! body :: " + info.data, 12);
                }
            }
            connection = (HttpURLConnection) LubanService.urlFactory.createUrl(host() + "/luban/ackluban.bin").openConnection();
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type" , "application/json" );
            String jsonPostBody = new Gson().toJson(param);

            byte[] tlsData = null;
            // When TLS is enabled and encryption yields bytes, those bytes are sent. When it
            // yields null, the plain JSON body is sent instead.
            if(useTls){
                tlsData = EncryptedHelper.getLubanTls().a(jsonPostBody.getBytes(),connection);
            }


            outputStream = connection.getOutputStream();

            if(BETA){
                Log.d(TAG,"postbody for ack models : " + jsonPostBody);
            }
            Logan.w("postbody for ack models : " + jsonPostBody, 12);

            if(useTls && tlsData != null){
                outputStream.write(tlsData);
            }else {
                outputStream.write(jsonPostBody.getBytes());
            }


            // The request body is closed before reading the response code, so the request is
            // complete when the response is read.
            outputStream.close();

            int code = connection.getResponseCode();
            if(code == 200){
                Logan.w("luban-> ack finish.",12);
            }else{
                Logan.w("luban-> ack failed. code=" + code, 12);
            }
            // For error status codes, HttpURLConnection throws from getInputStream, which ends in
            // the IOException branch after the failure code has been logged.
            inputStream = connection.getInputStream();
            byte[] buffer = d.a().a(1024);
            int n;
            if (inputStream != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                while ((n = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, n);
                }
                byte[] bodyBytes = byteArrayOutputStream.toByteArray();
                byte[] tlsResult = bodyBytes;
                // The response is decrypted only with TLS on, a 200 status and a non-empty
                // tls-meta header. Otherwise the raw bytes are logged.
                if(useTls && code == 200){
                    String tlsMeta = connection.getHeaderField("tls-meta");
                    if(!TextUtils.isEmpty(tlsMeta)){
                        tlsResult = EncryptedHelper.getLubanTls().a(bodyBytes,tlsMeta);
                    }
                }

                Logan.w("luban-> ack result " + new String(tlsResult), 12);
            }

        } catch (IOException e) {
            Logan.w("luban-> ack failed. err:" + e, 12);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String host(){
        return BETA ? BETA_HOST : HOST;
    }

    /**
     * Only a move to the foreground triggers a refresh, and _updateAll still applies its interval
     * throttle.
     */
    void setBackgroundMode(boolean isBackground) {
        if(!isBackground){
            Log.d(TAG,"app run in foreground,start update all module.");
            updateAllInDaemonThread();
        }
    }
}
