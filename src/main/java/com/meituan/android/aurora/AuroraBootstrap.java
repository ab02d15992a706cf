/*
 * Drives startup initialization for an application of type T. The constructor registers the
 * process spec with InitUnions. initDefaultUnions builds and runs a fresh default union on each
 * call. runProcessUnions and runProcessUnionsFor share one SecondaryInit, created lazily and kept
 * in cachedUnions. registerInitReceiver lets a local broadcast name an InitUnions class to create
 * and run later.
 */
package com.meituan.android.aurora;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AuroraBootstrap<T extends AuroraApplication> {

    public final T application;
    SecondaryInit cachedUnions;

    public AuroraBootstrap(T application) {
        this.application = application;
        // createProcessSpec is abstract and is called from this constructor, so a subclass
        // override runs before that subclass's own fields are initialized.
        InitUnions.setProcessSpec(createProcessSpec());
    }

    protected abstract ProcessSpec createProcessSpec();

    protected InitUnions createDefaultUnions() {
        return new StartupInit();
    }

    protected InitUnions createProcessUnions() {
        return new SecondaryInit();
    }

    final void initDefaultUnions() {
        InitUnions defaultUnion = createDefaultUnions();
        if (defaultUnion != null) {
            defaultUnion.doInit(application);
        }
    }

    final void runProcessUnions() {
        // A createProcessUnions override must return a SecondaryInit or null; any other type makes
        // this cast throw ClassCastException.
        SecondaryInit subInit = cachedUnions == null ? (cachedUnions = (SecondaryInit) createProcessUnions()) : cachedUnions;
        if (subInit != null) {
            subInit.doInit(application);
        }
    }

    final void runProcessUnionsFor(int flags) {
        SecondaryInit subInit = cachedUnions == null ? (cachedUnions = (SecondaryInit) createProcessUnions()) : cachedUnions;
        if ((subInit != null) && (subInit instanceof SecondaryInit)) {
            // Runs only the parts selected by flags, on the same cached instance that
            // runProcessUnions uses.
            subInit.initByFlags(application, flags);
        }
    }

    final void registerInitReceiver() {
        final String ACTION_INIT = "com.meituan.android.aurora.ACTION_INIT";
        IntentFilter intentFilter = new IntentFilter(ACTION_INIT);
        LocalBroadcastManager.getInstance(application).registerReceiver(new InitReceiver(application), intentFilter);
    }
}
