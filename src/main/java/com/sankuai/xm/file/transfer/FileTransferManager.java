/*
 * Starts uploads and downloads, each as a task registered under a string key, and returns a
 * numeric transfer id or a negative code. Each start method checks its input, then under the
 * instance lock rejects a key already registered, takes the next id from taskSeq, prepares the
 * task, stamps key and id on its config and registers it. It then posts state 3 to listeners and
 * hands a runnable to ThreadPoolScheduler. The runnable subscribes this manager to the task and
 * runs it; unless the task ends in state 4, it then unsubscribes and unregisters it. cancelTask
 * and cancelDownloadTask stop a registered task and clear state-4 entries.
 */
package com.sankuai.xm.file.transfer;

import android.text.TextUtils;

import com.sankuai.xm.file.transfer.download.im.BaseDownloadTask;
import com.sankuai.xm.file.transfer.download.im.ExtraDownloadTask;
import com.sankuai.xm.file.transfer.download.im.FileDownloadTask;
import com.sankuai.xm.file.transfer.download.im.OptionDownloadTask;
import com.sankuai.xm.file.transfer.download.im.PathDownloadTask;
import com.sankuai.xm.file.transfer.upload.FileUploadTask;
import com.sankuai.xm.file.transfer.upload.im.AlternateLargeUploadTask;
import com.sankuai.xm.file.transfer.upload.im.AlternateSmallUploadTask;
import com.sankuai.xm.file.transfer.upload.im.LargeUploadTask;
import com.sankuai.xm.file.transfer.upload.im.OptionUploadTask;
import com.sankuai.xm.file.transfer.upload.im.OversizeUploadTask;
import com.sankuai.xm.file.transfer.upload.im.SimpleUploadTask;
import com.sankuai.xm.file.transfer.upload.im.SmallUploadTask;
import com.sankuai.xm.file.transfer.upload.im.StandardUploadTask;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.Iterator;

/**
 * Start methods return -2 for an empty path or key or, where checked, a missing file. They return
 * -1 when the key is already registered, -5 for an oversized file in the options upload, and
 * otherwise the new transfer id.
 */
public class FileTransferManager extends BaseTransferManager {
    static {
        com.meituan.android.paladin.b.a("8e6734f2d9828e3e5915a7b92a2aa9a8");
    }

    /**
     * Only an empty path is rejected here; the file's existence is not checked. The key is the
     * path plus the id, e.g. path "/a/b.jpg" with id 42 gives "/a/b.jpg42".
     */
    public int uploadFileSimple(String path, int type, long id, int category, int flags) {
        if (TextUtils.isEmpty(path)) {
            return -2;
        }
        String buildTaskId = buildTaskId(path, id);
        int transferId;
        SimpleUploadTask task;
        // The check, id allocation and registration share one lock, so two calls with the same key
        // cannot both pass containsTask.
        synchronized (this) {
            if (containsTask(buildTaskId)) {
                return -1;
            }
            // Pre-increment: with taskSeq at 0, this call gets id 1 and leaves taskSeq at 1.
            transferId = taskSeq + 1;
            taskSeq = transferId;
            task = new SimpleUploadTask(type, id, path, category, flags);
            task.prepare();
            task.getConfig().setTaskKey(buildTaskId);
            task.getConfig().setTransferId(transferId);
            putTask(buildTaskId, task);
        }
        // Posted after leaving the lock, so listeners run without it. It is also posted before
        // scheduling, so it reaches them ahead of any event the task raises once the runnable
        // subscribes this manager.
        onStateChanged(task.getConfig(), 3);
        ThreadPoolScheduler.getInstance().execute(2, 3, new UploadTaskRunnable(buildTaskId, task));
        return transferId;
    }

    /**
     * Delegates with alternate false, so it picks LargeUploadTask or SmallUploadTask by file size.
     */
    public int uploadFileWithText(String path, int type, long id, String text, int category, int flags) {
        return startUploadTask(path, type, id, text, category, flags, false);
    }

