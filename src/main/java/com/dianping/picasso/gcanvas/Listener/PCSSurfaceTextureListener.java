/*
 * A TextureView surface listener whose callbacks do nothing. It registers a resource key with
 * Paladin when the class loads, and reports each destroyed surface as not released by the view.
 */
package com.dianping.picasso.gcanvas.Listener;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.meituan.android.paladin.PaladinResources;

public class PCSSurfaceTextureListener implements TextureView.SurfaceTextureListener {
    static {
        PaladinResources.register("1698a5522539d34845621c2fcde18b99");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself, so releasing
        // it falls to whoever holds it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
