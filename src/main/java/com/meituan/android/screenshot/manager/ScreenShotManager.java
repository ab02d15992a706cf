/*
 * Watches the external image media store and reacts when a new image appears while detection is
 * enabled and the current page is not excluded. In that case it starts a background
 * ScreenShotProcessorTask and notifies the configured callback. startObserving stores the config
 * and registers a ContentObserver from a thread-pool thread. The observer's callbacks run on the
 * main thread through a main-looper Handler. A processing flag stops a new task from starting
 * while it is set; it is set in processImage and cleared only through setProcessing(false).
 * lastPage and lastTimestamp are shared between the observer, isExcludedPage and processImage.
 */
package com.meituan.android.screenshot.manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.meituan.android.screenshot.model.ScreenShotItemModel;
import com.meituan.android.screenshot.task.ScreenShotProcessorTask;

import java.util.List;

public class ScreenShotManager {

    private static ScreenShotManager instance;

    static {
        com.meituan.android.paladin.b.a("3d569e5d2949c39c7d3905fb9592aa2e");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ScreenShotManager getInstance() {
        if (instance == null) {
            instance = new ScreenShotManager();
        }
        return instance;
    }

    private ScreenShotManager() {
    }

    /**
     * 是否开启监听
     */
    private boolean enabled = true;
    /**
     * 配置
     */
    private ScreenShotConfig config;
    /**
     * 是否正在处理当前截屏图片
     */
    private boolean processing = false;
    /**
     * 截图时间戳
     */
    private long lastTimestamp;
    /**
     * Most recent task started by processImage. cancelProcessing cancels it and drops the
     * reference.
     */
    private ScreenShotProcessorTask processorTask;

    /**
     * Page name last read from the page provider in isExcludedPage, and passed on to the callback.
     * It is refreshed only when an exclusion list is configured and a provider is set; otherwise
     * it keeps an older value or stays null.
     */
    private String lastPage;

    /**
     * 注册监听
     */
    public void startObserving(final Application application, ScreenShotConfig config) {
        // Stored before registering, because the observer reads it on every change. Calling
        // startObserving again replaces the config but registers one more observer.
        this.config = config;
        // Registration runs off the calling thread. Any exception it throws is caught and ignored,
        // so a failed registration leaves no observer and reports no error.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // notifyForDescendants is false, so only changes reported for exactly this
                    // collection URI trigger onChange.
                    application.getContentResolver().registerContentObserver(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                            new ContentObserver(new Handler(Looper.getMainLooper())) {
                                @Override
                                public void onChange(boolean selfChange, Uri uri) {
                                    // Checked first, so when detection is disabled or the page is
                                    // excluded, even the timestamp is left unchanged.
                                    if (!enabled || isExcludedPage()) {
                                        return;
                                    }
                                    // Stored in whole seconds, e.g. 1700000123456 ms becomes
                                    // 1700000123. It is set before the URI and permission checks,
                                    // so it also advances for changes that are later ignored.
                                    lastTimestamp = System.currentTimeMillis() / 1000;
                                    // Only a notification whose URI equals the collection URI
                                    // itself goes on; a null URI is ignored.
                                    if (uri != null && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                                        //检测权限
                                        if (!hasStoragePermission(application)) {
                                            // Without read permission the change is dropped and
                                            // nothing is kept for later.
                                            return;
                                        }
                                        //处理图片
                                        processImage(application, uri);
                                    }
                                }
                            });
                } catch (Exception e) {
                    //监听失败
                }
            }
        });
    }

    /**
     * 在排除列表中
     */
    private boolean isExcludedPage() {
        // A null or empty exclusion list means no page is excluded, and the page provider is then
        // not queried at all.
        if (config.getExcludedPages() == null || config.getExcludedPages().size() == 0) {
            return false;
        }
        if (config.getPageProvider() != null) {
            // Without a provider, lastPage keeps whatever value it had, and the comparison below
            // uses that older or null value.
            lastPage = config.getPageProvider().getCurrentPage();
        }
        for (String p : config.getExcludedPages()) {
            // TextUtils.equals treats two nulls as equal, so a null lastPage matches a null entry
            // in the list.
            if (TextUtils.equals(lastPage, p)) {
                return true;
            }
        }
        return false;
    }


    private void processImage(Context context, Uri uri) {
        //如果当前任务正在执行,不进行处理
        if (processing) {
            // A change that arrives while the flag is set is dropped, not queued.
            return;
        }
        // Set before the task starts, so later changes are skipped until setProcessing(false) is
        // called.
        setProcessing(true);
        // The task receives the seconds timestamp recorded in onChange.
        processorTask = new ScreenShotProcessorTask(context, uri, lastTimestamp);
        processorTask.execute();
        // The callback fires right after the task starts, without waiting for its result, and gets
        // the page from the last exclusion check.
        if (config != null) {
            if (config.getCallback() != null) {
                config.getCallback().onScreenShot(lastPage);
            }
        }
    }

    /**
     * The only way to clear the flag. Until it is called with false, processImage starts no new
     * task.
     */
    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * 6.0运行时权限 外部存储读取权限,无权限不处理截图
     */
    private boolean hasStoragePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Read on each onChange, so turning it off stops detection without unregistering the observer.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ScreenShotConfig getConfig() {
        return config;
    }

    public String getLastPage() {
        return lastPage;
    }

    /**
     * Null until startObserving has stored a config.
     */
    public List<ScreenShotItemModel> getScreenShotItems() {
        if (config != null) {
            return config.getScreenShotItems();
        }
        return null;
    }

    public void cancelProcessing() {
        // cancel(true) allows the task's thread to be interrupted. The reference is then dropped,
        // so a second call does nothing.
        if (processorTask != null && !processorTask.isCancelled()) {
            processorTask.cancel(true);
            processorTask = null;
        }
    }
}
