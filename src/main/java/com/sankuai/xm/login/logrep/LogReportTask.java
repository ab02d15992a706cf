/*
 * Uploads the finished log files in a folder, each in its own HTTP POST whose JSON body holds
 * device fields plus the file's lines as events. It runs as a background Runnable, deletes empty
 * files, skips the file whose name equals the current-file name, and waits 15 s between uploads. A
 * file is deleted after a response with rescode 0, or after any non-empty response when it is
 * larger than the delete limit, so oversized files are not resent on every run.
 */
package com.sankuai.xm.login.logrep;

import android.os.Build;
import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.util.FileUtils;
import com.sankuai.xm.protobase.ProtoLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogReportTask implements Runnable {
    private String mPath;

    /**
     * Directory entries filled by init(); reordered by FileUtils.sortFiles when there are more
     * than two.
     */
    private File[] mFiles;


    /**
     * Each entry's name is compared with this, and a match is skipped rather than uploaded.
     */
    private final String mCurrLogFile = Build.VERSION.RELEASE + "_1.7.6_curr.txt";


    /**
     * 1 MiB; a larger file is deleted after a non-empty response whatever its rescode, or when its
     * content cannot be parsed.
     */
    private static final long DELETE_FILE_LIMIT = 1048576L;//unit:byte;
    private static final long REPORT_FILE_INTERVAL = 15000;//15s

    public LogReportTask(String path) {
        mPath = path;
    }


    @Override
    public void run() {
        boolean exists = init();
        if (exists) {

            // Sorting is skipped for two or fewer entries; the sorted list is copied back into the
            // same array.
            if (mFiles.length > 2) {
                List<File> files = FileUtils.sortFiles(mPath);
                if (files != null && !files.isEmpty()) {
                    files.toArray(mFiles);
                }
            }

            // Stays true until a file reaches the upload stage or throws, so the first upload has
            // no pause; files skipped by continue leave it unchanged.
            boolean first = true;

            for (File file : mFiles) {
                if (file.length() == 0) {
                    FileUtils.deleteFile(file.getAbsolutePath());
                    continue;
                }

                if (TextUtils.equals(mCurrLogFile, file.getName())) {
                    ProtoLog.log("LogReportTask.run, file is not target log file");
                    continue;
                }

                try {

                    if (!first) {
                        Thread.sleep(REPORT_FILE_INTERVAL);
                    }

                    JSONObject job = getJson(file);
                    if (job == null) {
                        ProtoLog.log("LogReportTask.run, no log data");
                        // a file that cannot be read is still kept from growing past the limit
                        if (file.length() > DELETE_FILE_LIMIT) {
                            FileUtils.deleteFile(file.getAbsolutePath());
                        }
                        continue;
                    }

                    ProtoLog.log("LogReportTask.run.job=" + job.toString() + ",url=https://log-report.example/events/api/sdk/v1/xm");
                    HttpRequest.keepAlive(true);
                    String response = HttpRequest.post("https://log-report.example/events/api/sdk/v1/xm")
                            .readTimeout(10000)
                            .connectTimeout(5000)
                            .header("Content-Type", "application/json")
                            .send(job.toString())
                            .body();

                    // An empty body leaves the file in place for the next run.
                    if (!TextUtils.isEmpty(response)) {
                        ProtoLog.log("LogReportTask.run.response = " + response);

                        JSONObjectWrapper rep = new JSONObjectWrapper(response);
                        int rescode = rep.getInt("rescode");
                        if (rescode == 0 || file.length() > DELETE_FILE_LIMIT){
                            FileUtils.deleteFile(file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    ProtoLog.error("LogReportTask.run.e = " + e.getMessage());
                }

                first = false;
            }
        }
    }


    /**
     * Returns false when the path does not exist or is a directory whose listing is null or empty.
     */
    private boolean init() {
        boolean success = true;
        File file = new File(mPath);
        if (!file.exists()) {
            success = false;
        } else {

            if (file.isDirectory()){
                mFiles = file.listFiles();
                if (mFiles == null || mFiles.length == 0) {
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * The name without extension is split on "_": "10_1.7.6_2.3.txt" gives pv "10", sv "1.7.6" and
     * av "2.3", and without a third part av falls back to the service's app version. Any line that
     * is not a JSON object, or a name with no "." or "_", makes the result null.
     */
    private JSONObject getJson(File file) throws IOException {
        JSONObject job = null;
        BufferedReader input = null;
        try {
            String appName = LogReportService.getInstance().getAppName();
            String[] infos = file.getName().substring(0, file.getName().lastIndexOf(".")).split("_");
            job = new JSONObject();
            job.put("ai", LoginMyInfo.getInstance().getAppId());
            job.put("did", LoginMyInfo.getInstance().getDevice());
            job.put("dm", LoginMyInfo.getInstance().getDeviceModel());
            job.put("dtk", "");
            job.put("pv", infos[0]);
            job.put("pt", "Android");
            job.put("manuf", Build.MANUFACTURER);
            job.put("sv", infos[1]);
            job.put("av", infos.length > 2 ? infos[2] : LogReportService.getDXAppVersion());
            job.put("an", appName);

            JSONArray jarr = new JSONArray();

            String tmp;
            JSONObject sub;

            input = new BufferedReader(new FileReader(file));

            while ((tmp = input.readLine()) != null) {
                sub = new JSONObject(tmp);

                jarr.put(sub);
            }
            job.put("events", jarr);
        } catch (Exception e) {
            ProtoLog.error("LogReportTask.run.getJson,e=" + e.getMessage());
            job = null;
        } finally {
            // An IOException from close() leaves this method and is caught by the try block in
            // run().
            if (input != null) {
                input.close();
            }
        }

        return job;
    }
}
