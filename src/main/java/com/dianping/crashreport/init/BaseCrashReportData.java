package com.dianping.crashreport.init;

import android.app.Application;

import org.json.JSONObject;

/**
 * What the app gives the crash report: its app id, debug state, the Application, the user and
 * device info sent with a report, the history of opened URL schemas and the dpid.
 */
public interface BaseCrashReportData {
    String getAppId();

    boolean isDebug();

    Application getApplication();

    JSONObject getUserInfo();

    String getSchemas();

    String getDpid();
}
