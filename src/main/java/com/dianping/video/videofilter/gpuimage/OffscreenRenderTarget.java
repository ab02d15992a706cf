/*
 * Builds an EGL display, config, context and pbuffer surface in its constructor and makes them
 * current on the calling thread. setRenderer, getBitmap and destroy must therefore run on that
 * same thread. setRenderer gives the renderer its surface-created and size-changed calls once, at
 * the fixed size. Each getBitmap call then draws one frame and reads width x height pixels back.
 */
package com.dianping.video.videofilter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An off-screen EGL surface of a fixed size, current on the thread that made it: a renderer draws
 * one frame into it and the frame comes back as a bitmap.
 */
public class OffscreenRenderTarget {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final int width;
    private final int height;
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLConfig config;
    private final EGLContext context;
    private final EGLSurface surface;
    private final GL10 gl;
    private GLSurfaceView.Renderer renderer;

    public OffscreenRenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        // Asks for 8-bit red, green, blue and alpha with no depth or stencil buffer; the first
        // matching config is used.
        int[] attribList = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, attribList, configs, 1, numConfigs);
        config = configs[0];
        // The client version 2 attribute asks for an OpenGL ES 2 context, which the renderers'
        // GLES20 calls need.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        surface = egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        egl.eglMakeCurrent(display, surface, surface, context);
        gl = (GL10) context.getGL();
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(gl, config);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /** Draws a frame with the renderer and reads it back. */
    public Bitmap getBitmap() {
        // Without a renderer nothing is drawn and null is returned.
        if (renderer == null) {
            return null;
        }
        renderer.onDrawFrame(gl);
        return OpenGlUtils.readDataFromGPU(width, height);
    }

    public void destroy() {
        // Releases the context from this thread before destroying the surface and context, then
        // terminates the display.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
