package com.meituan.android.mrn.monitor;

import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FsRenderTimeBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Measures a page's first-screen render time into its bean, from the page's start. Pages on the
 * black list (Horn "mrn_fs_time_config": {"blackList": ["bundle/component", "bundle", ...]}) are
 * measured but not reported.
 */
public class FsRenderTimeMonitor {

    private static final Set<String> BLACK_LIST = new HashSet<>();

    public final FsRenderTimeBean mFsRenderTimeBean = new FsRenderTimeBean();
    /** The page's own tags its first-screen report carries. */
    private final Map<String, String> customTags = new LinkedHashMap<>();

    public FsRenderTimeMonitor() {
        mFsRenderTimeBean.startTime = System.currentTimeMillis();
    }

    /** The monitor of the page shown in this React context, or null when no page shows in it. */
    public static FsRenderTimeMonitor getInstance(ReactApplicationContext context) {
        MRNInstanceManager instances = MRNInstanceManager.getInstance();
        if (context == null || instances == null) {
            return null;
        }
        for (MRNInstance instance : instances.getAllInstances()) {
            ReactInstanceManager host = instance.getReactInstanceManager();
            if (host == null || host.getCurrentReactContext() != context) {
                continue;
            }
            for (IMRNScene page : instance.getPages()) {
                if (page instanceof MRNBaseFragment) {
                    return ((MRNBaseFragment) page).getMRNDelegate().secondOpenRateLogger.getFsRenderTimeMonitor();
                }
            }
        }
        return null;
    }

    /** Adds a tag of the page's own to its report (a later value for the key replaces the earlier). */
    public synchronized void addCustomTag(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            customTags.put(key, value);
        }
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
