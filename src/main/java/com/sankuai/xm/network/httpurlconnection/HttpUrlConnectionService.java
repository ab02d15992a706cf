package com.sankuai.xm.network.httpurlconnection;

import android.content.Context;

import com.sankuai.xm.network.Request2;
import com.sankuai.xm.network.http.HttpEngineFactory;

/**
 * Process-wide singleton, created eagerly when the class loads; the overrides here only delegate
 * to BaseHttpService.
 */
public class HttpUrlConnectionService extends BaseHttpService {

    private static final HttpUrlConnectionService INSTANCE;

    static {
        com.meituan.android.paladin.b.a("866d930ff63acc602f966da3c108f4cd");
        INSTANCE = new HttpUrlConnectionService();
    }

    @Override
    public void init(Context context) {
        // HttpEngineFactory is initialised before the base service, so the engine exists by the
        // time super.init runs.
        HttpEngineFactory.init(context);
        super.init(context);
    }

    public static HttpUrlConnectionService getInstance() {
        return INSTANCE;
    }

    @Override
    public void enqueue(Request2 request) {
        super.enqueue(request);
    }

    @Override
    public void remove(Request2 request) {
        super.remove(request);
    }

    @Override
    public void enqueue(Request2 request, int timeSlice) {
        super.enqueue(request, timeSlice);
    }

    @Override
    public void schedule(HttpUrlConnectionTask task, long delayInMs) {
        super.schedule(task, delayInMs);
    }

    /**
     * Public entry point that forwards to the base cancelTask.
     */
    public void cancel(HttpUrlConnectionTask task) {
        super.cancelTask(task);
    }
}
