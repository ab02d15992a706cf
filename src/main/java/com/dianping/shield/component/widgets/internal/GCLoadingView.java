package com.dianping.shield.component.widgets.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.shield.component.utils.AnimationConverter;
import com.dianping.shield.preload.PreloadListener;

/**
 * Base class for internal Loading Views.
 */
public abstract class GCLoadingView extends LinearLayout implements PreloadListener {

    /**
     * Built on the first startLoading call and reused until clearState drops it.
     */
    private AnimationConverter loadingAnimator;
    private AnimationConverter.AnimationTask animationTask;

    /**
     * Construct a LoadingLayout with a given Context.
     *
     * @param context Context.
     */
    public GCLoadingView(Context context) {
        super(context);
    }


    /**
     * Construct a LoadingLayout given a Context and Attributes.
     *
     * @param context Context
     * @param attrs   Attrs.
     */
    public GCLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void clearState() {
        // Stops the running task before the animator is dropped, but the task reference itself is
        // kept. This also drops the refresh listener, so subclasses that override clearState
        // should call super.
        stopLoading();
        refreshCompleteListener = null;
        loadingAnimator = null;
    }

    /**
     * Creates the loading animator on first use and starts a new animation task on the given view.
     */
    public void startLoading(ImageView imageView, int loadingDrawable, final LoadingEndCallback callback) {
        // Only the first call's loadingDrawable takes effect. Later calls reuse the same animator
        // whatever drawable they pass, until clearState resets it.
        if (loadingAnimator == null) {
            loadingAnimator = new AnimationConverter(getContext(), loadingDrawable, 58);
            loadingAnimator.setOneShot(false);
        }
        // Replaces animationTask without stopping the previous task, so stopLoading reaches only
        // the latest one. Call stopLoading first if a run may still be active.
        animationTask = loadingAnimator.createTask(imageView);
        animationTask.setAnimationListener(new AnimationConverter.AnimationListener() {
            @Override
            public void onFinish() {
                // callback may be null, and then the end of the animation is ignored.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        animationTask.start();

    }

    public void stopLoading() {
        // Does nothing if startLoading has never run.
        if (animationTask != null) {
            animationTask.stop();
        }
    }

    /**
     * You can show any loadingText on different state pull frame
     */
    public void setSubHeaderText(CharSequence subHeaderText) {
    }

    /**
     * Set Text Color for Header/Footer Text
     *
     * @param color Color to set
     */
    public void setTextColor(int color) {
    }

    /**
     * Set Text Color for Header/Footer Text
     *
     * @param color Color to set
     */
    public void setTextColor(ColorStateList color) {
    }

    /**
     * Set Text Color for Sub Header/Footer Text
     *
     * @param color Color to set
     */
    public void setSubTextColor(int color) {
    }

    /**
     * Set Text Color for Sub Header/Footer Text
     *
     * @param color Color to set
     */
    public void setSubTextColor(ColorStateList color) {
    }

    /**
     * Set Loading Drawable for Header/Footer
     *
     * @param drawable imageDrawable
     */
    public void setLoadingDrawable(Drawable drawable) {
    }

    /**
     * Like the other non-abstract setters, this does nothing by default; subclasses override only
     * what they display.
     */
    public void setLoadingVisibility(int visibility) {
    }


    /**
     * Set the Drawable for the Header/Footer Image
     *
     * @param imageDrawable - Drawable to display
     */
    public void setPullImageDrawable(Drawable imageDrawable) {
    }

    /**
     * Set the visibility of the Pull image in this Layout.
     *
     * @param visibility Visibility to set - any of View.VISIBLE,
     *                   View.INVISIBLE, View.GONE.
     */
    public void setPullImageVisibility(int visibility) {
    }

    /**
     * Set the Drawable for the Header/Footer FrameImage
     *
     * @param frameDrawable - Drawable to display
     */
    public abstract void setFrameImageBackground(Drawable frameDrawable);

    /**
     * Set the visibility of the Frame image in this Layout.
     *
     * @param visibility Visibility to set - any of View.VISIBLE,
     *                   View.INVISIBLE, View.GONE.
     */
    public abstract void setFrameImageVisibility(int visibility);

    /**
     * Set the visibility of the Header TextView in this Layout.
     *
     * @param visibility Visibility to set - any of View.VISIBLE,
     *                   View.INVISIBLE, View.GONE.
     */
    public void setHeaderTextVisibility(int visibility) {
    }

    /**
     * Sets the Text to show when the Layout is being Pulled
     *
     * @param pullLabel - CharSequence to display
     */
    public void setPullLabel(String pullLabel) {
    }

    /**
     * Sets the Text to show when the Layout is refreshing
     *
     * @param refreshingLabel - CharSequence to display
     */
    public void setRefreshingLabel(String refreshingLabel) {
    }

    /**
     * Sets the Text to show when the Layout is released
     *
     * @param releaseLabel - CharSequence to display
     */
    public void setReleaseLabel(String releaseLabel) {
    }


    /**
     * Show Loading
     */
    public abstract void onPullStart();

    /**
     * Callback when the pulling process is end.
     */
    public abstract void onPullRelease();


    /**
     * Callback when the Layout is now in it's Refreshing State.
     */
    public abstract void onRefreshing();

    /**
     * In Views where the dataViewWrapper has pulled to lower or upper bound, call
     * this function, which resets back to its original
     */
    public abstract void onReset();

    /**
     * value is ranger from 0f to 1f
     */
    public abstract void setPullProgress(float x);

    /**
     * Make sure to clear Callback in you Subclass View such as:(if you have implements) self.refreshCompleteListener = null;
     * May you can call super.clearState() to do this
     */
    @Override
    public void onDestroy() {
    }


    /**
     * set whether pull is enabled
     */
    public void setPullEnabled(boolean enabled) {
    }

    /**********************for loading complete callback**********************/

    public RefreshCompleteListener refreshCompleteListener;

    /**
     * Held in the public field above; clearState sets it to null.
     */
    public interface RefreshCompleteListener {
        void onRefreshComplete();
    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    public void setRefreshCompleteListener(RefreshCompleteListener refreshCompleteListener) {
        this.refreshCompleteListener = refreshCompleteListener;
    }

    public RefreshCompleteListener getRefreshCompleteListener() {
        return refreshCompleteListener;
    }

    /**********************for loading animation complete callback**********************/

    public interface LoadingEndCallback {
        /**
         * Called from the animation task's onFinish when loading was started through startLoading.
         */
        void onComplete();
    }
    /**********************for loading animation complete callback**********************/
}
