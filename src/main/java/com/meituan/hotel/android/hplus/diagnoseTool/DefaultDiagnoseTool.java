/*
 * A lazily created singleton DiagnoseTool in which every recording method is empty. getContextInfo
 * returns null, and the other string-returning methods return an empty string without reading
 * their JSONObject, string or Activity arguments. Lifecycle hooks come unchanged from
 * DiagnoseTool.
 */
package com.meituan.hotel.android.hplus.diagnoseTool;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class DefaultDiagnoseTool extends DiagnoseTool {

    private static DefaultDiagnoseTool instance;

    static {
        PaladinResources.register("d7f1c5bd56d161fcc6458101b4ef2986");
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static DefaultDiagnoseTool getInstance() {
        if (instance == null) {
            instance = new DefaultDiagnoseTool();
        }
        return instance;
    }

    /**
     * Returns null rather than an empty string, unlike the other string methods here, so callers
     * must null-check it.
     */
    public String getContextInfo(Context context) {
        return null;
    }

    public String appendJsonInfo(JSONObject obj, String json) {
        return "";
    }

    public void recordDuration(long costTime) {
    }

    @Deprecated
    public void recordViewEvent(View view, int msg) {
    }

    public void recordObject(Object obj, String tag) {
    }

    public String buildJsonInfo(JSONObject obj, String json) {
        return "";
    }

    public void recordMessage(String msg) {
    }

    public String getActivityInfo(Activity activity) {
        return "";
    }

    public void recordMetric(String tag, double metricValue, final boolean isSuffixEnable, int metricIndex) {
    }

    public void recordStatus(String status, boolean statusValue) {
    }

    public void recordFlag(String flag, boolean flagValue) {
    }

    public void recordLocation(String tag, final String city, double latitude, double longitude) {
    }
}
