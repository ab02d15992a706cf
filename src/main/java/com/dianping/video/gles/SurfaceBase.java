package com.dianping.video.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL window surface made on an {@link EglCore}, for one Surface at a time.
 */
public class SurfaceBase {
    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected SurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /** Makes the EGL surface on the Surface (or SurfaceTexture); one may exist at a time. */
    public void setSurface(Object surface) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /** Frees the EGL surface; the Surface itself stays. */
    public void release() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
