package com.dianping.parrot.kit.commons.function;

import com.dianping.parrot.kit.commons.interfaces.IFunction;

/**
 * A function panel item with its name; shown unless hidden, with no remote icon and no resources
 * to load unless a subclass says otherwise.
 */
public abstract class AFunction implements IFunction {
    private final String name;
    private boolean show = true;

    protected AFunction(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRemoteIcon() {
        return null;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public void loadResource() {
    }
}
