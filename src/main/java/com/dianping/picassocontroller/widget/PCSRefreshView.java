package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The header of a PCSSwipeLayout: a spinning circle, centred, that turns as the header is pulled
 * and spins while the page refreshes.
 */
public class PCSRefreshView extends FrameLayout implements IPullable {

    private final CircleProgressBar progressBar;

    public PCSRefreshView(Context context) {
        super(context);
        progressBar = new CircleProgressBar(context);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public void startAnimation() {
        progressBar.startAnimation();
    }

    @Override
    public void stopAnimation() {
        progressBar.stopAnimation();
    }

    @Override
    public void setProgressRotation(float rotation) {
        progressBar.setProgressRotation(rotation);
    }

    @Override
    public int successAnimation() {
        return progressBar.successAnimation();
    }
}
