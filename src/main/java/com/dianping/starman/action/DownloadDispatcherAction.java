/*
 * Dispatcher contract: submit a DownloadTask with exec, cancel one with cancel, and hand back a
 * DownloadCell through finish.
 */
package com.dianping.starman.action;

import com.dianping.starman.DownloadCell;
import com.dianping.starman.DownloadTask;

public interface DownloadDispatcherAction {

    void exec(DownloadTask task);

    void finish(DownloadCell cell);

    void cancel(DownloadTask task);

}
