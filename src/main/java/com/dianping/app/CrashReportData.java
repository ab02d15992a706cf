/*
 * Collects the app and session details that a crash report sends, behind the BaseCrashReportData
 * interface. getUserInfo fills one JSON object held by the instance, pulling values from
 * Environment, the application singleton, its services and the installed package file. Values
 * passed to setUserInfo go into that same object, so they stay in later getUserInfo results unless
 * a built-in key of the same name overwrites them. The app id is static, so a value set through
 * any instance is seen by all of them.
 */
package com.dianping.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.util.SchemaHelper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportData implements BaseCrashReportData {

    /**
     * Reused on every getUserInfo call rather than rebuilt, so keys from earlier calls and from
     * setUserInfo persist.
     */
    private JSONObject userInfo = new JSONObject();
    /**
     * Static, so it stays null until setAppId is called on some instance.
     */
    private static String APP_ID;

    public CrashReportData() {
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    public void setAppId(String APP_ID) {
        CrashReportData.APP_ID = APP_ID;
    }

    @Override
    public boolean isDebug() {
        return Environment.isDebug();
    }

    public Application getApplication() {
        return DPApplication.instance();
    }

    @Override
    public JSONObject getUserInfo() {
        // Each field sits in its own try block so that one failing lookup is logged and skipped
        // without dropping the fields after it.
        try {
            userInfo.put("mapId", getMetaInfo("id",getApplication()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String version = Environment.versionName();
            // Debug builds get a suffix so their reports can be told apart, e.g. version "X"
            // becomes "X_debug".
            if (Environment.isDebug()){
                version = version+"_debug";
            }
            userInfo.put("appVersion",version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("unionId",StatisticManager.getInstance().getUnionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("user-agent",Environment.mapiUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("deviceid",Environment.deviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("dpid",getDpid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("sessionid",Environment.sessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("cityid",DPApplication.instance().city());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("token",DPApplication.instance().accountService().token());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            userInfo.put("network",new NetworkInfoHelper(DPApplication.instance()).getNetworkInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("buildNumber",Environment.buildNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public String getSchemas(){
        // Each schema is followed by a newline, including the last; an empty list gives an empty
        // string.
        String schemas = "";
        for (String schema : SchemaHelper.listSchemaAll) {
            schemas += schema + "\n";
        }
        return schemas;
    }

    public String getDpid() {
        String dpid = null;
        // Prefers the "mapi_original" service and falls back to "mapi"; returns null if neither is
        // a DefaultMApiService.
        Object mapiService = DPApplication.instance().getService("mapi_original");
        if (mapiService instanceof DefaultMApiService) {
            dpid = ((DefaultMApiService) mapiService).getDpid();
        } else {
            mapiService = DPApplication.instance().getService("mapi");
            if (mapiService instanceof DefaultMApiService) {
                dpid = ((DefaultMApiService) mapiService).getDpid();
            }
        }
        return dpid;
    }

    public void setUserInfo(Map<String, String> userInfos){
        // Values are stored under the caller's keys as given; a key that matches a built-in field
        // is replaced when getUserInfo runs next.
        for (String key : userInfos.keySet()) {
            try {
                userInfo.put(key,userInfos.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取应用程序下的某个信息
     */
    public static String getMetaInfo(String key, Context context) {
        // Scans the entries of the installed package file for a name holding "META-INF/<key>_" and
        // returns what is left once that marker is removed; for key "id", an entry
        // "META-INF/id_abc" yields "abc". Returns "" if no entry matches or the file can't be
        // read.
        String resultStr="";
        String start_flag = "META-INF/" + key + "_";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Uses contains rather than startsWith, so the first matching entry in enumeration
                // order wins, wherever the marker appears in its name.
                if (entryName.contains(start_flag)) {
                    resultStr = entryName.replace(start_flag, "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Must always close the zip file.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultStr;
    }
}
