package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;

public class ImageLogger {
    static {
        com.meituan.android.paladin.b.a("a48bec2c1a0a6f1edddaafd3ca4a0b79");
    }

    public static void logInfo(Class aClass, String log){
        logInfo(aClass, null, log);
    }
    public static void logError(Class aClass, String log){
        logError(aClass, null, log);
    }
    /**
     * Uses the code log set on IMBaseEnvironment when present, otherwise ImageLog, which takes no class.
     * The shorter overloads pass a null section name.
     */
    public static void logInfo(Class aClass, String sectName, String log){
        if(IMBaseEnvironment.getInstance().codeLog != null){
            IMBaseEnvironment.getInstance().codeLog.i(aClass, sectName, log);
        } else {
            ImageLog.info(sectName, log);
        }
    }

    public static void logError(Class aClass, String sectName, String log){
        if(IMBaseEnvironment.getInstance().codeLog != null){
            IMBaseEnvironment.getInstance().codeLog.e(aClass, sectName, log);
        } else {
            ImageLog.error(sectName, log);
        }
    }
}
