package com.dianping.live.live.utils;

import android.content.Context;

import com.dianping.app.DpidManager;
import com.dianping.networklog.NetworkLog;

public class NetLogInitializer extends LogUtils2 {
    public static void initNetLog(Context context) {
        NetworkLog.upload(new String[]{
                
        }, DpidManager.getInstance().getDpid());
    }

}
