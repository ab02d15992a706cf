/*
 * Decides whether the app runs in multi-process mode. The Horn key doraemon_mulprocess delivers
 * JSON whose entries are matched by app name. It stores 2 (multi) or 1 under the mulprocess key.
 * getProcessStrategy prefers a forced value, then that stored value, then 1. It memoises the
 * result in processState, so later writes are not seen by this instance once read. A mini-app
 * process always counts as multi-process.
 */
package com.meituan.doraemon.sdk.ab;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.process.MCProcessManager;

import java.util.List;

public class MCProcessHorn {
    private static final String TAG = "MCProcessHorn";

    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile MCProcessHorn instance = null;
    public static MCProcessHorn getInstance() {
        if(instance == null) {
            synchronized (MCProcessHorn.class) {
                if(instance == null) {
                    instance = new MCProcessHorn();
                }
            }
        }
        return instance;
    }

    static {
        b.a("97a2a0cad22e29657f2c8c4dbcbe999d");
    }

    /**
     * A stored value other than -1 under this key overrides the Horn-derived value.
     */
    public static final String FORCE_MULPROCESS = "force_mulprocess";
    private static final String MULPROCESS = "mulprocess";

    /**
     * 1 means single-process; isMulProcess treats only 2 as multi-process.
     */
    private static final int DEFAULT_PROCESS_STATE = 1;

    private MCCacheManager mCacheManager;
    private MCProcessHorn() {
        this.mCacheManager = MCCacheManager.getDefaultInstance();
    }

    /**
     * -1 marks that storage has not been read yet.
     */
    private int processState = -1;
    /**
     * Trace: a forced value of 2 gives 2, so isMulProcess is true. With no forced value and a
     * stored 1 it gives 1. With nothing stored it gives the default 1.
     */
    private int getProcessStrategy() {
        if(processState == -1) {
            try {
                int proccessState_force = mCacheManager.getStorage(FORCE_MULPROCESS, -1);
                if (proccessState_force != -1) {
                    processState = proccessState_force;
                } else {
                    processState = mCacheManager.getStorage(MULPROCESS, DEFAULT_PROCESS_STATE);
                }
            }catch(Exception e){
                //castException protect

                MCMetricsData.obtain().addValue(TAG, 1)
                        .addTag("errorInfo", "mulproccess abtest ClassCastException")
                        .send();
                // The fallback is memoised too, so a failed read is neither retried nor reported
                // again.
                processState = DEFAULT_PROCESS_STATE;
            }
        }
        return processState;
    }

    public boolean isMulProcess() {

        //小程序进程始终视为多进程
        if (MCProcessManager.isMiniAppProcess(MCEnviroment.getAppContext())) {
            return true;
        }

        return getProcessStrategy() == 2;
    }

    public void register() {
        MCHorn.register("doraemon_mulprocess", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String s) {
                MCLog.i("doraemon_mulprocess horn:enable=" + enable + ";result=" + s);
                // The app name is the match key, so without one the update is ignored.
                if (TextUtils.isEmpty(MCEnviroment.getAppName())) {
                    return;
                }
                if (!enable || TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    ConfigInfo configInfo = gson.fromJson(s, ConfigInfo.class);
                    if (configInfo == null || configInfo.datas == null || configInfo.datas.isEmpty()) {
                        return;
                    }
                    // Entries that do not match leave the stored value alone. If several entries
                    // match, the last one wins.
                    for (ConfigItem item : configInfo.datas) {
                        if (TextUtils.equals(item.name, MCEnviroment.getAppName())) {
                            if (item.mulprocess) {
                                // Only storage is updated here, so a processState already read by
                                // this instance stays unchanged.
                                mCacheManager.setStorage(MULPROCESS, 2);
                            } else {
                                mCacheManager.setStorage(MULPROCESS, 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON is reported as a metric and the stored mode is left as it was.
                    MCMetricsData.obtain().addValue(TAG, 1)
                            .addTag("errorInfo", "mulproccess abtest json error")
                            .send();
                }
            }
        });
    }

    /**
     * Storing -1 removes the override, because getProcessStrategy treats -1 as absent. A
     * processState already memoised is not refreshed.
     */
    public void forceProcessMode(int mode) {
        mCacheManager.setStorage(FORCE_MULPROCESS, mode);
    }

    @Keep
    public class ConfigInfo {
        public List<ConfigItem> datas;
    }

    @Keep
    public class ConfigItem {
        public String name;
        public boolean mulprocess;
    }
}
