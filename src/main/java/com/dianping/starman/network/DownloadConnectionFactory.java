/*
 * Single shared factory that turns a URL into a DownloadConnect connection; callers get the
 * instance through instance() and then call create once per request.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.DownloadConnectionAction;
import com.meituan.android.paladin.b;

/**
 * Description : DownloadConnectionFactory
 */

public class DownloadConnectionFactory implements DownloadConnectionAction.Factory {

    static {
        b.a("ae38e3718b3a1a525305a88348e507a6");
    }

    private DownloadConnectionFactory() {
    }

    /**
     * Volatile so that a thread skipping the lock in instance() sees a fully constructed object,
     * which the double-checked locking depends on.
     */
    private volatile static DownloadConnectionFactory downloadConnectionFactory;

    public static DownloadConnectionFactory instance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (downloadConnectionFactory == null) {
            synchronized (DownloadConnectionFactory.class) {
                if (downloadConnectionFactory == null)
                    downloadConnectionFactory = new DownloadConnectionFactory();
            }
        }
        return downloadConnectionFactory;
    }

    @Override
    public DownloadConnectionAction create(String url) {
        // Each call builds a new connection object, so nothing is shared between requests.
        return new DownloadConnect(url);
    }
}
