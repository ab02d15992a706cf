package com.taobao.gcanvas.adapters;

import android.content.Context;

import com.taobao.gcanvas.adapters.img.IGImageLoader;

/**
 * Stand-in for the GCanvas SDK's adapter registry (vendor library, not served): the image loader
 * the canvas loads its pictures with.
 */
public class GCanvasAdapterManager {

    private static final GCanvasAdapterManager INSTANCE = new GCanvasAdapterManager();

    private IGImageLoader imageLoader;

    public static GCanvasAdapterManager with(Context context) {
        return INSTANCE;
    }

    public void setGImageLoader(IGImageLoader loader) {
        this.imageLoader = loader;
    }

    public IGImageLoader getImageLoader() {
        return imageLoader;
    }
}
