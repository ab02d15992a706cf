/*
 * Loads a list of URLs one after another on a shared single-thread executor. It reports each
 * success or failure, then a final summary, to a BatchDownloadListener on the main thread. run
 * fills the success, failure and result lists in URL order and posts message codes whose arg1 is
 * an index into those lists. The main-thread Handler reads the lists back by that index. The
 * constructor copies the URL list, so later changes to the caller's list do not affect the task.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.imagemanager.image.loader.GenericImageLoader;
import com.dianping.imagemanager.utils.ThreadHelper;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 批量下载/预加载.
 */
public class PreloadTask implements Runnable {
    static {
        com.meituan.android.paladin.b.a("fafffaa49bf9122f6cdeaa50469d6c3d");
    }

    /**
     * Holds at most 128 waiting tasks. Under DiscardOldestPolicy, a task arriving when the queue
     * is full pushes out the oldest waiting one instead of being rejected.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    public static final ThreadPoolExecutor executor = Jarvis.newThreadPoolExecutor("dpimage-preload",
            1, 1, 30, TimeUnit.SECONDS, workQueue, new ThreadHelper.ThreadFactoryImpl("dpimage-preload"),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        // Lets the only worker thread exit after 30 idle seconds, so no thread lingers between
        // batches.
        executor.allowCoreThreadTimeOut(true);
    }

    ArrayList<String> urls;
    ArrayList<String> succeededUrls;
    ArrayList<String> failedUrls;

    private ArrayList<ImageResult> results;
    private BatchDownloadListener callback;
    private boolean cancelled = false;
    private boolean preferMemory = false;
    private boolean stopOnFailure = false;

    private ImageDownloader downloader = ImageDownloader.getInstance();

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages already posted are still dropped if cancelled has become true by the time
            // they are handled.
            if (callback == null || cancelled) {
                return;
            }
            switch (msg.what) {
                case 1:
                    callback.onSucceed(succeededUrls.get(msg.arg1), results.get(msg.arg1));
                    break;
                case 2:
                    callback.onFailed(failedUrls.get(msg.arg1));
                    break;
                case 3:
                    callback.onAllSucceed(results);
                    break;
                case 4:
                    callback.onComplete(succeededUrls, results, failedUrls);
                    break;
                default:
                    break;
            }
        }
    };

    public PreloadTask(ArrayList<String> urls, BatchDownloadListener callback) {
        this.urls = new ArrayList<String>(urls);
        this.callback = callback;
    }

    public void setPreferMemory(boolean preferMemory) {
        this.preferMemory = preferMemory;
    }

    public void setStopOnFailure(boolean stopOnFailure) {
        this.stopOnFailure = stopOnFailure;
    }

    public void start() {
        executor.execute(this);
    }

    @Override
    public void run() {
        succeededUrls = new ArrayList<String>();
        failedUrls = new ArrayList<String>();
        results = new ArrayList<ImageResult>();

        ImageResult result;
        for (final String url : urls) {
            if (cancelled) {
                return;
            }
            result = null;
            if (!TextUtils.isEmpty(url)) {
                BaseImageRequest request;
                // Flags are 0 only when preferMemory is set and the URL does not end in .gif or
                // .mp4. For example, "a.gif" always gets 4.
                request = GenericImageLoader.getInstance().createRequest(url, preferMemory && !(url.endsWith(".gif") || url.endsWith(".mp4")) ? 0 : 4);
                result = downloader.queryResult(request);
            }
            // An empty URL leaves result null, so it counts as a failure.
            if (result != null && result.isSucceed()) {
                results.add(result);
                succeededUrls.add(url);
                Message message = mainHandler.obtainMessage(1);
                message.arg1 = succeededUrls.size() - 1;
                message.sendToTarget();
            } else {
                failedUrls.add(url);
                Message message = mainHandler.obtainMessage(2);
                message.arg1 = failedUrls.size() - 1;
                message.sendToTarget();
                // Breaking here leaves some URLs untried, so neither summary message below is
                // sent.
                if (stopOnFailure) {
                    break;
                }
            }
        }
        if (cancelled) {
            return;
        }
        // An empty URL list also passes this test, so onAllSucceed fires with an empty list.
        if (succeededUrls.size() == urls.size()) {
            mainHandler.obtainMessage(3).sendToTarget();
        } else if (succeededUrls.size() + failedUrls.size() == urls.size()) {
            mainHandler.obtainMessage(4).sendToTarget();
        }
    }
}
