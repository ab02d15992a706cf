/*
 * Runs a worker loop that gathers module update requests from a queue into a per-name batch. It
 * then sends the whole batch as one encrypted POST and hands the encrypted response, with its AES
 * key, to a callback. Other threads call updateModule, updateModules or delayUpdateModule.
 * Immediate updates go straight to pendingModules and wake the worker through this object's
 * monitor. Delayed ones wait in delayedModules until the BatchBuffer flushes them or the next
 * immediate update carries them along. On a failure, the batch's modules get an empty dataVersion
 * and go back through the delayed path. cachedModules holds only the batch being built and is
 * cleared after each request.
 */
package com.dianping.luban;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.dianping.luban.utils.BatchBuffer;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

class LubanSyncTask implements Runnable {
    static {
        com.meituan.android.paladin.b.a("aad9c19bcab6c2e677d3bf85145d236c");
    }
    /**
     * Receives the raw response bytes together with the AES key the request body was encrypted
     * with.
     */
    interface DataCallback {
        public void onData(byte[] data, byte[] key);
    }
    private final DataCallback callback;
    @Override
    public void run() {
        while (true) {
            if (backoffSeconds > 0) {
                synchronized (this) {
                    try {
                        waiting = true;
                        // Timed wait; notifyWaiters can end it early, and the waiting flag lets
                        // isWaiting report this state to other threads.
                        this.wait(backoffSeconds*1000);
                        waiting = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            while (true) {
                // Drains the queue into cachedModules first; a request is built only once the
                // queue is empty, so everything queued meanwhile goes in one batch.
                LubanModuleInfo m = pendingModules.poll();
                if (m == null) {
                    Collection<LubanModuleInfo> values = cachedModules.values();
                    if (!values.isEmpty()) {
                        // Query parameters: app id, URL-encoded app version, fixed s, p and t
                        // values, URL-encoded unionid, and later k with the client's public key.
                        StringBuilder s = new StringBuilder(getBaseUrl() + "/luban/luban.bin?");
                        try{
                            Log.d("luban-->","start pull data, modules size:"+values.size());
                            s.append("a=").append(LubanService.appId)
                                    .append("&a1=").append(URLEncoder.encode(LubanService.appVersion))
                                    .append("&s=").append("2")
                                    .append("&u=").append(URLEncoder.encode(LubanService.unionidCallback.unionid()))
                                    .append("&p=").append(1)
                                    .append("&t=").append(0);
                            Logan.w("luban request url " + s.toString(), 12);

                            Gson gson = new Gson();
                            Map<String, Object> map = new HashMap<>();
                            map.put("m", values);

                            // The key and the public key appended as k come from the same
                            // derivation, so the server can derive this key from k.
                            byte[] key = EcdhAesCipher.getAesKey();

                            if (LubanManager.debugMode) {
                                Log.d("luban-->", "request:  "+gson.toJson(map));
                            }

                            s.append("&k=").append(EcdhAesCipher.getEncodedPublicKey());

                            Log.d("luban-->","start pull data, url "+s.toString());

                            // The body is {"m": [...]} holding every module in the batch; encrypt
                            // gzips and AES-encrypts it.
                            String body = gson.toJson(map);

                            Logan.w("luban request body: " + body, 12);
                            byte[] postData = EcdhAesCipher.encrypt(body, key);
                            HttpURLConnection connection = null;
                            try {
                                connection = (HttpURLConnection) LubanService.urlFactory.createUrl(s.toString()).openConnection();
                                connection.setRequestMethod("POST");
                                connection.setDoOutput(true);
                                connection.setRequestProperty("Content-Type", "application/octet-stream");
                                OutputStream requestOs = connection.getOutputStream();

                                requestOs.write(postData);

                                requestOs.close();
                                int responseCode = connection.getResponseCode();

                                if (LubanManager.debugMode)
                                    Log.d("luban_data","resp code"+responseCode);

                                Logan.w("luban response code " + responseCode, 12);

                                if (responseCode == 200) {
                                    InputStream inputStream = null;
                                    try {
                                        inputStream = connection.getInputStream();
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        byte[] buffer = new byte[4096];
                                        int len;
                                        while ((len = inputStream.read(buffer)) != -1) {
                                            bos.write(buffer, 0, len);
                                        }
                                        // The response stays encrypted here; the callback gets the
                                        // same key to decrypt it.
                                        callback.onData(bos.toByteArray(), key);
                                        LubanService.notifyX();
                                    } finally {
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                    }
                                } else {
                                    // Any status other than 200 becomes an IOException, so it
                                    // takes the same retry path as a network error.
                                    throw new IOException("luban response code " + responseCode);
                                }
                                resetBackoff();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logan.w("luban pull data failed ->error: " + e, 12);
                                for (LubanModuleInfo lubanModuleInfo : values) {
                                    // Emptying dataVersion makes delayUpdateModule's version check
                                    // pass, so every module of the failed batch is queued for a
                                    // delayed retry.
                                    lubanModuleInfo.dataVersion = "";
                                    delayUpdateModule(lubanModuleInfo);
                                }
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Logan.w("luban sdk encrypt data ->error: " + e, 12);
                            //失败时清空版本，延迟重新更新这些模块
                            for (LubanModuleInfo lubanModuleInfo : values) {
                                lubanModuleInfo.dataVersion = "";
                                delayUpdateModule(lubanModuleInfo);
                            }
                        }
                        // Cleared only after the retry loops, since delayUpdateModule compares
                        // against the entries still in cachedModules.
                        cachedModules.clear();
                        break;
                    }
                    // no idle request queue, just wait
                    synchronized(this) {
                        try {
                            // The empty check runs while holding the monitor, and notifyWaiters
                            // notifies under it after the queue is filled, so a wake-up cannot be
                            // lost between check and wait.
                            if (pendingModules.isEmpty()) this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                } else {
                    LubanModuleInfo lubanModuleInfo = cachedModules.get(m.moduleName);
                    // Skips a queued request when the batch already has this module with an equal
                    // or newer time and the same parameters.
                    if (lubanModuleInfo != null &&
                            lubanModuleInfo.time >= m.time &&
                            LubanModuleInfo.mapIsEquals(lubanModuleInfo.moduleParam,m.moduleParam)) {
                        continue;
                    }
                    //清空缓存
                    m.data = null;
                    // Clearing data above means, with Gson's default of leaving out null fields,
                    // that no earlier payload is sent back in the body; the map is keyed by name,
                    // so a newer request replaces the older one in the batch.
                    cachedModules.put(m.moduleName, m);
                }
            }
        }
    }

    AtomicBoolean running = new AtomicBoolean();
    private BlockingQueue<LubanModuleInfo> pendingModules = new LinkedBlockingQueue<>();
    /**
     * Written only under lock; holds at most one delayed request per module name.
     */
    private HashMap<String, LubanModuleInfo> delayedModules = new HashMap<>();
    private ReentrantLock lock = new ReentrantLock();
    private Map<String, LubanModuleInfo> cachedModules = new ConcurrentHashMap<>();
    private int failureCount = 0;
    private int backoffSeconds = 0;
    private BatchBuffer<LubanModuleInfo> delayedUpdater;

    LubanSyncTask(DataCallback callback) {
        this.callback = callback;
        // The buffer's flush moves delayed modules into the queue and wakes the worker.
        delayedUpdater = new BatchBuffer<LubanModuleInfo>(30*1000, false) {

            @Override
            public void onTick(long batchIndex) {
            }

            @Override
            public void onFlush(List<LubanModuleInfo> fileList) {
                flushDelayed(true);
            }
        };
    }
    public void scheduleDelay(long delay) {
        delayedUpdater.setConfig(delay, Integer.MAX_VALUE);
    }

    private void notifyWaiters() {
        resetBackoff();
        synchronized (this) {
            this.notifyAll();
        }
    }

    public volatile boolean waiting = false;
    boolean isWaiting() {
        return waiting;
    }

    private void resetBackoff() {
        this.backoffSeconds = 0;
        this.failureCount = 0;
    }

    /**
     * Queues the module unless the batch already holds it with the same non-empty version and
     * parameters. Either way, any delayed request for it is dropped, other delayed modules join
     * the queue and the worker is woken.
     */
    void updateModule(LubanModuleInfo moduleInfo) {
        if (moduleInfo == null) {
            return;
        }
        Log.d("luban-->", "luban update ---> " + moduleInfo.moduleName);
        LubanModuleInfo cached = this.cachedModules.get(moduleInfo.moduleName);
        if (cached == null ||
                TextUtils.isEmpty(moduleInfo.dataVersion) ||
                !moduleInfo.dataVersion.equals(cached.dataVersion)
                || !LubanModuleInfo.mapIsEquals(cached.moduleParam, moduleInfo.moduleParam)) {
            this.pendingModules.add(moduleInfo);
        } else {
            // already updated, skip
        }
        lock.lock();
        this.delayedModules.remove(moduleInfo.moduleName);
        lock.unlock();
        flushDelayed(false);
        notifyWaiters();
    }

    /**
     * Uses the same check as updateModule, but stores the request under its name for later,
     * replacing an earlier delayed one, and starts the buffer's timer if it is not already
     * scheduled.
     */
    void delayUpdateModule(LubanModuleInfo moduleInfo) {
        if (moduleInfo == null) {
            return;
        }
        Log.d("luban-->", "luban delay update ---> " + moduleInfo.moduleName);
        LubanModuleInfo cached = this.cachedModules.get(moduleInfo.moduleName);
        if (cached == null ||
                TextUtils.isEmpty(moduleInfo.dataVersion) ||
                !moduleInfo.dataVersion.equals(cached.dataVersion)
                || !LubanModuleInfo.mapIsEquals(cached.moduleParam, moduleInfo.moduleParam)) {
            lock.lock();
            this.delayedModules.put(moduleInfo.moduleName, moduleInfo);
            lock.unlock();
        } else {
            // already updated, skip
        }
        if (!this.delayedUpdater.isScheduled()) {
            this.delayedUpdater.schedule(false);
        }
    }

    /**
     * Moves each delayed module to the queue unless the batch has it with equal parameters,
     * empties delayedModules and restarts the buffer; only a buffer flush wakes the worker here,
     * since the other callers wake it themselves.
     */
    private void flushDelayed(boolean reqeust) {
        if (this.delayedModules.isEmpty()) {
            return;
        }
        lock.lock();
        for (String moduleName : delayedModules.keySet()) {
            LubanModuleInfo cached = this.cachedModules.get(moduleName);
            LubanModuleInfo delayed = this.delayedModules.get(moduleName);
            if (cached == null
                    || !LubanModuleInfo.mapIsEquals(cached.moduleParam, delayed.moduleParam)) {
                this.pendingModules.add(delayed);
            } else {
                // already updated, skip
            }
        }
        this.delayedModules.clear();
        lock.unlock();

        this.delayedUpdater.cancel();
        this.delayedUpdater.schedule(true);
        if (reqeust) {
            notifyWaiters();
        }
    }

    /**
     * Entries with a null name are skipped, and entries already in the batch with equal parameters
     * are skipped whatever their version.
     */
    void updateModules(List<LubanModuleInfo> modules) {
        if (modules == null) {
            return;
        }
        for (LubanModuleInfo moduleInfo : modules) {
            if (moduleInfo.moduleName != null) {
                LubanModuleInfo cached = this.cachedModules.get(moduleInfo.moduleName);
                if (cached != null && LubanModuleInfo.mapIsEquals(cached.moduleParam, moduleInfo.moduleParam)) {
                    continue;
                }
                this.pendingModules.add(moduleInfo);
            }
        }
        flushDelayed(false);
        notifyWaiters();
    }

    /**
     * Debug mode sends requests to a test host instead of the production host.
     */
    private String getBaseUrl() {
        return  (LubanManager.debugMode ?
                "https://mapi-test.example" :
                "https://mapi.example");
    }
}
