/*
 * Hands a Surface to the base class through setSurface and keeps a reference to it. setEglCore can
 * then hand the same Surface over again under a new EglCore, and releaseResources can free it.
 */
package com.dianping.video.gles;

import android.view.Surface;

public class SurfaceRenderer extends SurfaceBase {

    private Surface surface;
    private boolean releaseSurfaceOnClose;

    static {
        com.meituan.android.paladin.b.a("33baa9afe00199ce5dfaf795d822b2cf");
    }

    public SurfaceRenderer(final EglCore eglCore, Surface surface, boolean releaseSurfaceOnClose) {

        super(eglCore);

        setSurface(surface);
        this.surface = surface;
        this.releaseSurfaceOnClose = releaseSurfaceOnClose;
    }

    /**
     * The Surface itself is released only when releaseSurfaceOnClose is set. Nulling it afterwards
     * makes repeat calls skip it and makes setEglCore throw.
     */
    public void releaseResources() {

        release();
        if (this.surface != null) {
            if(releaseSurfaceOnClose){
                this.surface.release();
            }
            this.surface = null;
        }
    }

    public void setEglCore(EglCore eglCore) {

        if (this.surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        this.eglCore = eglCore;
        setSurface(this.surface);
    }
}
