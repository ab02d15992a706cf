/*
 * Drives an automated-test flow for MRN bundles. adbDebug takes a JSON list of bundles, keeps it
 * for needLock lookups and asks MRNUpdater to download them. The debug-icon task watches a full
 * update and shows a success or failure icon on a floating view. startAddDebugIconTask sets a
 * running flag and registers update, download and install listeners only on its first call. The
 * update-info callback sets the expected total, success callbacks raise a counter, and any failure
 * callback ends the task. All counter state is static and shared, and each end of the task resets
 * it before posting the icon to the main thread.
 */
package com.meituan.android.mrn.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.utils.FloatViewManager;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MRNAutoTestDownloadUtils {
    static {
        PaladinResources.record("abee658c775fe2431d7734b559334ddb");
    }

    private static String TAG = "AutoTestDownloadUtils";


    /**
     * Last list parsed by adbDebug and read by needLock; every non-empty input replaces it, even
     * with null or an empty list when the JSON holds no usable bundles.
     */
    private static List<Bundle> bundleList;


    //    全量包下载成功后添加 Debug icon 的任务相关参数
    private static boolean mIsAddDebugIconTaskRunning = false;
    /**
     * Keeps repeated startAddDebugIconTask calls from registering the listeners twice; it is never
     * reset.
     */
    private static boolean sDebugIconListenersAdded = false;
    /**
     * Expected number of bundles for the running task; 0 means not yet known, which
     * setBundleListSize relies on to accept only the first total.
     */
    private static int mBundleListSize = 0;
    /**
     * Success events counted so far; reset together with the size whenever the task ends.
     */
    private static int mDownloadedBundleCount = 0;
    /**
     * Bound to the main looper, so FloatViewManager is called on the UI thread whatever thread
     * ended the task.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Expects a JSON object whose "bundles" member maps to a Bundle list; input that isn't a JSON
     * object makes the parser or getAsJsonObject throw. A missing "bundles" member leaves
     * bundleList null, so needLock then returns false and nothing is downloaded.
     */
    public synchronized static void adbDebug(String bundleListStr) {
        if(TextUtils.isEmpty(bundleListStr)){
            return;
        }
        JsonParser parser = new JsonParser();
        JsonElement json = parser.parse(bundleListStr);
        JsonObject response = json.getAsJsonObject();
        bundleList = new Gson().fromJson(response.get("bundles"), new TypeToken<List<Bundle>>() {
        }.getType());
        if (bundleList != null && bundleList.size()>0) {
            MRNUpdater.getShareInstance().downloadExplicitBundles(bundleList);
        }
    }

    /**
     * True only when both name and version equal those of an entry from the last adbDebug list;
     * null entries are skipped and an empty name or version gives false.
     */
    public synchronized static boolean needLock(String bundleName, String bundleVersion) {
        if(bundleList!=null && bundleList.size()>0 && !TextUtils
                .isEmpty(bundleName) && !TextUtils.isEmpty(bundleVersion)) {
            for (Bundle bundle : bundleList) {
                if (bundle != null && TextUtils.equals(bundleName, bundle.bundleName)
                        && TextUtils.equals(bundleVersion, bundle.bundleVersion)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Registers a float-view config for the homepage main activity instead of drawing at once;
     * onCreateView builds the view for whatever activity it is given.
     */
    private static void showStatusIcon(boolean isSuccess) {
        Log.d(TAG, String.format("自动化测试-全量包拉取后增加 Debug Icon 任务: 开始显示任务%s图标", isSuccess ? "成功" : "失败"));
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                FloatViewManager.getInstance().addConfig(
                        new FloatViewManager.FloatViewConfig("com.meituan.android.pt.homepage.activity.MainActivity", new FloatViewManager.IViewCreator() {
                            @Override
                            public View onCreateView(Activity activity) {
                                Log.d(TAG, String.format("自动化测试-全量包拉取后增加 Debug Icon 任务: 创建任务%s图标", isSuccess ? "成功" : "失败"));
                                RelativeLayout relativeLayout = new RelativeLayout(activity);
                                RelativeLayout.LayoutParams layoutParams =
                                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);
                                // The container fills the parent so the icon can sit against its
                                // right edge.
                                relativeLayout.setLayoutParams(layoutParams);

                                TextView debugIcon = new TextView(activity);
                                debugIcon.setText(isSuccess ? "\uD83D\uDE01" : "\uD83D\uDE2D");
                                // The content description, not the glyph, tells success from
                                // failure for anything that looks up views by description.
                                debugIcon.setContentDescription(isSuccess ? "mrn_download_success" : "mrn_download_fail");
                                RelativeLayout.LayoutParams debugIconParams =
                                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                debugIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                // -1 is RelativeLayout.TRUE, so this enables vertical centering
                                // just like the single-argument rule above it.
                                debugIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                                relativeLayout.addView(debugIcon, debugIconParams);
                                return relativeLayout;
                            }
                        })
                );
            }
        });
    }

    /**
     * Does nothing when no task runs, so several failure callbacks in a row show only one failure
     * icon.
     */
    public synchronized static void addDebugIconTaskFail() {
        if (mIsAddDebugIconTaskRunning) {
            Log.d(TAG, "自动化测试-全量包拉取后增加 Debug Icon 任务: 任务失败");
            mIsAddDebugIconTaskRunning = false;
            mDownloadedBundleCount = 0;
            mBundleListSize = 0;
            showStatusIcon(false);
        }
    }

    /**
     * Called by both the download and the install success callbacks. Example: with a total of 3,
     * the third call reaches 3 >= 3, resets the state and shows the success icon. If no total has
     * been set yet the size is 0, so the first call already passes the check.
     */
    private synchronized static void increaseDownloadedBundleCount() {
        if (mIsAddDebugIconTaskRunning) {
            mDownloadedBundleCount++;
            Log.d(TAG, String.format("自动化测试-全量包拉取后增加 Debug Icon 任务: 增加包计数 %s/%s", mDownloadedBundleCount, mBundleListSize));
            if (mDownloadedBundleCount >= mBundleListSize) {
                mIsAddDebugIconTaskRunning = false;
                mDownloadedBundleCount = 0;
                mBundleListSize = 0;
                showStatusIcon(true);
            }
        }
    }

    public static boolean isAddDebugIconTaskRunning() {
        return mIsAddDebugIconTaskRunning;
    }

    /**
     * Sets the running flag and, on the first call only, adds three listeners. The total comes from the update-info
     * callback, and the counts come from the download and install callbacks.
     */
    public static void startAddDebugIconTask(Context context) {
        // 开启全量包测试任务
        mIsAddDebugIconTaskRunning = true;
        // Only the registration check is locked; the running flag above is set on every call, so a
        // later call restarts the task with the listeners already in place.
        synchronized (MRNAutoTestDownloadUtils.class) {
            if (sDebugIconListenersAdded) {
                return;
            }
            sDebugIconListenersAdded = true;
        }
        // 监听拉取新包是否成功
        MRNUpdater.getShareInstance().addUpdateListener(new IMRNUpdateListener() {
            @Override
            public void onFetchUpdateInfoFail(Throwable e) {
                Log.d(TAG, "自动化测试-全量包拉取后增加 Debug Icon 任务: 拉取更新信息失败");
                addDebugIconTaskFail();
            }

            @Override
            public void onFetchUpdateInfoSuccess(boolean isFullBundle, List<Bundle> bundles,
                                                 List<BundleInfo> removeBundles) {
                Log.d(TAG, "自动化测试-全量包拉取后增加 Debug Icon 任务: 拉取更新信息成功");
                // Only full updates set a total; other update info leaves the count unset.
                if (isFullBundle && bundles != null) {
                    // The set counts each bundle once under Bundle's equals and hashCode,
                    // including meta bundles listed under several parents. Example: A with meta M
                    // and B with meta M give {M, A, B}, a total of 3.
                    Set<Bundle> bundleSet = new HashSet<>();
                    for (Bundle bundle : bundles) {
                        if (bundle.meta != null) {
                            for (Bundle metaBundle : bundle.meta) {
                                bundleSet.add(metaBundle);
                            }
                        }
                        bundleSet.add(bundle);
                    }
                    setBundleListSize(bundleSet.size());
                }
            }
        });
        // 监听包下载和解压结果
        MRNUpdater.getShareInstance().addMRNDownloadListener(new MRNDownloadListener() {
            @Override
            public void onDownloadSuccess(String bundleName, String bundleVersion, File
                    file, String version, MRNUrlModel urlModel) {
                increaseDownloadedBundleCount();
            }

            @Override
            public void onStartDownload(String bundleName, String bundleVersion, String version) {

            }

            @Override
            public void onDownloadFail(String bundleName, String bundleVersion, String version,
                                       MRNUrlModel urlModel) {
                addDebugIconTaskFail();
            }

            @Override
            public void unZipFail(String bundleName, String version, String msg) {
                addDebugIconTaskFail();
            }

            @Override
            public void unZipSuccess(String bundleName, String version, File zipFile) {

            }
        });
        // 监听包安装结果
        MRNUpdater.getShareInstance().getBundleInstaller().addBundleInstallListener(new BundleInstallListener() {
            @Override
            public void onBundleInstallSuccess(@NonNull BundleInstallListener.BundleInstallSuccessEvent event) {
                increaseDownloadedBundleCount();
            }

            @Override
            public void onBundleInstallFail(@NonNull BundleInstallListener.BundleInstallFailEvent event) {
                addDebugIconTaskFail();
            }

            @Override
            public void onBundleInstallStart(@NonNull BundleInstallListener.BundleInstallStartEvent event) {

            }
        });
    }

    /**
     * Accepts only the first total of a running task; later update-info results are ignored until
     * the task ends and resets the size to 0.
     */
    private synchronized static void setBundleListSize(int size) {
        if (mIsAddDebugIconTaskRunning && mBundleListSize <= 0) {
            Log.d(TAG, "自动化测试-全量包拉取后增加 Debug Icon 任务: 设置包总数");
            mBundleListSize = size;
        }
    }
}
