/*
 * Holds the process-wide tracking settings: switches for user actions, network requests and
 * screenshots, plus the URL and page whitelists. getInstance lazily creates one shared instance.
 * init wires up the file store, window lifecycle monitoring and screen size from the application
 * context. Dialogs are reported to WindowMonitor through addDialog and removeDialog. Whitelist
 * setters copy into internal collections, and getters return read-only views of them.
 */
package com.meituan.android.hplus.overwatch.track;

import android.app.Application;
import android.app.Dialog;
import android.support.annotation.NonNull;

import com.meituan.android.hplus.overwatch.track.store.FileActionStore;
import com.meituan.android.hplus.overwatch.track.view.ViewTreeWalker;
import com.meituan.android.hplus.overwatch.track.window.WindowMonitor;
import com.meituan.android.hplus.overwatch.track.window.WindowUtils;
import com.meituan.android.paladin.b;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TrackConfig {

    /**
     * volatile makes the double-checked locking in getInstance safe, so another thread cannot see
     * a partly built instance.
     */
    private static volatile TrackConfig instance;
    private boolean userActionEnabled;
    /**
     * All three switches start false, this one explicitly and the others by Java default, so
     * nothing is tracked until a setter enables it.
     */
    private boolean requestEnabled = false;
    private boolean motionEnabled;
    /**
     * Keys are URL hosts and values are regex patterns that must match a request's whole path, as
     * used by Recorder.recordRequest.
     */
    private Map<String, List<String>> urlWhitelist;
    private List<String> pageWhitelist;

    static {
        b.a("d21ee563854dd5fa072aae9e98330dd2");
    }

    public static TrackConfig getInstance() {
        if (instance == null) {
            synchronized (TrackConfig.class) {
                if (instance == null) {
                    instance = new TrackConfig();
                }
            }
        }
        return instance;
    }

    private TrackConfig() {
        urlWhitelist = new HashMap<>();
        pageWhitelist = new LinkedList<>();
    }

    public void init(@NonNull Application application) {
        // Passes the application context rather than the Application itself to the store and
        // screen-size setup.
        FileActionStore.getInstance().init(application.getApplicationContext());
        WindowMonitor.getInstance().registerLifecycleCallbacks(application);
        WindowUtils.updateScreenSize(application.getApplicationContext());
        // The return value is discarded, so this call only creates or touches that singleton
        // during init.
        ViewTreeWalker.getInstance();
    }

    /**
     * 打开、关闭用户行为轨迹监控
     * @param value true表示打开，false表示关闭
     */
    public void setUserActionEnabled(boolean value) {
        this.userActionEnabled = value;
    }

    /**
     * 判断是否正在监控用户行为
     * @return true表示正在监控
     */
    public boolean isUserActionEnabled() {
        return userActionEnabled;
    }

    /**
     * Dialogs are forwarded to WindowMonitor by explicit calls here.
     */
    public void addDialog(Dialog dialog) {
        WindowMonitor.getInstance().onDialogShown(dialog);
    }

    public void removeDialog(Dialog dialog) {
        WindowMonitor.getInstance().onDialogDismissed(dialog);
    }

    /**
     * 打开、关闭网络监控
     * @param value true表示打开，false表示关闭
     */
    public void setRequestEnabled(boolean value) {
        this.requestEnabled = value;
    }

    /**
     * 判断是否正在监控网络请求
     * @return true表示正在监控
     */
    public boolean isRequestEnabled() {
        return requestEnabled;
    }

    /**
     * 打开、关闭屏幕截图
     * @param value true表示打开，false表示关闭
     */
    public void setMotionEnabled(boolean value) {
        this.motionEnabled = value;
    }

    /**
     * 判断是否启用了屏幕截图。
     * @return true表示打开了
     */
    public boolean isMotionEnabled() {
        return motionEnabled;
    }

    public Map<String, List<String>> getUrlWhitelist() {
        // The read-only view still reflects later setUrlWhitelist calls, but callers cannot change
        // the map through it.
        return Collections.unmodifiableMap(urlWhitelist);
    }

    public void setUrlWhitelist(Map<String, List<String>> urlWhitelist) {
        // A null argument leaves the current entries unchanged; pass an empty map to clear them.
        if (urlWhitelist != null) {
            this.urlWhitelist.clear();
            this.urlWhitelist.putAll(urlWhitelist);
        }
    }

    public List<String> getPageWhitelist() {
        return Collections.unmodifiableList(pageWhitelist);
    }

    public void setPageWhitelist(List<String> pageWhitelist) {
        // Same rule as setUrlWhitelist: null is ignored, and anything else replaces the contents
        // with a copy.
        if (pageWhitelist != null) {
            this.pageWhitelist.clear();
            this.pageWhitelist.addAll(pageWhitelist);
        }
    }
}
