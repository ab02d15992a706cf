package com.dianping.gcmrnmodule.hostwrapper;

/**
 * The host that paints a module wrapper tree; a change in the tree marks it to be painted again.
 */
public class MRNModuleBaseHostWrapper {

    private volatile boolean needUpdate;

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
