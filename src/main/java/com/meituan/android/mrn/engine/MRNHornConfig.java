/*
 * Holds three static settings that come from a remote Horn config under the key mrn_fakeapp. init
 * must run first to register the callback; until a callback arrives, the getters return the
 * defaults: fake app on, logger off, one minute between creations. Each callback overwrites the
 * static fields, which the getters read directly.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;
import com.meituan.android.mrn.monitor.MRNLogan;

public class MRNHornConfig {

    //两次创建MRNinstanceManager的等待时长，默认一分钟
    private static final int TIMEMILIS_BETWEEN_CREATE= 1000*60;
    private static boolean useFakeApp = true;
    private static boolean useLogger = false;
    private static int createBetweenTime = TIMEMILIS_BETWEEN_CREATE;
    private static  Gson gson = new Gson();

    private MRNHornConfig (){}

    public static void init(Context context){
        Horn.init(context);
        Horn.register("mrn_fakeapp", new HornCallback() {
            @Override
            public void onChanged(boolean b, String content) {
                // Defaults are restored before parsing, so an unset, empty or unparsable config
                // leaves the defaults in place rather than the previous values.
                useFakeApp = true;
                useLogger = false;
                createBetweenTime = TIMEMILIS_BETWEEN_CREATE;
                if (b && !TextUtils.isEmpty(content)){
                    try {
                        MRNLogan.i("MRNLogan", "mrn_fakeapp_hornresult:" + content);
                        // Gson fills Config by field name, so the JSON keys are fakeapp, uselogger
                        // and createBetweenTime; a key absent from the JSON leaves false or 0, so
                        // a config without createBetweenTime sets the interval to 0.
                        Config configstr = gson.fromJson(content, Config.class);
                        if (configstr != null){
                            useFakeApp  = configstr.useFakeApp();
                            useLogger = configstr.useLogger();
                            createBetweenTime = configstr.getCreateBetweenTime();
                        }
                    }catch (Throwable e){
                        MRNLogan.babel("MrnFakeAppInit", e);
                    }
                }

            }
        });

        //注册FS的时长horn数据
        FsRenderTimeMonitor.fsTimeHornRegist();
    }

    public static boolean useFakeApp(){
        return useFakeApp;
    }

    public static boolean useLogger(){
        return  useLogger;
    }

    public static int getCreateBetweenTime(){
        return createBetweenTime;
    }

    /**
     * Keep preserves the field names that the JSON mapping depends on.
     */
    @Keep
    private static class Config{
        private boolean fakeapp;
        private boolean uselogger;
        private int createBetweenTime;
       public boolean useFakeApp(){
           return fakeapp;
       }

        public boolean useLogger(){
            return uselogger;
        }

        public int getCreateBetweenTime(){
            return createBetweenTime;
        }


    }

}
