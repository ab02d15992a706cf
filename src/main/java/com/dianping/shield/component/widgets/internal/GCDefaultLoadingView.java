/*
 * Shows one image as a pull-to-refresh header: the image turns in step with the pull and plays the
 * configured loading drawable while refreshing. On reset it stops that animation and returns the
 * image upright.
 */
package com.dianping.shield.component.widgets.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.dianping.shield.component.utils.ComponentConfig;

/**
 * The default pull-to-refresh header (`LoadingViewFactory`, `PageContainerViewResCreater`): one
 * image that turns with the pull and plays the configured loading drawable while refreshing.
 */
public class GCDefaultLoadingView extends GCLoadingView {

    private final ImageView loadingImage;
    private final ComponentConfig config = new ComponentConfig();

    public GCDefaultLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        loadingImage = new ImageView(context);
        // Resource id 0 means no icon is configured, so the image starts empty.
        if (config.getLoadingIcon() != 0) {
            loadingImage.setImageResource(config.getLoadingIcon());
        }
        addView(loadingImage);
    }

    @Override
    public void setFrameImageBackground(Drawable frameDrawable) {
        loadingImage.setBackground(frameDrawable);
    }

    @Override
    public void setFrameImageVisibility(int visibility) {
        loadingImage.setVisibility(visibility);
    }

    @Override
    public void onPullStart() {
        loadingImage.setRotation(0f);
    }

    @Override
    public void onPullRelease() {
    }

    @Override
    public void onRefreshing() {
        startLoading(loadingImage, config.getLoadingDrawable(), null);
    }

    @Override
    public void onReset() {
        stopLoading();
        // Returns the image upright so the next pull starts from zero.
        loadingImage.setRotation(0f);
    }

    @Override
    public void setPullProgress(float x) {
        // Rotation is linear in progress: 0.25 gives 90 degrees and 1.0 gives a full turn.
        loadingImage.setRotation(360f * x);
    }
}
