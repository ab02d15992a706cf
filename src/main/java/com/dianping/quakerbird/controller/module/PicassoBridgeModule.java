package com.dianping.quakerbird.controller.module;

import com.dianping.quakerbird.controller.task.QBHost;

/**
 * 和native交互的抽象类
 * <p>
 */
public abstract class PicassoBridgeModule {
    /**
     * Owning host. This class never assigns it, so it stays null until set from outside.
     */
    public QBHost host;

    /**
     * base init method,do nothing
     */
    public void init() {

    }

    /**
     * base destroy method,do nothing
     */
    public void destroy() {

    }
}