    /**
     * Chooses the task by file length. Above 31457280 bytes (30 × 1024 × 1024) it builds an
     * OversizeUploadTask that gets the text; otherwise a StandardUploadTask that gets the flag.
     * The other argument is not used in either branch. A file of exactly 31457280 bytes takes the
     * standard branch.
     */
    public int uploadFileWithFlag(String path, int type, long id, boolean flag, String text, int category, int flags) {
        if (TextUtils.isEmpty(path)) {
            return -2;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -2;
        }
        String buildTaskId = buildTaskId(path, id);
        int transferId;
        TransferTask task;
        synchronized (this) {
            if (containsTask(buildTaskId)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            if (file.length() > 31457280) {
                task = new OversizeUploadTask(type, id, path, category, flags);
                ((OversizeUploadTask) task).setText(text);
                task.prepare();
                task.getConfig().setTaskKey(buildTaskId);
                task.getConfig().setTransferId(transferId);
            } else {
                task = new StandardUploadTask(type, id, path, category, flags);
                ((StandardUploadTask) task).setFlag(flag);
                task.prepare();
                task.getConfig().setTaskKey(buildTaskId);
                task.getConfig().setTransferId(transferId);
            }
            putTask(buildTaskId, task);
        }
        onStateChanged(task.getConfig(), 3);
        ThreadPoolScheduler.getInstance().execute(2, 3, new UploadTaskRunnable(buildTaskId, task));
        return transferId;
    }

    /**
     * A file over 31457280 bytes is rejected with -5 before the registry is touched, so it uses no
     * transfer id. All three options and the text go to one OptionUploadTask.
     */
    public int uploadFileWithOptions(String path, int type, long id, boolean primaryOption, boolean secondaryOption, boolean tertiaryOption, String text, int category, int flags) {
        if (TextUtils.isEmpty(path)) {
            return -2;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -2;
        }
        if (file.length() > 31457280) {
            return -5;
        }
        String buildTaskId = buildTaskId(path, id);
        int transferId;
        OptionUploadTask task;
        synchronized (this) {
            if (containsTask(buildTaskId)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            task = new OptionUploadTask(type, id, path, category, flags);
            task.setText(text);
            task.setPrimaryOption(primaryOption);
            task.setSecondaryOption(secondaryOption);
            task.setTertiaryOption(tertiaryOption);
            task.prepare();
            task.getConfig().setTaskKey(buildTaskId);
            task.getConfig().setTransferId(transferId);
            putTask(buildTaskId, task);
        }
        onStateChanged(task.getConfig(), 3);
        ThreadPoolScheduler.getInstance().execute(2, 3, new UploadTaskRunnable(buildTaskId, task));
        return transferId;
    }

    /**
     * uploadType takes the place of the id in the key, so path "/a/b.pdf" with uploadType 1 gives
     * "/a/b.pdf1".
     */
    public int uploadFileWithName(String path, String name, int uploadType) {
        if (TextUtils.isEmpty(path)) {
            return -2;
        }
        if (!new File(path).exists()) {
            return -2;
        }
        String buildTaskId = buildTaskId(path, uploadType);
        int transferId;
        TransferTask task;
        synchronized (this) {
            if (containsTask(buildTaskId)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            task = new FileUploadTask(path, name, uploadType);
            task.prepare();
            task.getConfig().setTaskKey(buildTaskId);
            task.getConfig().setTransferId(transferId);
            putTask(buildTaskId, task);
        }
        onStateChanged(task.getConfig(), 3);
        // Scheduled with arguments 1 and 5, unlike the 2 and 3 the other uploads pass.
        ThreadPoolScheduler.getInstance().execute(1, 5, new UploadTaskRunnable(buildTaskId, task));
        return transferId;
    }

    /**
     * Shared by uploadFileWithText and uploadFileWithTextAndDelete; alternate selects the
     * Alternate task classes.
     */
    private int startUploadTask(String path, int type, long id, String text, int category, int flags, boolean alternate) {
        TransferTask transferTask;
        if (TextUtils.isEmpty(path)) {
            return -2;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -2;
        }
        String buildTaskId = buildTaskId(path, id);
        int transferId;
        synchronized (this) {
            if (containsTask(buildTaskId)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            // Files above 1048576 bytes (1024 × 1024) take the large task. A file of exactly
            // 1048576 bytes, or an empty one, takes the small task. Both tasks get the text.
            if (file.length() > 1048576) {
                transferTask = alternate ? new AlternateLargeUploadTask(type, id, path, category, flags) : new LargeUploadTask(type, id, path, category, flags);
                ((LargeUploadTask) transferTask).setText(text);
                transferTask.prepare();
                transferTask.getConfig().setTaskKey(buildTaskId);
                transferTask.getConfig().setTransferId(transferId);
            } else {
                transferTask = alternate ? new AlternateSmallUploadTask(type, id, path, category, flags) : new SmallUploadTask(type, id, path, category, flags);
                ((SmallUploadTask) transferTask).setText(text);
                transferTask.prepare();
                transferTask.getConfig().setTaskKey(buildTaskId);
                transferTask.getConfig().setTransferId(transferId);
            }
            putTask(buildTaskId, transferTask);
        }
        onStateChanged(transferTask.getConfig(), 3);
        ThreadPoolScheduler.getInstance().execute(2, 3, new UploadTaskRunnable(buildTaskId, transferTask));
        return transferId;
    }

    /**
     * Same as uploadFileWithText but with alternate true, so the Alternate large or small task is
     * used.
     */
    public int uploadFileWithTextAndDelete(String path, int type, long id, String text, int category, int flags) {
        return startUploadTask(path, type, id, text, category, flags, true);
    }

    /**
     * Downloads are keyed by the resource key itself, not path plus id, so a second download of
     * the same key is refused with -1 even to another target. Uploads and downloads share one
     * registry, so a download key equal to a live upload's key is refused too.
     */
    public int downloadFile(String extra, long id, String key, String name, String target) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(target)) {
            return -2;
        }
        int transferId;
        FileDownloadTask task;
        synchronized (this) {
            if (containsTask(key)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            task = new FileDownloadTask(extra, id, key, name, target);
            task.prepare();
            task.getConfig().setTaskKey(key);
            task.getConfig().setTransferId(transferId);
            putTask(key, task);
        }
        onStateChanged(task.getConfig(), 3);
        // Downloads are scheduled with 3 and 3, unlike the uploads' 2 and 3.
        ThreadPoolScheduler.getInstance().execute(3, 3, new DownloadTaskRunnable(key, task));
        return transferId;
    }

    /**
     * Identical to downloadFile, except that it builds an ExtraDownloadTask.
     */
    public int downloadFileWithExtra(String extra, long id, String key, String name, String target) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(target)) {
            return -2;
        }
        int transferId;
        ExtraDownloadTask task;
        synchronized (this) {
            if (containsTask(key)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            task = new ExtraDownloadTask(extra, id, key, name, target);
            task.prepare();
            task.getConfig().setTaskKey(key);
            task.getConfig().setTransferId(transferId);
            putTask(key, task);
        }
        onStateChanged(task.getConfig(), 3);
        ThreadPoolScheduler.getInstance().execute(3, 3, new DownloadTaskRunnable(key, task));
        return transferId;
    }

    /**
     * Passes empty extra and name to downloadFileWithExtra.
     */
    public int downloadFileByPath(long id, String key, String target) {
        return downloadFileWithExtra("", id, key, "", target);
    }

    /**
     * Same flow, but with a PathDownloadTask.
     */
    public int downloadFileWithPath(String extra, long id, String key, String name, String target) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(target)) {
            return -2;
        }
        int transferId;
        PathDownloadTask task;
        synchronized (this) {
            if (containsTask(key)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            task = new PathDownloadTask(extra, id, key, name, target);
            task.prepare();
            task.getConfig().setTaskKey(key);
            task.getConfig().setTransferId(transferId);
            putTask(key, task);
        }
        onStateChanged(task.getConfig(), 3);
        ThreadPoolScheduler.getInstance().execute(3, 3, new DownloadTaskRunnable(key, task));
        return transferId;
    }

    /**
     * Short form with empty extra and name.
     */
    public int downloadFileWithPath(long id, String key, String target) {
        return downloadFileWithPath("", id, key, "", target);
    }

    /**
     * Short form of downloadFile with empty extra and name, so it uses FileDownloadTask.
     */
    public int downloadFileByUrl(long id, String key, String target) {
        return downloadFile("", id, key, "", target);
    }

    /**
     * Short form of downloadFileWithOptions, so it uses OptionDownloadTask.
     */
    public int downloadFileByKey(long id, String key, String target) {
        return downloadFileWithOptions("", id, key, "", target);
    }

    /**
     * Same flow, but with an OptionDownloadTask.
     */
    public int downloadFileWithOptions(String extra, long id, String key, String name, String target) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(target)) {
            return -2;
        }
        int transferId;
        OptionDownloadTask task;
        synchronized (this) {
            if (containsTask(key)) {
                return -1;
            }
            transferId = taskSeq + 1;
            taskSeq = transferId;
            task = new OptionDownloadTask(extra, id, key, name, target);
            task.prepare();
            task.getConfig().setTaskKey(key);
            task.getConfig().setTransferId(transferId);
            putTask(key, task);
        }
        onStateChanged(task.getConfig(), 3);
        ThreadPoolScheduler.getInstance().execute(3, 3, new DownloadTaskRunnable(key, task));
        return transferId;
    }

    /**
     * Returns -2 for an empty key, -4 when no registered task's config carries that key, and 0
     * otherwise. Only the first match is cancelled.
     */
    public synchronized int cancelTask(String taskKey) {
        boolean found;
        if (TextUtils.isEmpty(taskKey)) {
            return -2;
        }
        found = false;
        Iterator<String> it = this.tasks.keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String next = it.next();
            TransferTask transferTask = this.tasks.get(next);
            if (taskKey.equals(transferTask.getConfig().getTaskKey())) {
                found = true;
                // Read before cancel(), so the removal choice rests on the state the task had when
                // the cancel was asked for.
                int state = transferTask.getConfig().getState();
                transferTask.cancel();
                // The runnable leaves a task registered when it ends in state 4, so such a task is
                // unsubscribed and unregistered here. In any other state, removal is left to the
                // runnable after execute() returns.
                if (state == 4) {
                    transferTask.removeListener(this);
                    // Removing through the map while iterating its key set is allowed for
                    // ConcurrentHashMap, and the loop breaks right after.
                    this.tasks.remove(next);
                }
                break;
            }
        }
        if (!found) {
            return -4;
        }
        return 0;
    }

    /**
     * Like cancelTask, but it only considers download tasks and matches on getResourceKey()
     * instead of the config's task key.
     */
    public synchronized int cancelDownloadTask(String resourceKey) {
        boolean found;
        if (TextUtils.isEmpty(resourceKey)) {
            return -2;
        }
        found = false;
        Iterator<String> it = this.tasks.keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String next = it.next();
            TransferTask registered = this.tasks.get(next);
            // Upload tasks share the registry and are skipped here.
            if (!(registered instanceof BaseDownloadTask)) {
                continue;
            }
            BaseDownloadTask downloadTask = (BaseDownloadTask) registered;
            if (resourceKey.equals(downloadTask.getResourceKey())) {
                found = true;
                int state = downloadTask.getConfig().getState();
                downloadTask.cancel();
                if (state == 4) {
                    downloadTask.removeListener(this);
                    this.tasks.remove(next);
                }
                break;
            }
        }
        if (!found) {
            return -4;
        }
        return 0;
    }

    /**
     * Plain concatenation with no separator: "/a/b.jpg" and 42 give "/a/b.jpg42".
     */
    public String buildTaskId(String path, long id) {
        return path + id;
    }

    /**
     * Runs on a pool thread; its body matches UploadTaskRunnable.
     */
    private class DownloadTaskRunnable implements Runnable {
        private String taskId;
        private TransferTask task;

        public DownloadTaskRunnable(String taskId, TransferTask transferTask) {
            this.taskId = taskId;
            this.task = transferTask;
        }

        @Override // java.lang.Runnable
        public void run() {
            // Subscribing before execute() routes the task's state, progress and error events
            // through this manager to its listeners, and lets onError unregister the task.
            this.task.addListener(FileTransferManager.this);
            this.task.execute();
            // Any final state other than 4 frees the key for a new transfer. A state-4 task keeps
            // its entry and subscription until cancelTask or cancelDownloadTask removes them.
            if (this.task.getConfig().getState() != 4) {
                this.task.removeListener(FileTransferManager.this);
                FileTransferManager.this.removeTask(this.taskId);
            }
        }
    }

    /**
     * Same lifecycle as DownloadTaskRunnable, used by every upload start method.
     */
    private class UploadTaskRunnable implements Runnable {
        private String taskId;
        private TransferTask task;

        public UploadTaskRunnable(String taskId, TransferTask transferTask) {
            this.taskId = taskId;
            this.task = transferTask;
        }

        @Override // java.lang.Runnable
        public void run() {
            this.task.addListener(FileTransferManager.this);
            this.task.execute();
            if (this.task.getConfig().getState() != 4) {
                this.task.removeListener(FileTransferManager.this);
                FileTransferManager.this.removeTask(this.taskId);
            }
        }
    }
}
