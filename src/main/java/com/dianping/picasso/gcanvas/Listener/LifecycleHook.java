/*
 * Callbacks a component receives when its Picasso host resumes, pauses or is destroyed; each gets
 * the host itself.
 */
package com.dianping.picasso.gcanvas.Listener;

import com.dianping.picassocontroller.vc.PicassoHost;

public interface LifecycleHook {
    /**
     * host resume
     */
    void onHostResume(PicassoHost host);

    /**
     * host pause
     */
    void onHostPause(PicassoHost host);

    /**
     * host destroy
     */
    void onHostDestroy(PicassoHost host);
}
