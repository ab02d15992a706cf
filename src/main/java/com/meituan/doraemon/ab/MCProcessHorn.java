/*
 * Decides between single-process and multi-process mode from two cached keys. `force_mulprocess`
 * is written by `forceProcessMode`. `mulprocess` is written by the `doraemon_mulprocess` horn
 * callback when an entry's name matches the app name. `getProcessStrategy` reads the keys once and
 * caches the result in `processState`, so later writes to either key do not change what this
 * instance reports. `isMulProcess` is true only when that value equals `PROCESS_MUL`.
 */
package com.meituan.doraemon.ab;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.storage.cache.MCCacheManager;

import java.util.List;

public class MCProcessHorn {

    private static final String TAG = "MCProcessHorn";
    public static final String FORCE_MULPROCESS = "force_mulprocess";
    private static final String MULPROCESS = "mulprocess";

    private MCCacheManager cacheManager;

    private static volatile MCProcessHorn instance;
    //默认单进程
    private static final int DEFAULT_PROCESS_STATE = 1;
    // 缓存的进程策略，-1 表示尚未读取
    private int processState = -1;

    static {
        b.a("755abd5033d9d83b1fa2a4a9c5d9a6d2");
    }

    /**
     * Double-checked singleton. All readers of `processState` through `getInstance` share this one
     * cache.
     */
    public static MCProcessHorn getInstance() {
        if (instance == null) {
            synchronized (MCProcessHorn.class) {
                if (instance == null) {
                    instance = new MCProcessHorn();
                }
            }
        }
        return instance;
    }

    /**
     * Every read and write in this class goes to the default cache instance, the same store
     * `MCEnviroment` uses.
     */
    public MCProcessHorn() {
        cacheManager = MCCacheManager.getDefaultInstance();
    }

    /**
     * The keys are read only while `processState` is -1, and the result is kept afterwards.
     * Example: if `force_mulprocess` is unset (-1) and `mulprocess` is 2, the result is 2; if
     * `force_mulprocess` is 1, the result is 1 whatever `mulprocess` holds.
     */
    private int getProcessStrategy() {
        if (processState == -1) {
            try {
                //强制分进程的标记优先
                int forceMulProcess = cacheManager.getStorage(FORCE_MULPROCESS, -1);
                if (forceMulProcess != -1) {
                    processState = forceMulProcess;
                } else {
                    int mulprocess = cacheManager.getStorage(MULPROCESS, DEFAULT_PROCESS_STATE);
                    processState = mulprocess;
                }
            } catch (Exception e) {
                // 存储值类型不符时可能抛出ClassCastException
                MCMetricsData.obtain().addValue("MCProcessHorn", 1).addTag("errorInfo", "mulproccess abtest ClassCastException").send();
                //发生异常，进行单进程处理
                processState = DEFAULT_PROCESS_STATE;
            }
        }
        return processState;
    }

    public boolean isMulProcess() {
        int strategy = getProcessStrategy();
        // Only 2 counts as multi process. A forced 1, or any other stored value such as 0 or 3,
        // returns false.
        if (strategy == MCEnviroment.PROCESS_MUL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The callback writes only to the cache and never touches `processState`, so a new value is
     * seen only by an instance that has not yet read its strategy.
     */
    public void register() {
        MCHorn.register("doraemon_mulprocess", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {

                MCLog.i("doraemon_mulprocess horn:enable=" + enable + ";result=" + result);
                // Results are ignored until `MCEnviroment` has an app name, because entries are
                // matched by that name.
                if (TextUtils.isEmpty(MCEnviroment.getAppName())) {
                    return;
                }

                if (enable && !TextUtils.isEmpty(result)) {
                    try {
                        ConfigInfo configInfo = new Gson().fromJson(result, ConfigInfo.class);
                        if (configInfo != null && configInfo.datas != null && !configInfo.datas.isEmpty()) {
                            // The loop does not stop at the first match, so with duplicate entries
                            // for the app name the last one wins. Example:
                            // [{name:A,mulprocess:true},{name:A,mulprocess:false}] stores 1.
                            for (ConfigItem item : configInfo.datas) {
                                if (TextUtils.equals(item.name, MCEnviroment.getAppName())) {
                                    cacheManager.removeStorage(MULPROCESS);
                                    if (item.mulprocess) {
                                        cacheManager.setStorage(MULPROCESS, MCEnviroment.PROCESS_MUL);
                                    } else {
                                        cacheManager.setStorage(MULPROCESS, MCEnviroment.PROCESS_SINGLE);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        MCMetricsData.obtain().addValue("MCProcessHorn", 1).addTag("errorInfo", "mulproccess abtest json error").send();
                    }
                }
            }
        });
    }

    /**
     * Stores any int. Writing -1 acts as clearing the override, because -1 is the sentinel
     * `getProcessStrategy` treats as unset.
     */
    public void forceProcessMode(int processMode) {
        cacheManager.removeStorage(FORCE_MULPROCESS);
        cacheManager.setStorage(FORCE_MULPROCESS, processMode);
    }

    @Keep
    public class ConfigInfo {
        /**
         * Gson maps results shaped like {"datas":[{"name":"...","mulprocess":true}]} into this
         * list.
         */
        public List<ConfigItem> datas;
    }

    @Keep
    public class ConfigItem {
        public String name;
        /**
         * A missing "mulprocess" field parses as false, so that entry stores single process.
         */
        public boolean mulprocess;
    }
}
