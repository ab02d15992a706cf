package com.meituan.android.mrn.monitor;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.utils.FsRenderTimeBean;

import java.util.HashMap;
import java.util.Map;

/**
 * MRN's monitoring board: one report per instance, built from tags (bundle name, biz, version,
 * extra and named tags) and sent through Babel under the indicator's name with its value.
 */
public class MRNDashboard {

    private final Map<String, Object> tags = new HashMap<>();
    private String extra;

    public static MRNDashboard newInstance() {
        return new MRNDashboard();
    }

    /** The business of a bundle: the second part of its name ("rn_gc_home" is "gc"), or "". */
    public static String obtainBiz(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return "";
        }
        String[] parts = bundleName.split("_");
        return parts.length >= 2 ? parts[1] : "";
    }

    public MRNDashboard appendBundleName(String bundleName) {
        return appendTag("bundle_name", bundleName);
    }

    public MRNDashboard appendBizWithBundle(String bundleName) {
        return appendTag("biz", obtainBiz(bundleName));
    }

    /** Tags the bundle's name, biz and version; nothing for no bundle. */
    public MRNDashboard appendBundle(MRNBundle bundle) {
        return bundle == null ? this : appendBundleName(bundle.name).appendBizWithBundle(bundle.name).appendVersion(bundle.version);
    }

    /** Tags the instance's bundle and its page (component); nothing for no instance. */
    public MRNDashboard appendInstance(MRNInstance instance) {
        return instance == null ? this : appendBundle(instance.bundle).appendTag("component", instance.currentModuleName);
    }

    public MRNDashboard appendVersion(String version) {
        return appendTag("bundle_version", version);
    }

    public MRNDashboard appendExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /** A null key or value is left out. */
    public MRNDashboard appendTag(String key, Object value) {
        if (key != null && value != null) {
            tags.put(key, value);
        }
        return this;
    }

    public MRNDashboard appendTags(Map<String, String> tags) {
        if (tags != null) {
            for (Map.Entry<String, String> tag : tags.entrySet()) {
                appendTag(tag.getKey(), tag.getValue());
            }
        }
        return this;
    }

    /** Sends the indicator with the page's first-screen times as tags. */
    public void reportFmpWithBean(FsRenderTimeBean bean, String indicator, float value) {
        if (bean != null) {
            appendTag("startTime", bean.startTime).appendTag("fsRenderTime", bean.fsRenderTime)
                    .appendTag("fmpTreeNode", bean.fmpTreeNode);
        }
        Map<String, Object> options = new HashMap<>(tags);
        options.put("value", value);
        Babel.logRT(indicator, extra == null ? "" : extra, options);
    }

    public void reportFmpWithBean(FsRenderTimeBean bean, String indicator, boolean value) {
        reportFmpWithBean(bean, indicator, value ? 1f : 0f);
    }

    public void sendBundlePatch(boolean success) {
        send("MRNBundlePatch", success ? 1 : 0);
    }

    public void sendBundleDownload(boolean success) {
        send("MRNBundleDownload", success ? 1 : 0);
    }

    /** Sends the indicator with the value and the tags appended so far. */
    public void sendKV(String indicator, float value) {
        send(indicator, value);
    }

    /** A page's frame rates: all frames (A), while JS scrolls (JS), native frames (N) and native scroll frames (NS). */
    public void sendAFPS(float fps, String componentName, String bundleName, String version) {
        sendFps("MRNAFPS", fps, componentName, bundleName, version);
    }

    public void sendJSFPS(float fps, String componentName, String bundleName, String version) {
        sendFps("MRNJSFPS", fps, componentName, bundleName, version);
    }

    public void sendNFPS(float fps, String componentName, String bundleName, String version) {
        sendFps("MRNNFPS", fps, componentName, bundleName, version);
    }

    public void sendNSFPS(float fps, String componentName, String bundleName, String version) {
        sendFps("MRNNSFPS", fps, componentName, bundleName, version);
    }

    private void sendFps(String indicator, float fps, String componentName, String bundleName, String version) {
        appendBundleName(bundleName).appendVersion(version).appendTag("component", componentName).send(indicator, fps);
    }

    /** A JS exception on a page. */
    public void sendJSException() {
        send("MRNJSException", 1);
    }

    public void sendBundleUnZip(boolean success) {
        send("MRNBundleUnzip", success ? 1 : 0);
    }

    /** A bundle the update server listed for deletion, with why it was (0) or was not deleted. */
    public void sendBundleDelete(String bundleName, String version, int reasonCode, boolean success) {
        appendBundleName(bundleName).appendBizWithBundle(bundleName).appendVersion(version).appendTag("reason", reasonCode)
                .send("MRNBundleDelete", success ? 1 : 0);
    }

    public void sendBundleDownLoadTime(String bundleName, String version, long millis) {
        appendBundleName(bundleName).appendBizWithBundle(bundleName).appendVersion(version).send("MRNBundleDownloadTime", millis);
    }

    private void send(String indicator, Number value) {
        Map<String, Object> options = new HashMap<>(tags);
        options.put("value", value);
        Babel.logRT(indicator, extra == null ? "" : extra, options);
    }
}
