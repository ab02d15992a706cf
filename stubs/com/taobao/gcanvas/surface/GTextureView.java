/*
 * Each surface event goes to a snapshot copy of the added listeners, so a callback may add or
 * remove listeners. Destroyed calls every listener and returns true only if all return true, or
 * true when none are added.
 */
package com.taobao.gcanvas.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.taobao.gcanvas.GCanvasJNI;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GCanvas SDK's canvas view (vendor library, not served): a TextureView known by
 * its canvas key, passing its surface's events to the listeners added to it.
 */
public class GTextureView extends TextureView {

    private final String canvasKey;
    private final List<SurfaceTextureListener> listeners = new ArrayList<>();

    public GTextureView(Context context, String canvasKey) {
        super(context);
        this.canvasKey = canvasKey;
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    l.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    l.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                boolean release = true;
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    release &= l.onSurfaceTextureDestroyed(surface);
                }
                return release;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    l.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    public String getCanvasKey() {
        return canvasKey;
    }

    public void addSurfaceTextureListener(SurfaceTextureListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Null removes the listeners added. */
    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        listeners.clear();
        addSurfaceTextureListener(listener);
    }

    /** The canvas of this view is released. */
    public void requestExit() {
        GCanvasJNI.release(canvasKey);
    }
}
