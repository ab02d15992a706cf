/*
 * Copies the device log into this collector's file on a background thread while the collector is
 * started. onStart submits one task that passes the file to LogUtils.getLogCat. That task's
 * per-line callback answers with isStarted(), which ties the read to the collector's started
 * state. Reader errors go to the collector's own onError, and onStop shuts the executor down.
 */
package com.meituan.android.mrn.logCollector;

import android.content.Context;

import com.meituan.android.mrn.utils.LogUtils;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class LogCatCollector extends BaseLogCollector {
    public static final String NAME = "native";
    public static final String FILE_NAME = "native.log";
    /**
     * Null until onStart runs, which is why onStop checks it before shutting down.
     */
    private ExecutorService executorService = null;

    static {
        PaladinResources.record("2d366c820dd8333b54884db7c506dea8");
    }

    public LogCatCollector(Context context, File log) {
        super(context, log);
    }

    @Override
    protected void onStart() {
        super.onStart();
        executorService = Jarvis.newExecutorService("reportLog");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Without a target file there is nothing to write into, so the collector stops
                // itself at once.
                if(getLogFile() == null) {
                    stop();
                    return;
                }
                LogUtils.getLogCat(null, null,
                        getLogFile(), new LogUtils.GetLogCatListener() {
                            @Override
                            public boolean handleLogLine(String logLine) {
                                return isStarted();
                            }

                            @Override
                            public void onError(Throwable t) {
                                LogCatCollector.this.onError(t);
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (executorService != null) {
            // shutdown() only refuses new tasks and does not interrupt the running read; that read
            // stays bound to the per-line isStarted() answer.
            executorService.shutdown();
        }
    }
}
