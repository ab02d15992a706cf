package com.meituan.android.aurora;

import android.support.multidex.MultiDexApplication;

/**
 * An application whose startup tasks are run by an {@link AuroraBootstrap}, and whose activity
 * callbacks all go through one {@link ActivityCallbackDispatcher}, which also tracks the current
 * activity and the foreground / background switches.
 */
public abstract class AuroraApplication extends MultiDexApplication {

    private ActivityCallbackDispatcher dispatcher;

    private synchronized ActivityCallbackDispatcher dispatcher() {
        if (dispatcher == null) {
            dispatcher = new ActivityCallbackDispatcher(this);
        }
        return dispatcher;
    }

    /**
     * Runs the bootstrap's startup unions now, and its secondary unions when the main thread is
     * idle; after that, unions named in an ACTION_INIT local broadcast run too.
     */
    protected void runBootstrap(AuroraBootstrap<?> bootstrap) {
        dispatcher();
        bootstrap.initDefaultUnions();
        bootstrap.runProcessUnions();
        bootstrap.registerInitReceiver();
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        dispatcher().addCallbacks(callback);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        dispatcher().removeCallbacks(callback);
    }

    void realRegisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }
}
