/*
 * Base runnable for loader tasks: it fixes the session it serves and records its creation time on
 * the elapsed-realtime clock, which wall-clock changes do not affect.
 */
package com.dianping.imagemanager.image.loader;

import android.os.SystemClock;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

abstract class BaseTask<Request extends BaseImageRequest, Session extends BaseSession<Request>> implements Runnable {
    public final Session session;
    protected long createAtTimestamp;

    public BaseTask(Session session) {
        this.createAtTimestamp = SystemClock.elapsedRealtime();
        this.session = session;
    }
}
