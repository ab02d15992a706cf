/*
 * A Runnable that sends one ReportEvent straight away as a JSON POST to a fixed reporting
 * endpoint. The event is wrapped in an object holding app and device fields taken from
 * LoginMyInfo, LogReportService and Build. The request blocks until the response arrives, and any
 * failure is only logged, with no retry.
 */
package com.sankuai.xm.login.logrep;

import android.os.Build;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.ProtoLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogRealTimeReportTask implements Runnable {

    private ReportEvent event;

    public LogRealTimeReportTask(ReportEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        if (event != null) {
            JSONObject job = getJson(event);


            // keepAlive is a static HttpRequest setting, so it affects more than this one request.
            HttpRequest.keepAlive(true);
            try {
                // Waits up to 5 s to connect and 10 s per read; body() blocks until the whole
                // response has been read.
                String result = HttpRequest
                        .post("https://report.corp.example/events/api/error/v1/packet")
                        .readTimeout(10000)
                        .connectTimeout(5000)
                        .header("Content-Type", "application/json")
                        .send(job.toString())
                        .body();
                if (result != null) {
                    ProtoLog.log("LogRealTimeReportTask.run.json = " + job.toString()
                            + ",result = " + result);
                }
            } catch (Exception e) {
                ProtoLog.error("LogRealTimeReportTask.run.e = " + e.getMessage());
            }
        }
    }


    /**
     * If any put throws, the error is logged and the partly filled object is returned as it is.
     */
    private JSONObject getJson(ReportEvent event) {
        JSONObject job = null;
        try {
            job = new JSONObject();
            String appName = LogReportService.getInstance().getAppName();
            // The SDK version reported as "sv" is a fixed string.
            String sv = "1.7.6";
            job.put("ai", LoginMyInfo.getInstance().getAppId());
            job.put("did", LoginMyInfo.getInstance().getDevice());
            job.put("dm", LoginMyInfo.getInstance().getDeviceModel());
            // "dtk" is always sent as an empty string.
            job.put("dtk", "");
            job.put("pv", Build.VERSION.RELEASE);
            job.put("pt", "Android");
            job.put("manuf", Build.MANUFACTURER);
            job.put("av", LogReportService.getDXAppVersion());
            job.put("sv", sv);
            job.put("an", appName);
            JSONArray jarr = new JSONArray();
            // The "events" array always holds exactly this one event.
            jarr.put(event.getJsonObject());
            job.put("events", jarr);
        } catch (Exception e) {
            ProtoLog.error("LogRealTimeReportTask.run.getJson,e="+e.getMessage());
        }
        return job;
    }
}
