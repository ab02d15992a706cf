/*
 * Runs a callback once every bundle in a group is installed, or as soon as one of them fails. A
 * task whose bundles are already present runs at once. Otherwise it is filed under the
 * "name_version" key of each bundle it waits for. When notifyTargetBundleComplete or
 * notifyTargetBundleFailed reports a bundle, the tasks under that key are re-checked, fired and
 * removed from every key. The one shared instance guards the waiting map with its own lock, and
 * callbacks run on the calling thread while that lock is held.
 */
package com.meituan.android.mrn.update;

import android.text.TextUtils;

import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BundleInstallSynergyController {

    private static final String TAG = "BundleInstallSynergyController";

    static {
        b.a("709958328bb29364bc84d85b6620d952");
    }

    public static final BundleInstallSynergyController INSTANCE = new BundleInstallSynergyController();

    /**
     * Maps a "name_version" key to the tasks waiting on it; one task sits under each of its
     * bundles' keys, so removal must visit them all. Only touched under this object's lock.
     */
    private Map<String, List<WaitingTask>> mWaitingQueue = new HashMap<>();

    private BundleInstallSynergyController() {
    }

    /**
     * Null entries are skipped, so a collection holding only nulls counts as complete, while a
     * null collection does not. The loop stops at the first missing bundle.
     */
    public boolean isTargetBundlesComplete(Collection<TargetBundle> targetBundles) {
        boolean allInstalled = true;

        if (targetBundles == null) {
            return false;
        }
        for (TargetBundle targetBundle : targetBundles) {
            if (targetBundle == null) {
                continue;
            }
            if (!isTargetBundleComplete(targetBundle.bundleName, targetBundle.bundleVersion)) {
                allInstalled = false;
                break;
            }
        }
        return allInstalled;
    }

    /**
     * A bundle is present when MRNBundleManager returns one for the pair; any Throwable from the
     * lookup counts as absent.
     */
    public static boolean isTargetBundleComplete(String bundleName, String bundleVersion) {
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(bundleVersion)) {
            return false;
        }
        boolean isDownloaded = false;
        try {
            isDownloaded = MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion) != null;
        } catch (Throwable t) {
            //ignore
        }

        return isDownloaded;
    }

    /**
     * The task waits for the bundle itself and for each of its meta bundles, whose entries must be
     * non-null.
     */
    public SynergyTaskStatus addRemoteBundleSynergyTask(Bundle bundle,
                                                        TargetBundlesCompleteCallback callback) {
        if (bundle == null) {
            return SynergyTaskStatus.ILLEGAL;
        }

        List<TargetBundle> targetBundles = new ArrayList<>();
        targetBundles.add(new TargetBundle(bundle.bundleName, bundle.bundleVersion));

        if (bundle.meta != null) {
            for (Bundle meta : bundle.meta) {
                targetBundles.add(new TargetBundle(meta.bundleName, meta.bundleVersion));
            }
        }

        return addBundleSynergyTask(targetBundles, callback);
    }

    /**
     * A null or empty collection is ILLEGAL. The callback must be non-null; it may run at once on
     * the calling thread, inside this object's lock, before RUN is returned.
     */
    public synchronized SynergyTaskStatus addBundleSynergyTask(Collection<TargetBundle> targetBundles,
                                                               TargetBundlesCompleteCallback callback) {
        if (targetBundles == null || targetBundles.size() <= 0) {
            return SynergyTaskStatus.ILLEGAL;
        }

        if (isTargetBundlesComplete(targetBundles)) {
            MRNLogan.println(TAG, String.format("addBundleSynergyTask instance run, bundles: %s",
                    ConversionUtil.toJsonString(targetBundles)));
            callback.allComplete(targetBundles);
            return SynergyTaskStatus.RUN;
        } else {
            MRNLogan.println(TAG, String.format("addBundleSynergyTask addToWaitingQueue, bundles: %s",
                    ConversionUtil.toJsonString(targetBundles)));
            addToWaitingQueue(targetBundles, callback);
            return SynergyTaskStatus.WAITING;
        }

    }

    private String getBundleId(String bundleName, String bundleVersion) {
        return bundleName + "_" + bundleVersion;
    }

    private synchronized void addToWaitingQueue(Collection<TargetBundle> targetBundles,
                                                TargetBundlesCompleteCallback callback) {
        // One task object is shared across all its keys, so a notification for any of its bundles
        // finds the same task.
        WaitingTask task = new WaitingTask();
        task.bundles = targetBundles;
        task.callback = callback;

        for (TargetBundle bundle : targetBundles) {
            if (bundle == null) {
                continue;
            }
            String id = getBundleId(bundle.bundleName, bundle.bundleVersion);
            List<WaitingTask> tasks = mWaitingQueue.get(id);
            if (tasks == null) {
                tasks = new ArrayList<>();
                mWaitingQueue.put(id, tasks);
            }
            tasks.add(task);
        }
    }

    private void removeFinishedTasks(WaitingTask task) {
        for (TargetBundle bundle : task.bundles) {
            if (bundle == null) {
                continue;
            }
            String bundleId = getBundleId(bundle.bundleName, bundle.bundleVersion);
            List<WaitingTask> tasks = mWaitingQueue.get(bundleId);
            if (tasks != null) {
                // Removal matches by identity, since WaitingTask does not override equals; emptied
                // lists are dropped so no dead keys remain.
                tasks.remove(task);
                if (tasks.size() <= 0) {
                    mWaitingQueue.remove(bundleId);
                }
            }
        }
    }

    public void notifyTargetBundleComplete(String bundleName, String bundleVersion) {
        notifyTargetBundleStatus(bundleName, bundleVersion, true, null);
    }

    public void notifyTargetBundleFailed(String bundleName, String bundleVersion, BundleInstallFailError exception) {
        notifyTargetBundleStatus(bundleName, bundleVersion, false, exception);
    }

    /**
     * 当 bundle 安装完成(失败或成功)时调用此方法
     */
    private synchronized void notifyTargetBundleStatus(String bundleName, String bundleVersion, boolean status, BundleInstallFailError exception) {
        MRNLogan.println(TAG, String.format("notifyTargetBundleStatus bundleName: %s, bundleVersion %s, success: %s",
                bundleName, bundleVersion, status));
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(bundleVersion)) {
            return;
        }

        String bundleId = getBundleId(bundleName, bundleVersion);
        List<WaitingTask> waitingTasks = mWaitingQueue.get(bundleId);
        if (waitingTasks == null) {
            return;
        }

        // A report that disagrees with MRNBundleManager is ignored: a success for a bundle it
        // can't find, or a failure for one it has, leaves the waiting tasks queued.
        if (status != isTargetBundleComplete(bundleName, bundleVersion)) {
            return;
        }

        // Fired tasks are collected and removed after the loop, because removeFinishedTasks edits
        // this same list and would break the iteration.
        List<WaitingTask> touchedTasks = new ArrayList<>();
        for (WaitingTask task : waitingTasks) {
            if (!status) {
                // 立即通知任务失败
                task.callback.anyFailed(task.bundles, new FailedBundleInfo(bundleName, bundleVersion, exception));
                touchedTasks.add(task);
                continue;
            }

            // On success a task fires only once all its bundles are present: waiting on A and B, a
            // report for A leaves it queued until B's report.
            if (isTargetBundlesComplete(task.bundles)) {
                task.callback.allComplete(task.bundles);
                touchedTasks.add(task);
            }
        }

        for (WaitingTask task : touchedTasks) {
            removeFinishedTasks(task);
        }
    }

    public interface TargetBundlesCompleteCallback {
        void allComplete(Collection<TargetBundle> targetBundles);

        void anyFailed(Collection<TargetBundle> targetBundles, FailedBundleInfo bundleInfo);
    }

    public enum SynergyTaskStatus {
        ILLEGAL,  // 传入的 targetBundles 非法
        RUN,      // 已立即执行回调
        WAITING   // 等待安装完成时触发
    }

    /**
     * A null or empty name or version makes isTargetBundleComplete report the bundle as missing.
     */
    public static class TargetBundle {
        final String bundleName;
        final String bundleVersion;

        public TargetBundle(String bundleName, String bundleVersion) {
            this.bundleName = bundleName;
            this.bundleVersion = bundleVersion;
        }
    }

    public static class FailedBundleInfo {
        public final String bundleName;
        public final String bundleVersion;
        public final BundleInstallFailError exception;

        public FailedBundleInfo(String bundleName, String bundleVersion, BundleInstallFailError exception) {
            this.bundleName = bundleName;
            this.bundleVersion = bundleVersion;
            this.exception = exception;
        }
    }

    /**
     * Pairs a callback with the full bundle set it was filed for; that set is what the callback
     * receives when it fires.
     */
    static class WaitingTask {
        Collection<TargetBundle> bundles;
        TargetBundlesCompleteCallback callback;
    }

}
