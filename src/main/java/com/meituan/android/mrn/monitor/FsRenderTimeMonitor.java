package com.meituan.android.mrn.monitor;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.utils.FsRenderTimeBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Measures a page's first-screen render time into its bean, from the page's start. Pages on the
 * black list (Horn "mrn_fs_time_config": {"blackList": ["bundle/component", "bundle", ...]}) are
 * measured but not reported.
 */
public class FsRenderTimeMonitor {

    private static final Set<String> BLACK_LIST = new HashSet<>();

    public final FsRenderTimeBean mFsRenderTimeBean = new FsRenderTimeBean();

    public FsRenderTimeMonitor() {
        mFsRenderTimeBean.startTime = System.currentTimeMillis();
    }

    /** Registers for the black list config. */
    public static void fsTimeHornRegist() {
        Horn.register("mrn_fs_time_config", new HornCallback() {
            @Override
            public void onChanged(boolean success, String content) {
                Set<String> pages = new HashSet<>();
                if (success && !TextUtils.isEmpty(content)) {
                    try {
                        JSONArray list = new JSONObject(content).optJSONArray("blackList");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            pages.add(list.optString(i));
                        }
                    } catch (Exception e) {
                        MRNLogan.babel("mrn_fs_time_config_error", e);
                    }
                }
                synchronized (BLACK_LIST) {
                    BLACK_LIST.clear();
                    BLACK_LIST.addAll(pages);
                }
            }
        });
    }

    /** Whether the page (the whole bundle, or the bundle's component) is on the black list. */
    public static boolean parseIfPageInBlackList(String bundleName, String componentName) {
        synchronized (BLACK_LIST) {
            return BLACK_LIST.contains(bundleName) || BLACK_LIST.contains(bundleName + "/" + componentName);
        }
    }
}
