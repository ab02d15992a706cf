/*
 * Canvas texture view bound to a canvas key. The registry calls onHostDestroy for each of a host's
 * views when that host is torn down.
 */
package com.dianping.picasso.gcanvas.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dianping.picasso.gcanvas.Listener.LifecycleHook;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.PaladinResources;
import com.taobao.gcanvas.surface.GTextureView;

public class PCSGTextureView extends GTextureView implements LifecycleHook {
    static {
        PaladinResources.record("ca672c79abb694bcc96890df0310b8c0");
    }

    public PCSGTextureView(Context context, String canvasKey) {
        super(context, canvasKey);
    }

    /**
     * Left empty, so background drawables set on this view are discarded.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void onHostResume(PicassoHost host) {

    }

    @Override
    public void onHostPause(PicassoHost host) {

    }

    @Override
    public void onHostDestroy(PicassoHost host) {
        // The listener is detached before requestExit, so surface callbacks are not delivered
        // during shutdown.
        setSurfaceTextureListener(null);
        requestExit();
    }
}
