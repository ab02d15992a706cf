/*
 * Captures uncaught exceptions and ANR traces, stores crash reports in app-private files and
 * uploads them. A static block installs CrashHandler as the default uncaught-exception handler as
 * soon as the class loads, but initialize must run before a crash can be recorded. When a crash is
 * recorded, the handler builds a JSON report, writes it to reportFile and a plain-text copy to
 * reportBakFile, and then calls sendCrash. isReportOn limits reports per 24-hour window, using
 * counters in SharedPreferences. After a crash the handler either kills the process, for
 * out-of-memory errors, or passes the crash on to the handler that was installed before this one.
 */
package com.dianping.crashreport.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.crashreport.http.CrashReportHttpService;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportHelper {
    public static final String TAG = CrashReportHelper.class.getSimpleName();

    private static final String CRASH_PREFERENCES = "crash_preferences";
    private static final int MAX_CRASH_COUNT = 5;
    /**
     * Null until initialize runs; most methods here test it as the "initialized" flag.
     */
    public static File reportFile;
    public static File reportBakFile;
    /**
     * Holds the time of a previous out-of-memory crash only while initialize runs, and is reset to
     * 0 afterwards.
     */
    public static long lastOutOfMemoryMills=0;


    private static Application application;
    private static BaseCrashReportData mCrashReportData;
    /**
     * Static initializers run in source order, so this reads the previous default handler before
     * the static block below replaces it.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public static class CrashHandler implements Thread.UncaughtExceptionHandler{

        @Override
        public final void uncaughtException(Thread thread, Throwable ex) {
            StringWriter sw = null;
            PrintWriter pw = null;
            PrintWriter pwr = null;
            PrintWriter bak = null;
            boolean outOfMemoryError = false;
            try {
                // isReportOn also counts this report against the daily limit. If initialize has
                // not run, it throws inside this try and nothing is written.
                if (isReportOn() && reportFile != null) {
                    outOfMemoryError = hasOutOfMemoryError(ex);
                    if (outOfMemoryError) {
                        // Marker file whose modification time initialize reads on the next start
                        // to detect a recent out-of-memory crash.
                        File oomFlag = new File(reportFile.getParent(), "out_of_memory");
                        oomFlag.delete();
                        oomFlag.createNewFile();
                    }

                    // paramsObj becomes the JSON report. The text written to sw is attached to it
                    // as content and also saved on its own in the backup file.
                    JSONObject paramsObj = CrashReportHttpService.getCrashObject(mCrashReportData, thread.getName(),ex.toString());
                    sw = new StringWriter();
                    pw = new PrintWriter(sw);
                    // A random UUID in the separator gives each report block its own marker.
                    pw.println("==============================="
                            + UUID.randomUUID().toString()
                            + "============================");

                    Iterator<String> keys = paramsObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = paramsObj.getString(key);
                        pw.println(key + "=" + value);
                    }
                    pw.println();
                    ex.printStackTrace(pw);
                    pw.println();
                    pw.println();
                    pw.println("Url Schema history full:");
                    pw.println(mCrashReportData.getSchemas());

                    CrashReportHttpService.setCrashContent(paramsObj,sw.toString());

                    pwr = new PrintWriter(reportFile, "utf-8");
                    pwr.print(paramsObj.toString());
                    pwr.flush();


                    bak = new PrintWriter(reportBakFile, "utf-8");
                    bak.print(sw.toString());
                    bak.flush();

                    // The report file is fully written and flushed before upload, because
                    // sendCrash reads it back from disk.
                    sendCrash();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (sw != null) {
                    try {
                        sw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (pw != null) {
                    pw.close();
                }

                if (pwr != null) {
                    pwr.close();
                }

                if (bak != null) {
                    bak.close();
                }
            }

            // After an out-of-memory error the process is killed directly instead of chaining, so
            // the previous handler never sees that crash.
            if (outOfMemoryError) {
                Process.killProcess(Process.myPid());
            } else {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        }

    }

    /**
     * Kept so the installed handler instance is reachable; it is assigned only in the static block
     * at the end of the class.
     */
    private static final CrashHandler unknownCrashHandler;




    /**
     * Runs once only, because a non-null reportFile makes later calls do nothing. The data object
     * is kept for every later report and switch lookup.
     */
    public static void initialize(Application app,BaseCrashReportData data) {
        if (reportFile == null) {
            application = app;
            mCrashReportData = data;
            reportFile = new File(application.getFilesDir(), "crash_report");
            reportBakFile = new File(application.getFilesDir(), "crash_report.bak");
            File oom = new File(reportFile.getParent(), "out_of_memory");
            if (oom.exists()) {
                lastOutOfMemoryMills =  oom.lastModified();
                oom.delete();
            }
            // Example: an out-of-memory marker written at 1000 ms and a start at 8000 ms gives
            // 1000 + 10000 > 8000, so debug builds show the toast. A start at 12000 ms shows
            // nothing.
            if (lastOutOfMemoryMills + 10000 > System.currentTimeMillis() && mCrashReportData.isDebug()) {
                Toast.makeText(application, "内存不足", Toast.LENGTH_LONG).show();
            }
            lastOutOfMemoryMills = 0;
        }
    }

    /**
     * Walks the cause chain from ex at most 15 levels deep. The loop ends early when a cause is
     * null or is the same object as the previous one, so a throwable that is its own cause cannot
     * loop.
     */
    private static boolean hasOutOfMemoryError(Throwable ex) {
        Throwable cause = ex;
        Throwable back = null;
        for (int i = 0; i < 15; ++i) {
            if (cause instanceof OutOfMemoryError) {
                return true;
            }

            if (cause != null && cause != back) {
                back = cause;
                cause = cause.getCause();
            } else {
                break;
            }
        }
        return false;
    }

    /**
     * A report counts as pending only if the file exists and the remote switch allows "crash"
     * reports for this app id.
     */
    public static boolean isAvailable() {
        return reportFile != null && reportFile.exists()
                && LogReportSwitcher.instance().isLogReport("crash", mCrashReportData.getAppId());
    }

    public static String getReport() {
        String report = null;
        if (reportFile != null) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(reportFile);
                // Files over 64000 bytes are skipped and null is returned. The finally block still
                // closes the stream on that early return.
                if (is.available() > 64000) {
                    return null;
                }
                // Reads once, with a buffer sized by available(), and decodes with the platform
                // default charset.
                byte []data = new byte [is.available()];
                is.read(data);
                report = new String(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return report;
    }

    public static String getReportBak() {
        String report = null;
        if (reportBakFile != null) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(reportBakFile);
                //大小限制 单位 字节
                if (is.available() > 64000) {
                    return null;
                }
                byte []data = new byte [is.available()];
                is.read(data);
                //使用的平台默认编码
                report = new String(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return report;
    }

    public static boolean deleteCrashReport() {
        if (reportFile == null) return false;
        return reportFile.delete();
    }

    public static void sendCrash() {
        if (isAvailable()) {
            // The callback deletes the stored report, so a report stays on disk until the HTTP
            // service calls deleteReport.
            CrashReportHttpService.sendCrash(getReport(), new CrashReportHttpService.ReportInterface() {
                @Override
                public void deleteReport() {
                    deleteCrashReport();
                }
            });
        }
    }

    /**
     * Allows at most MAX_CRASH_COUNT reports in each 24-hour window starting at baseReportTime;
     * debug builds have no limit. Example: with base time 10:00 and count 5, a crash at 15:00 is
     * refused. A crash the next day at 11:00 falls outside the window, so base resets to now and
     * count to 1. Each allowed call increments the stored count.
     */
    public static boolean isReportOn() {
        boolean result = false;
        SharedPreferences sharePreference = application.getSharedPreferences(CRASH_PREFERENCES, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long baseTime = sharePreference.getLong("baseReportTime", 0l);
        int todayCount = sharePreference.getInt("reportCount", 0);
        long betweenTime = currentTime - baseTime;
        SharedPreferences.Editor editor = sharePreference.edit();
        // A zero or negative difference, as when the clock moves back or no base time is stored,
        // starts a new window just like an expired one.
        if (betweenTime > 0 && betweenTime < (24 * 60 * 60 * 1000)) {
            if (mCrashReportData.isDebug() || todayCount < MAX_CRASH_COUNT) {
                result = true;
                editor.putInt("reportCount", todayCount + 1);
                editor.apply();
            }
        } else {
            result = true;
            editor.putLong("baseReportTime", currentTime);
            editor.putInt("reportCount", 1);
            editor.apply();
        }
        return result;
    }

    /**
     * Replaces the handler that crashes are chained to after recording, not the thread default
     * handler.
     */
    public static void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler ueh) {
        defaultHandler =ueh;
    }

    public static void sendANRCrash(String traces,Map<String,String> msg)
    {

        JSONObject obj =mCrashReportData.getUserInfo();
        try
        {
            // Needs user info to be present, a non-debug build, the given marker in the user
            // agent, a free slot in the daily limit and the remote "anr" switch. isReportOn comes
            // before isAnrOn, so it counts a report even when isAnrOn then refuses it.
            if(obj!=null&&!mCrashReportData.isDebug()&&mCrashReportData.getUserInfo().getString("user-agent").contains("om_sd_360cpc0ssw")&& CrashReportHelper.isReportOn() && CrashReportHelper.isAnrOn())
            {
                JSONObject paramsObj = CrashReportHttpService.getCrashObject(mCrashReportData,null, msg.get("reason")==null?"anr exception":"测试一下新的anr detail"+msg.get("reason"));
                StringBuilder sb = buildCrashContent(traces, paramsObj, msg);
                CrashReportHttpService.setCrashContent(paramsObj, sb.toString());
                // ANR reports are sent directly as a JSON string with no delete callback and are
                // never written to the report files.
                CrashReportHttpService.sendCrash(paramsObj.toString(), null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            NovaCodeLog.logError(CrashReportHelper.class,e.toString());
        }
    }

    /**
     * Builds the same text layout as the crash handler: a UUID separator, key=value lines from
     * paramsObj, then the ANR message, the traces and the schema history.
     */
    private static StringBuilder buildCrashContent(String traces, JSONObject paramsObj, Map<String, String> msg) throws JSONException
    {
        StringBuilder sb = new StringBuilder("");
        sb.append( "===============================" + UUID.randomUUID().toString() + "============================\n");

        Iterator<String> keys = paramsObj.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            String value = paramsObj.getString(key);
            sb.append( key + "=" + value + "\n");
        }
        sb.append( "\n");

        sb.append( "Application Not Responding message="+msg.toString());
        sb.append( "\n");
        sb.append( "\n");
        sb.append( traces);
        sb.append( "\n");
        sb.append( "\n");
        sb.append( "Url Schema history full:\n");
        sb.append( mCrashReportData.getSchemas()+"\n");
        return sb;
    }
    public static boolean isAnrOn()
    {
        // Uses the switch key "anr" and passes the app id as a string, while isAvailable passes it
        // as returned.
        return LogReportSwitcher.instance().isLogReport("anr",  String.valueOf(mCrashReportData.getAppId()));
    }
    static {
        unknownCrashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(unknownCrashHandler);
    }

}
