/*
 * Keeps an in-memory map from IMSI to a free verdict and saves it as one "imsi=value" line per
 * entry in a cache file. checkFree answers from the map when it can. Cards that isCUCard rejects
 * are marked not free without a network call. Any other IMSI is sent to the helper's
 * CellularFreeQuery with the local IP, under a one-second timeout. putImsi only marks the map as
 * changed; nothing reaches disk until store() runs, and reStore replaces the map with the file's
 * contents.
 */
package com.dianping.videoview.utils.cellularfree;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.dianping.videoview.base.IMVideoEnvironment;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageType;
import com.meituan.android.paladin.PaladinResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CellularFreeStore implements ICellularFreeStore {

    static {
        PaladinResources.register("45311757e017550265004275599af07d");
    }

    private static final String CIPS_CHANNEL = "CellularFree";

    private static final String CACHE_KEY = "CellularFree";

    /**
     * Set by putImsi when an entry is added or changes; store() writes only when it is set and
     * clears it before writing.
     */
    boolean mapChanged = false;
    private Map<String, Boolean> freeMap = new HashMap<>();
    private File cacheFile = CIPStorageCenter.getFile(IMVideoEnvironment.getInstance()
                    .applicationContext,
            IMVideoEnvironment.getInstance().applicationContext.getPackageName() + "_CellularFree", CIPS_CHANNEL, StorageType.DEFAULT);

    @Override
    public void putImsi(String imsi, boolean isFree) {
        // Putting the same value again leaves the flag alone, so repeated identical results cause
        // no disk write.
        if (!freeMap.containsKey(imsi) || freeMap.get(imsi) != isFree) {
            freeMap.put(imsi, isFree);
            mapChanged = true;
        }
    }

    @Override
    public void store() {
        if (mapChanged) {
            mapChanged = false;
            try {
                // The file is deleted and recreated on each save; with an empty map it stays
                // empty, which reStore reads back as an empty map.
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                if (!cacheFile.getParentFile().exists()) {
                    cacheFile.getParentFile().mkdirs();
                }
                if (cacheFile.createNewFile()) {
                    if (freeMap != null && freeMap.size() != 0)
                        mapToFile(freeMap, cacheFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reStore() {
        // Without a cache file the current map is kept; otherwise it is replaced as a whole.
        if (cacheFile.exists()) {
            freeMap = fileToMap(cacheFile);
        }
    }

    @Override
    public void clearCache() {
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    @Override
    public void checkFree(final String imsi, @NonNull final CheckFreeCallBack checkFreeCallBack) {
        // The value "invalid" is answered false at once and never cached.
        if (imsi.equals("invalid")) {
            checkFreeCallBack.onCheckCallback(false);
        } else if (freeMap.containsKey(imsi)) {
            checkFreeCallBack.onCheckCallback(freeMap.get(imsi));
        } else {
            // Rejected cards are cached as not free, so later checks for that IMSI are answered
            // from the map.
            if (!SimNumberHelper.isCUCard(imsi)) {
                putImsi(imsi, false);
                checkFreeCallBack.onCheckCallback(false);
            } else if (CellularFreeHelper.getInstance().getQuery() != null) {
                // The watcher reports false if no answer comes within TIME_OUT_TIME; as a Handler
                // built with no Looper argument it needs a calling thread that has a Looper.
                final TimeOutWatcher watcher = new TimeOutWatcher(checkFreeCallBack);
                watcher.startWatch();
                CellularFreeHelper.getInstance().getQuery().doQuery(SimNumberHelper.getLocalIp(), new CellularFreeQuery.QueryCallback() {
                    @Override
                    public void queryFinish(int flag) {
                        //check if timeout
                        if (watcher.isWatching) {
                            // Delivered only while the watcher is running; after a timeout the
                            // caller has already received false and does not get this result.
                            checkFreeCallBack.onCheckCallback(isFree(flag));
                        }
                        //stop time out watcher
                        watcher.stopWatch();
                        // 免流查询结果的错误在存储的imsi中剔除，不存入缓存
                        if (!shouldDropResult(flag)) {
                            // Even a late answer is cached, so the next check for this IMSI
                            // returns immediately. Example: 0x1000 masks to 0x1000, above 0x0111,
                            // and is dropped.
                            putImsi(imsi, isFree(flag));
                        }
                    }
                });
            } else {
                checkFreeCallBack.onCheckCallback(false);
            }
        }
    }

    /**
     * Overwrites the file with one "key=value" line per entry; the writer is closed even if the
     * write fails.
     */
    private File mapToFile(Map<String, Boolean> data, File f) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        FileWriter fileWriter = new FileWriter(f, false);//每次重写
        for (Map.Entry<String, Boolean> entry : data.entrySet()) {
            stringBuffer.append(entry.getKey() + "=" + entry.getValue());
            stringBuffer.append("\n");
        }
        try {
            fileWriter.write(stringBuffer.toString());
        } finally {
            fileWriter.close();
        }
        return f;
    }

    /**
     * Reads the format mapToFile writes, splitting each line at "="; Boolean.valueOf gives false
     * for any text other than "true", ignoring case.
     */
    private Map<String, Boolean> fileToMap(File f) { //本地文件转map
        Map<String, Boolean> map = new HashMap<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            String tempLine = "";
            while ((tempLine = reader.readLine()) != null) {
                String[] strs = tempLine.split("=");
                map.put(strs[0], Boolean.valueOf(strs[1]));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return map;
    }

    /**
     * Example: 0x0101 masks to 0x0101, equals FLAG_SUCCESS_FREE, and is free; 0x0110 is kept but
     * not free.
     */
    private boolean isFree(int flag) {
        //check if local check is success or not
        if (!shouldDropResult(flag)) {
            //check if cellular check is success or not
            return (flag & CellularFreeQuery.FLAG_MASK) == CellularFreeQuery.FLAG_SUCCESS_FREE;
        } else {
            return false;
        }
    }

    /**
     * A masked flag above FLAG_SUCCESS, such as FLAG_NOT_SUCCESS, marks a result that is neither
     * returned as free nor cached.
     */
    private boolean shouldDropResult(int flag) {
        return (flag & CellularFreeQuery.FLAG_MASK) > CellularFreeQuery.FLAG_SUCCESS;
    }

    /**
     * check free 的超时检测器
     */
    private class TimeOutWatcher extends Handler {

        /**
         * 获取默认数据流量卡超过此时间未获得结果标记为超时
         */
        static final int TIME_OUT_TIME = 1000;

        /**
         * 流量卡获取超时， 会有回调false
         */
        static final int TIME_OUT_MSG = 0x01;

        /**
         * 标记检测器是否正在工作
         */
        private boolean isWatching;

        /**
         * 用户回调
         */
        private WeakReference<CheckFreeCallBack> checkFreeCallBack;

        public TimeOutWatcher(CheckFreeCallBack cb) {
            // Held weakly, so a pending timeout does not keep the caller's callback alive.
            checkFreeCallBack = new WeakReference<CheckFreeCallBack>(cb);
        }

        /**
         * 开始检测
         */
        public void startWatch() {
            // Any earlier timeout message is cancelled first; if the callback has already been
            // collected, no timer is started.
            stopWatch();
            // start time out watcher
            if (checkFreeCallBack.get() != null) {
                isWatching = true;
                sendEmptyMessageDelayed(TIME_OUT_MSG, TIME_OUT_TIME);
            }
        }

        /**
         * 停止检测
         */
        public void stopWatch() {
            isWatching = false;
            removeCallbacksAndMessages(null);
        }

        /**
         * stopWatch clears isWatching before the callback runs, so a query result arriving later
         * is not delivered a second time.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //超时处理
            stopWatch();
            if (checkFreeCallBack.get() != null) {
                checkFreeCallBack.get().onCheckCallback(false);
            }
        }
    }
}
