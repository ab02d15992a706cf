package com.meituan.android.common.locate.log;

import android.content.Context;

import com.meituan.android.common.locate.log.model.LogItemWriteModel;
import com.meituan.android.common.locate.log.utils.FileUtils;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.util.MTDateUtils;

import java.io.File;
import java.util.Date;

/**
 * The location SDK's own log: each record ("#TAG#{Time, Content}#TAG#") is appended to the day's
 * file in the app's files folder (alog/yyyy-MM-dd.log), for the log upload to send. w() records a
 * plain message; wLogInfo() a gathered piece of information given as JSON text.
 */
public class Alog {

    public static void w(String tag, String message) {
        write(tag, new LogItemWriteModel.LogContentWithTime(message, false).getJson());
    }

    public static void wLogInfo(String tag, String jsonInfo) {
        write(tag, new LogItemWriteModel.LogContentWithTime(jsonInfo, true).getJson());
    }

    private static synchronized void write(String tag, String content) {
        Context context = ContextProvider.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "alog");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String day;
        synchronized (MTDateUtils.mYearMonthDay) {
            day = MTDateUtils.mYearMonthDay.format(new Date());
        }
        File file = new File(dir, day + ".log");
        FileUtils.writeFile(file, new LogItemWriteModel(tag, content, "").getStr().getBytes(), false);
    }
}
