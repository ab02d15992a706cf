/*
 * Routes Request2 objects to the HttpScheduler from ExtendManager through three entry points:
 * executeRequest, postRequest, and postRequest with a delay. The wrapper binds its target once
 * when first created. Each call locks the wrapper and drops the request with a log line if no
 * scheduler is bound; otherwise it delegates, logging any exception instead of throwing it.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.log.XmLogger;
import com.sankuai.xm.network.HttpScheduler;
import com.sankuai.xm.network.Request2;

public class HttpSchedulerWrapper extends WrapperBase implements HttpScheduler {

    private static volatile HttpSchedulerWrapper instance;

    /**
     * Shared static target, null until bindTarget finds a scheduler, and read under the wrapper's
     * lock.
     */
    private static HttpScheduler target = null;

    static {
        com.meituan.android.paladin.b.a("20b1e19abd7b47f32da0539845efbf25");
    }

    public static HttpSchedulerWrapper getInstance() {
        if (instance == null) {
            synchronized (HttpSchedulerWrapper.class) {
                if (instance == null) {
                    HttpSchedulerWrapper wrapper = new HttpSchedulerWrapper();
                    wrapper.bindTarget();
                    instance = wrapper;
                }
            }
        }
        return instance;
    }

    public void bindTarget() {
        try {
            synchronized (this) {
                target = ExtendManager.getInstance().getHttpScheduler();
                if (target == null) {
                    XmLogger.log("HttpSchedulerWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "HttpSchedulerWrapper");
        }
    }

    /**
     * The lock is held while the target handles the request. A long-running executeRequest
     * therefore holds up every other call through the same wrapper object, posts included.
     */
    @Override
    public void executeRequest(Request2 request) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("HttpSchedulerWrapper::executeRequest sTarget null");
                    return;
                }
                target.executeRequest(request);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "HttpSchedulerWrapper");
        }
    }

    /**
     * A dropped or failed request gets no signal from this wrapper, so the caller cannot tell that
     * it was not handed on.
     */
    @Override
    public void postRequest(Request2 request) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("HttpSchedulerWrapper::postRequest sTarget null");
                    return;
                }
                target.postRequest(request);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "HttpSchedulerWrapper");
        }
    }

    /**
     * The delay is passed through unchanged; this wrapper applies no unit or range check to it.
     */
    @Override
    public void postRequest(Request2 request, int delay) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("HttpSchedulerWrapper::postRequest sTarget null");
                    return;
                }
                target.postRequest(request, delay);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "HttpSchedulerWrapper");
        }
    }
}
