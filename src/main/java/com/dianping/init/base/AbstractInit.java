/*
 * Base for startup steps: it keeps the application, tags each step with its runtime class's simple
 * name, and leaves all three phases empty for subclasses to override.
 */
package com.dianping.init.base;

import com.dianping.app.DPApplication;

public abstract class AbstractInit implements IAppInit {
    protected DPApplication application;

    public AbstractInit(DPApplication application) {
        this.application = application;
    }

    @Override
    public String tag() {
        return getClass().getSimpleName();
    }

    @Override
    public void asyncInit() {

    }

    @Override
    public void init() {

    }

    @Override
    public void sencondaryInit() {

    }
}
