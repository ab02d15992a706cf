package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.ImageContext;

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
     * Uses the logger set on ImageContext when present, otherwise ImageLog, which takes no class.
     * The shorter overloads pass a null section name.
     */
    public static void logInfo(Class aClass, String sectName, String log){
        if(ImageContext.getInstance().logger != null){
            ImageContext.getInstance().logger.info(aClass, sectName, log);
        } else {
            ImageLog.info(sectName, log);
        }
    }

    public static void logError(Class aClass, String sectName, String log){
        if(ImageContext.getInstance().logger != null){
            ImageContext.getInstance().logger.error(aClass, sectName, log);
        } else {
            ImageLog.error(sectName, log);
        }
    }
}
