/*
 * Supplies the crash reporting library with this app's details: a fixed app id, the debug flag, a
 * JSON object of user and device details, and all known schemas as text. getUserInfo gathers its
 * values from application singletons, from the network helper, and from a marker entry inside the
 * installed APK, read by getMetaInfo.
 */
package com.dianping.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.util.SchemaHelper;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class CrashReportData implements BaseCrashReportData {
    private static final String APP_ID = "3";

    @Override
    public String getAppId() {
        return APP_ID;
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
        JSONObject extraInfo = new JSONObject();
        // One try covers all the puts, so the first exception ends collection and returns what was
        // already added; if shopConfig fails, mapId through dpid are kept and shopname onward are
        // missing.
        try {
            extraInfo.put("mapId", getMetaInfo("id", getApplication()));
            extraInfo.put("appVersion", Environment.versionName());
            extraInfo.put("user-agent", Environment.mapiUserAgent());
            extraInfo.put("deviceid", AndroidUtils.imei(MerApplication.instance()));
            extraInfo.put("dpid", getDpid());
            extraInfo.put("shopname", MerApplication.instance().shopConfig().shopFullName());
            extraInfo.put("sessionid", Environment.sessionId());
            extraInfo.put("cityid", DPApplication.instance().cityConfig().locationCity().id());
            extraInfo.put("token", DPApplication.instance().accountService().edper());
            extraInfo.put("network", new NetworkInfoHelper(DPApplication.instance()).getNetworkInfo());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return extraInfo;
    }

    @Override
    public String getSchemas() {
        String schemasString = "";
        // Each schema is followed by a newline, including the last one, and an empty list gives
        // "".
        for (String url : SchemaHelper.listSchemaAll) {
            schemasString = schemasString + url + "\n";
        }
        return schemasString;
    }

    public String getDpid() {
        String dpid = null;
        // Prefers the "mapi_original" service and falls back to "mapi"; the result is null when
        // neither is a DefaultMApiService.
        Object mapi = DPApplication.instance().getService("mapi_original");
        if (mapi instanceof DefaultMApiService) {
            dpid = ((DefaultMApiService) mapi).getDpid();
        } else {
            mapi = DPApplication.instance().getService("mapi");
            if (mapi instanceof DefaultMApiService) {
                dpid = ((DefaultMApiService) mapi).getDpid();
            }
        }
        return dpid;
    }

    // Reads the value encoded in an APK entry named "META-INF/<info>_<value>"
    public static String getMetaInfo(String info, Context c) {
        String result = "";
        String start_flag = "META-INF/" + info + "_";
        ApplicationInfo appinfo = c.getApplicationInfo();
        String sourcedir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourcedir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // The first matching entry in zip order wins. contains is used rather than a
                // prefix test, and replace removes every occurrence of the flag; with info "id",
                // the entry "META-INF/id_42" yields "42". The result is "" when no entry matches
                // or the APK cannot be opened.
                if (entryName.contains(start_flag)) {
                    result = entryName.replace(start_flag, "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even after an IOException; a failure while
            // closing is only logged.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
