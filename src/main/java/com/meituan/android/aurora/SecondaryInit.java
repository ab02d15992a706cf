/*
 * Runs deferred inits during idle time on the calling thread's message queue, or eagerly by flag.
 * onInit installs an idle handler that calls initWhenIdle. That method runs inits in order,
 * removes each one from the inherited list, and yields as soon as the queue has work again. Each
 * init's onInit runs between Mercurius marks, and its onAsyncInit is then handed to the executor.
 */
package com.meituan.android.aurora;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.android.jarvis.Jarvis;

import java.util.Iterator;
import java.util.concurrent.Executor;

public class SecondaryInit extends InitUnions {
    /**
     * Used only below API 23, where isIdle2 probes the queue by posting a message; on newer
     * releases this stays null.
     */
    Handler mainHandler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? null : new android.os.Handler();
    Executor executor = Jarvis.b();

    static {
        com.meituan.android.paladin.b.a("e31d5a022f0d6dc4dcfba0da1f8ef1f0");
    }

    @Override
    void doInit(Application application) {
        onInit(application);
    }

    void initByFlags(Application application, int flag) {
        Iterator<Init> iterator = inits.iterator();
        while (iterator.hasNext()) {
            Init init = iterator.next();
            // Matches when any bit is shared: flags 0b0110 with flag 0b0010 matches. The matched
            // init is removed, so the idle pass will not run it again.
            if ((init.flags & flag) != 0) {
                runInit(application, init);
                iterator.remove();
            }
        }
    }

    @Override
    public void onInit(Application application) {
        Looper.myQueue().addIdleHandler(SecondaryInitIdleHandler.create(this, application));
    }

    final boolean initWhenIdle(final Application application) {
        Iterator<Init> iterator = inits.iterator();
        while (iterator.hasNext()) {
            Init init = iterator.next();
            runInit(application, init);
            iterator.remove();
            if (!isIdle2()) {
                // Yields once other messages are pending, after at least one init has run.
                // Returning true keeps the idle handler installed, and false removes it.
                return iterator.hasNext();
            }
        }
        return !inits.isEmpty();
    }

    void runInit(Application application, Init init) {
        Mercurius.mark(init.tag() + '+', init.flags);

        try {
            init.onInit(application);
        } catch (Throwable t) {
            // A failing init is only printed, so later inits and this init's async phase still
            // run.
            t.printStackTrace();
        }

        Mercurius.mark(init.tag() + '-', init.flags);

        executor.execute(AsyncInitTask.create(init, application));
    }

    static void runAsyncInit(Init init, Application application) {
        try {
            init.onAsyncInit(application);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    boolean isIdle2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.myQueue().isIdle();
        }
        // Before API 23, a message that was queued successfully means the queue is not idle
        return !mainHandler.sendEmptyMessage(0);
    }

    @Override
    public String tag() {
        return "SecondaryInit";
    }
}
