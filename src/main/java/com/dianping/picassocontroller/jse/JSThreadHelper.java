package com.dianping.picassocontroller.jse;

import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.dianping.picassocontroller.vc.PicassoVCHost;

/**
 * Runs work for a host known by its id: a host that is gone runs none.
 */
public class JSThreadHelper {

    /** Runs it on the host's main thread: at once when already there, else posted. */
    public static void runOnUIThread(String hostId, Runnable runnable) {
        PicassoHost host = PicassoHostRegistry.getHost(hostId);
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(runnable);
        }
    }
}
