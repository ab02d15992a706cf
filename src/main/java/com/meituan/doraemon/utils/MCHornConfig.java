/*
 * Keeps a per-app switch between single-process and multi-process mode. A Horn callback registered
 * by init parses remote JSON and writes 2 or 1 under the mulprocess key of a ConfigStorage, while
 * readProcessMode reads that key once and caches the result for isMulProcess. Because of that
 * cache, a value written after the first read in this instance only takes effect for a fresh
 * instance, such as one made in a later process.
 */
package com.meituan.doraemon.utils;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.log.DebugLog;
import com.meituan.doraemon.report.EventReporter;
import com.meituan.doraemon.storage.config.ConfigStorage;

import java.util.Iterator;
import java.util.List;

public class MCHornConfig {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile MCHornConfig instance;

    // 1: single process, 2: multi-process, -1: not read yet
    private int processMode = -1;

    private ConfigStorage configStorage = ConfigStorage.create(1, null, null);

    public static MCHornConfig getInstance() {
        if(instance == null) {
            synchronized (MCHornConfig.class) {
                if(instance == null) {
                    instance = new MCHornConfig();
                }
            }
        }
        return instance;
    }

    private int readProcessMode()  {
        // Reads storage only while the value is still -1; any exception, such as a stored value of
        // the wrong type, is reported and falls back to single-process mode 1.
        if(processMode == -1) {
            try {
                processMode = configStorage.get("mulprocess", Integer.valueOf(1)).intValue();
            } catch (Exception e) {
                EventReporter.getInstance().createEvent("MC_PROCESS_HORN_ERROR", 1)
                        .addTag("errorInfo", "mulproccess abtest ClassCastException").report();

                processMode = 1;
            }
        }
        return processMode;
    }

    public boolean isMulProcess() {
        return readProcessMode() == 2;
    }

    public void init(Context context){

        Horn.init(context);
        Horn.register("doraemon_mulprocess", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                DebugLog.log("doraemon horn:enable="+enable + ";result="+result);
                // Without an app name no entry could be matched, so the update is skipped.
                if (TextUtils.isEmpty(MCEnviroment.getAppName())) {
                    return;
                }
                if (enable && !TextUtils.isEmpty(result)) {
                    try {
                        Gson gson = new Gson();
                        ConfigInfo configInfo = gson.fromJson(result, ConfigInfo.class);
                        if (configInfo != null && configInfo.datas != null && !configInfo.datas.isEmpty()) {
                            Iterator<ConfigItem> configItemIterator = configInfo.datas.iterator();
                            while (configItemIterator.hasNext()) {
                                ConfigItem configItem = configItemIterator.next();
                                // Each entry whose name equals the app name overwrites the key, so
                                // with duplicate entries the last one wins. Example: datas holding
                                // one item with this app's name and mulprocess true stores 2.
                                if (TextUtils.equals(configItem.name, MCEnviroment.getAppName())) {
                                    MCHornConfig.this.configStorage.remove("mulprocess");
                                    if (configItem.mulprocess) {
                                        MCHornConfig.this.configStorage.put("mulprocess", Integer.valueOf(2));
                                    } else {
                                        MCHornConfig.this.configStorage.put("mulprocess", Integer.valueOf(1));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        EventReporter.getInstance().createEvent("MC_PROCESS_HORN_ERROR", 1)
                                .addTag("errorInfo", "mulproccess abtest json error").report();
                    }


                }
            }
        });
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
