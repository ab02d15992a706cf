/*
 * Holds the crash-report files and the configuration set at startup, and takes each crash through
 * counting, building, saving and uploading. initialize must run first, since sendCrash reads the
 * stored Application and report data. For a Java (1) or JNI (2) crash, sendCrash writes a JSON
 * header to the report file and a text form to its .bak file, then hands the file contents to
 * CrashReporter, whose success callback deletes only the report file. For an ANR (3) nothing is
 * written and the header JSON is sent directly.
 */
package com.dianping.crashreport;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.crashreport.init.BaseCrashReportData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class CrashReportManager {
    public static final String TAG = CrashReportManager.class.getSimpleName();

    private static Application application;
    private static BaseCrashReportData mCrashReportData;
    public static File reportFile;
    public static File jniReportFile;
    public static File reportBakFile;
    public static File jniReportBakFile;
    /**
     * Time of the last out-of-memory marker; initialize takes it from the marker file's
     * modification time and then resets it to zero.
     */
    public static long lastOutOfMemoryMills;

    public static void initialize(Application application, BaseCrashReportData crashReportData) {
        CrashReportManager.application = application;
        CrashReportManager.mCrashReportData = crashReportData;
        // Paths are set only on the first call, but the application and report data are replaced
        // on every call.
        if (reportFile == null) {
            reportFile = new File(CrashReportManager.application.getFilesDir(), "crash_report");
            reportBakFile = new File(CrashReportManager.application.getFilesDir(), "crash_report.bak");
            // An out_of_memory file beside the report file is read and then deleted, so it is
            // noticed once; if it was modified within the last 10000 ms, a debug build shows a
            // long toast.
            File mer = new File(reportFile.getParent(), "out_of_memory");
            if (mer.exists()) {
                lastOutOfMemoryMills = mer.lastModified();
                mer.delete();
            }
            if (lastOutOfMemoryMills + 10000 > System.currentTimeMillis()) {
                if (mCrashReportData.isDebug()) {
                    Toast.makeText(application, "内存不足", Toast.LENGTH_LONG).show();
                }
            }
            lastOutOfMemoryMills = 0;
        }

        if (jniReportFile == null) {
            jniReportFile = new File(CrashReportManager.application.getFilesDir(), "jni_crash_report");
            jniReportBakFile = new File(CrashReportManager.application.getFilesDir(), "jni_crash_report.bak");
        }
    }

    /**
     * 文件是否存在
     * crashType：1 Java异常，2 JNI，3 ANR（ANR不依赖文件）
     */
    public static boolean isReportFileAvailable(int crashType) {
        if (!CrashReportSwitcher.isLogReportSwitcherOn(crashType)) {
            return false;
        }
        // Once the per-type switch passes, types 1 and 2 also need their file to exist, type 3
        // needs no file, and any other type is refused.
        if (crashType == 1) {
            if (reportFile == null || !reportFile.exists()) {
                return false;
            }
        } else if (crashType == 2) {
            if (jniReportFile == null || !jniReportFile.exists()) {
                return false;
            }
        } else if (crashType == 3) {
            return true;
        } else {
            return false;
        }

        return true;
    }

    public static String getReport(int crashType) {
        File file = null;
        FileInputStream is = null;
        String report = null;
        // 1、2为上报文件，3、4为对应的备份文件
        if (crashType == 1) {
            file = reportFile;
        } else if (crashType == 2) {
            file = jniReportFile;
        } else if (crashType == 3) {
            file = reportBakFile;
        } else if (crashType == 4) {
            file = jniReportBakFile;
        }
        if (file != null) {
            try {
                is = new FileInputStream(file);
                // A file over 64000 bytes, or an IOException, gives null; CrashReporter.report
                // skips a null report, so such a file is not sent and stays on disk.
                if (is.available() > 64000) { // 文件大于64k
                    return report;
                }
                // available() serves as the whole file size for a single read, and the bytes are
                // decoded with the platform default charset.
                byte[] b = new byte[is.available()];
                is.read(b);
                report = new String(b);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return report;
    }

    /**
     * Removes only the live report file for type 1 or 2; backups are left in place, and any other
     * type returns false.
     */
    public static boolean deleteCrashReport(int crashType) {
        boolean isSuccess = false;
        if (crashType == 1) {
            if (reportFile != null) {
                isSuccess = reportFile.delete();
            }
        } else if (crashType == 2) {
            if (jniReportFile != null) {
                isSuccess = jniReportFile.delete();
            }
        }
        return isSuccess;
    }

    /**
     * Takes the crash text up to its first newline, or the first 100 characters when there is
     * none: "Boom\nat X" gives "Boom", and a 250-character single line gives its first 100. A
     * first line longer than 100 characters is returned whole, and a null crash throws.
     */
    public static String getReasonByLog(String crash) {
        int max = 100;
        if (crash.indexOf('\n') != -1) {
            max = crash.indexOf('\n');
        } else {
            if (max >= crash.length()) {
                max = crash.length();
            }
        }
        return crash.substring(0, max);
    }

    public static void sendCrash(final int crashType, final String crash, final String threadName) {
        // Passing the daily counter also counts this crash against the limit; when it fails
        // nothing is built, saved or sent.
        if (CrashReportSwitcher.isCounterSwitcherOn(crashType, mCrashReportData.isDebug(),application)) {
            String reason = getReasonByLog(crash);
            try {
                //生成crashUUID
                final JSONObject exc = ReportDataFactory.buildCrashHeader(crashType, mCrashReportData, threadName, reason);
                String uuid = exc.getString("uuid");
                //生成crashContent
                final String excContent = ReportDataFactory.buildCrashContent(mCrashReportData, exc, crash);
                //缓存至crashFile
                backupCrashLog(crashType, exc, excContent);

                Log.i(TAG, "CrashUUID=" + uuid);

                // Type 3 sends the header JSON with no delete callback; types 1 and 2 read back
                // the file just written, so a file over 64000 bytes is not sent.
                if(isReportFileAvailable(crashType)){
                    CrashReporter.report(crashType,
                            crashType == 3 ? exc.toString() : getReport(crashType),
                            crashType == 3 ? null :   new CrashReporter.ReportInterface() {
                                @Override
                                public void deleteReport() {
                                    boolean isDeleted = CrashReportManager.deleteCrashReport(crashType);
                                    if (isDeleted) {
                                        Log.d(TAG, "------->删除文件成功");
                                    } else {
                                        Log.d(TAG, "------->删除文件失败");
                                        NovaCodeLog.e(CrashReportManager.class, "上传文件成功以后删除备份文件失败");
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only types 1 and 2 are written, and each call overwrites both files, so only the latest
     * crash of a type is kept.
     */
    private static void backupCrashLog(int crashType, JSONObject exc, String excContent) {
        File targetFile = null;
        File targetBakFile = null;
        if (crashType == 1 || crashType == 2) {
            if (crashType == 1) {
                targetFile = reportFile;
                targetBakFile = reportBakFile;
            } else if (crashType == 2) {
                targetFile = jniReportFile;
                targetBakFile = jniReportBakFile;
            }
            CrashReportFileUtil.writeFile(targetFile, exc.toString());
            CrashReportFileUtil.writeFile(targetBakFile, excContent);
        }
    }

    /**
     * 上传本地存在的未上传的Crash日志
     */
    public static void sendCrash() {
        // Uploads report files left over because an earlier upload failed or never ran, deleting
        // each one after a successful upload.
        if (CrashReportSwitcher.isLogReportSwitcherOn(1) && isReportFileAvailable(1)) {
            CrashReporter.report(1, getReport(1), new CrashReporter.ReportInterface() {
                @Override
                public void deleteReport() {
                    deleteCrashReport(1);
                }
            });
        }

        if (CrashReportSwitcher.isLogReportSwitcherOn(2) && isReportFileAvailable(2)) {
            CrashReporter.report(2, getReport(2), new CrashReporter.ReportInterface() {
                @Override
                public void deleteReport() {
                    deleteCrashReport(2);
                }
            });
        }
    }

}
