package com.dianping.codelog;

import com.dianping.codelog.Appender.FileAppender;

final class NovaCodeLog$1 implements Runnable {
    LogCallback callback;
    int index;

    /**
     * Passes the file appender's logs for index to callback. Does nothing when callback is null.
     */
    @Override  public void run() {
        if (this.callback != null) {
            this.callback.onResult(FileAppender.getInstance().tailNLinesLog(this.index));
        }
    }
}
