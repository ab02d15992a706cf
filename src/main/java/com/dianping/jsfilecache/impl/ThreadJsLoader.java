/*
 * Downloads a URI's content on a new thread started for each load call, and reports the text or an
 * error to the callback from that background thread.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.jsfilecache.callback.Callback2;
import com.dianping.jsfilecache.interfaces.Fetcher;
import com.dianping.jsfilecache.utils.HttpJsDownloader;
import com.meituan.android.paladin.b;

public class ThreadJsLoader implements Fetcher {

    final static class InstanceHolder {
        static ThreadJsLoader INSTANCE = new ThreadJsLoader();
    }

    static {
        b.a("a0b10aae357d306de309d41f02411bfc");
    }

    private ThreadJsLoader() {

    }

    public static ThreadJsLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void load(final Uri uri, final Callback2 callback) {
        //创建一个新线程并且开始执行
        new Thread(new Runnable() {
            public void run() {
                // Blocks this worker thread; the downloader returns null on any failure, and null
                // or empty content is reported as "result is null".
                String content = HttpJsDownloader.fetchContent(uri.toString());
                if (callback != null) {
                    if (TextUtils.isEmpty(content)) {
                        callback.error("result is null");
                    } else {
                        callback.fetch(content);
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing: a download that has started still runs and reports.
     */
    @Override
    public void cancel(Callback2 callback) {
    }

}
