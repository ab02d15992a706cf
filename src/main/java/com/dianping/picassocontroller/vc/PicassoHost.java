package com.dianping.picassocontroller.vc;

import android.content.Context;

/**
 * A page host that caches modules per class, exposes its context and has a unique id used for
 * registry lookup.
 */
public interface PicassoHost {

    /**
     * Get Module object incorporated with PicassoHost
     */
    Object getModule(Class moduleClass);

    /**
     * Get Android Context attached to
     */
    Context getContext();

    /**
     * unique id for host
     */
    String getHostId();
}
