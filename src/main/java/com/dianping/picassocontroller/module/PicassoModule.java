package com.dianping.picassocontroller.module;

import com.dianping.picassocontroller.vc.PicassoHost;

/**
 * A bridge module that lives with one host: the host makes it (getModule), gives it itself and
 * calls init; destroy when the host goes.
 */
public class PicassoModule {

    public PicassoHost host;

    public void init() {
    }

    public void destroy() {
    }
}
