/*
 * Keeps a registry of transfer tasks by task key and relays each transfer event it receives to a
 * list of registered listeners. It is itself a TransferListener, so subclasses subscribe it to
 * tasks, and task events pass through onStateChanged, onProgress or onError here before fanning
 * out. Listener and registry access is guarded by the instance lock, while callbacks run outside
 * it on a copied list. An error event also drops the task from the registry.
 */
package com.sankuai.xm.file.transfer;

import android.text.TextUtils;

import com.sankuai.xm.file.bean.UploadConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseTransferManager implements TransferListener {
    static {
        com.meituan.android.paladin.b.a("42f192614c9c350b1006ff78bfb8fe6e");
    }
    /**
     * Static, so shared by all instances: the last transfer id handed out. Subclasses raise it by
     * one per new task, so the first task gets 1.
     */
    protected static int taskSeq = 0;
    protected List<TransferListener> listeners = new ArrayList();
    /**
     * A concurrent map, so entries can be removed while its key set is being iterated without
     * throwing.
     */
    protected Map<String, TransferTask> tasks = new ConcurrentHashMap();

    /**
     * Null and already-present listeners are ignored, so each listener is notified at most once
     * per event.
     */
    public synchronized void addListener(TransferListener transferListener) {
        if (transferListener != null) {
            if (!this.listeners.contains(transferListener)) {
                this.listeners.add(transferListener);
            }
        }
    }

    /**
     * Returns null for an empty key or when no registered task has that key; otherwise returns the
     * matching task's config.
     */
    public synchronized UploadConfig getTaskInfo(String taskKey) {
        if (TextUtils.isEmpty(taskKey)) {
            return null;
        }
        for (String key : this.tasks.keySet()) {
            if (key.equals(taskKey)) {
                return this.tasks.get(key).getConfig();
            }
        }
        return null;
    }

    protected synchronized void putTask(String taskKey, TransferTask transferTask) {
        this.tasks.put(taskKey, transferTask);
    }

    protected synchronized void removeTask(String taskKey) {
        Iterator<String> it = this.tasks.keySet().iterator();
        while (true) {
            if (it.hasNext()) {
                String next = it.next();
                if (next.equals(taskKey)) {
                    this.tasks.remove(next);
                    break;
                }
            } else {
                break;
            }
        }
    }

    public synchronized boolean containsTask(String taskKey) {
        for (String key : this.tasks.keySet()) {
            if (key.equals(taskKey)) {
                return true;
            }
        }
        return false;
    }

    @Override // com.sankuai.xm.file.transfer.TransferListener
    public void onStateChanged(UploadConfig uploadConfig, int state) {
        List<TransferListener> arrayList;
        // Copy the listeners under the lock, then call them unlocked, so a callback can add
        // listeners without blocking or disturbing this loop.
        synchronized (this) {
            arrayList = new ArrayList<>();
            arrayList.addAll(this.listeners);
        }
        for (TransferListener transferListener : arrayList) {
            transferListener.onStateChanged(uploadConfig, state);
        }
    }

    @Override // com.sankuai.xm.file.transfer.TransferListener
    public void onProgress(UploadConfig uploadConfig, double progress, double total) {
        List<TransferListener> arrayList;
        synchronized (this) {
            arrayList = new ArrayList<>();
            arrayList.addAll(this.listeners);
        }
        for (TransferListener transferListener : arrayList) {
            transferListener.onProgress(uploadConfig, progress, total);
        }
    }

    @Override // com.sankuai.xm.file.transfer.TransferListener
    public void onError(UploadConfig uploadConfig, int code, String message) {
        List<TransferListener> arrayList;
        synchronized (this) {
            arrayList = new ArrayList<>();
            arrayList.addAll(this.listeners);
        }
        // Removes the registry entry whose key equals the config's getKey() value before listeners
        // hear of the error.
        removeTask(uploadConfig.getKey());
        for (TransferListener transferListener : arrayList) {
            transferListener.onError(uploadConfig, code, message);
        }
    }
}
