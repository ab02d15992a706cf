/*
 * Pull-to-refresh header that shows a pull image, which grows and swaps frames as the user drags,
 * and a separate refreshing image that animates while a refresh runs. The base layout drives it
 * through onPullY, refreshing, completed and reset. Two states track whether the drag has reached
 * the image's full height. Each phase picks drawables and sizes from an MRNListLoadingData, which
 * setLoadingData can replace at any time; it then resets the header. Frame animations are stopped
 * and restarted by one helper, and reset and completed also scroll the owning layout back to 0.
 */
package com.meituan.android.mrn.component.listview;

import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class MRNListLoadingLayout extends MRNListLoadingView{

    /**
     * Pull image; it is moved and resized by the pull state, and its bottom is aligned to the
     * refreshing image on reset.
     */
    private ImageView headerImage;
    private ImageView refreshingImage;

    private static int PULL_IMAGE_STATE_PULLING = 1;
    private static int PULL_IMAGE_STATE_PULL_HAS_END = 2;

    private int pullImageState;

    private MRNListPullToRefreshBaseLayout pullToRefreshBaseLayout;

    private MRNListLoadingData loadingData;

    /**
     * Cleared by setPullImageVisibility with anything but VISIBLE; when false, onPullY and the
     * pull phases leave the pull image hidden.
     */
    private boolean showPullImage = true;
    private boolean showRefreshingImage = true;

    /**
     * When true, onPullY does not swap or resize the pull image, and a reset rewinds it to its
     * first frame instead of replacing it.
     */
    private boolean showFixedPullImage = false;

    static {
        PaladinResources.register("e50b04714b976be4f40d785770a29971");
    }

    public MRNListLoadingLayout(MRNListPullToRefreshBaseLayout pullRefreshBaseLayout, MRNListPullToRefreshBaseLayout.Mode mode, TypedArray attrs) {
        super(pullRefreshBaseLayout.getContext());
        // A default data object is needed before reset() below, because resetPullImage reads its
        // size; the owner must also be stored first, because reset scrolls it.
        loadingData = new MRNListLoadingData();
        pullToRefreshBaseLayout = pullRefreshBaseLayout;
        LayoutInflater inflater = LayoutInflater.from(pullRefreshBaseLayout.getContext());
        ViewGroup header = (ViewGroup)inflater.inflate(PaladinResources.getResourceId(R.layout.mrn_component_listview_pull_to_refresh_header), this);
        headerImage = (ImageView)header.findViewById(R.id.pull_to_refresh_image);
        refreshingImage = (ImageView)header.findViewById(R.id.refreshing_image);
        reset();
    }

    /**
     * 拉伸到头部改变时状态为下拉刷新，如果拉伸的距离大于loading高度会变为松开刷新
     *
     */
    @Override
    public void pullToRefresh() {

    }

    /**
     * 拉伸的高度大于头部高度之后变为松开刷新
     *
     */
    @Override
    public void releaseToRefresh() {
    }

    /**
     * 重置
     *
     */
    @Override
    public void reset() {
        // Back to the pulling state, so the next drag starts again from down1.
        pullImageState = PULL_IMAGE_STATE_PULLING;
        operateImageAnimation(headerImage, false);
        if(showPullImage){
            resetPullImage(false);
            headerImage.setVisibility(VISIBLE);
        } else {
            headerImage.setVisibility(INVISIBLE);
        }
        // Scrolls the owning layout back so the header is hidden again.
        pullToRefreshBaseLayout.smoothScrollTo(0);
        operateImageAnimation(refreshingImage, false);
        refreshingImage.setVisibility(INVISIBLE);
    }

    /**
     * 刷新时触发
     */
    @Override
    public void refreshing() {
        // Pull image swapped for the refreshing image, each respecting its own visibility flag.
        if(showPullImage) {
            headerImage.setVisibility(INVISIBLE);
            operateImageAnimation(headerImage, false);
        }
        if(showRefreshingImage) {
            refreshingImage.setVisibility(VISIBLE);
            operateImageAnimation(refreshingImage, true);
        }
    }

    /**
     * 刷新完成之后
     *
     */
    @Override
    public void completed() {
        pullImageState = PULL_IMAGE_STATE_PULLING;
        operateImageAnimation(headerImage, false);
        // Time, in ms, until the header scrolls back when the completed drawable animates.
        int delay = 0;
        if(showPullImage) {
            resetPullImage(true);
            if (loadingData.isCompletedDrawableHasAnimation()) {
                AnimationDrawable anim = (AnimationDrawable) loadingData.getCompletedDrawable();
                operateImageAnimation(headerImage, true);
                // Assumes every frame lasts as long as the first. With four frames of 100 ms the
                // scroll-back waits 400 ms, so the whole completed animation is seen.
                delay = anim.getNumberOfFrames() * anim.getDuration(0);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshBaseLayout.smoothScrollTo(0);
                    }
                }, delay);
            } else {
                pullToRefreshBaseLayout.smoothScrollTo(0);
            }
            headerImage.setVisibility(VISIBLE);
        } else {
            headerImage.setVisibility(INVISIBLE);
            pullToRefreshBaseLayout.smoothScrollTo(0);
        }
        operateImageAnimation(refreshingImage, false);
        refreshingImage.setVisibility(INVISIBLE);
    }

    @Override
    public void onPullY(float pullPercent) {
        if(!showPullImage || showFixedPullImage){
            return;
        }
        // Pull progress scaled to pixels. With a 120 px image, 0.5 gives 60 px and 1.0 gives 120
        // px.
        float height = pullPercent * loadingData.getDrawableHeight();
        if(PULL_IMAGE_STATE_PULLING == pullImageState){
            // Below full height the down1 image is shown squeezed to the pulled height. At or past
            // it the image jumps to full size, switches to down2, starts its frames, and moves to
            // the pulled-to-end state.
            if(height < loadingData.getDrawableHeight()){
                headerImage.setImageDrawable(loadingData.getDown1Drawable());
                setDown1DrawableHeight((int)height);
            }else {
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(loadingData.getDrawableWidth(), loadingData.getDrawableHeight());
                headerImage.setLayoutParams(layoutParams);
                headerImage.setImageDrawable(loadingData.getDown2Drawable());
                operateImageAnimation(headerImage, true);
                pullImageState = PULL_IMAGE_STATE_PULL_HAS_END;
            }
        }else if(PULL_IMAGE_STATE_PULL_HAS_END == pullImageState){
            // Dragging back to full height or less restores down1 and the pulling state, so
            // pulling out again replays the swap.
            if(height <= loadingData.getDrawableHeight()){
                resetPullImage(false);
                pullImageState = PULL_IMAGE_STATE_PULLING;
            }
        }
    }

    @Override
    public void setFrameImageBackground(Drawable drawable){
        refreshingImage.setImageDrawable(drawable);
    }

    @Override
    public void setFrameImageVisibility(int visibility){
        // Any value other than VISIBLE, including GONE, keeps refreshing() from showing the image.
        if(visibility == VISIBLE){
            showRefreshingImage = true;
        } else {
            showRefreshingImage = false;
        }
        refreshingImage.setVisibility(visibility);
    }

    @Override
    public void setPullImageDrawable(Drawable drawable){
        // A null drawable changes nothing; a non-null one also freezes the pull image against
        // onPullY updates.
        if(drawable != null){
            showFixedPullImage = true;
            headerImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void setPullImageDrawable(Drawable drawable, boolean isAnimation){
        if(drawable != null){
            headerImage.setImageDrawable(drawable);
        }
        // Set even when the drawable is null, so this can turn fixed mode off without changing the
        // image.
        showFixedPullImage = isAnimation;
    }

    @Override
    public void setPullImageVisibility(int visibility){
        if(visibility == VISIBLE){
            showPullImage = true;
        } else {
            showPullImage = false;
        }
        headerImage.setVisibility(visibility);
    }

    /**
     * Both images get the new drawables and size. The layout params are changed in place and then
     * reset() applies the new state.
     */
    public void setLoadingData(MRNListLoadingData loadingData) {
        this.loadingData = loadingData;
        headerImage.setImageDrawable(loadingData.getDown1Drawable());
        refreshingImage.setImageDrawable(loadingData.getRefreshingDrawable());
        int layoutWidth = loadingData.getDrawableWidth();
        int layoutHeight = loadingData.getDrawableHeight();
        ViewGroup.LayoutParams headerImageLayoutParams = headerImage.getLayoutParams();
        headerImageLayoutParams.width = layoutWidth;
        headerImageLayoutParams.height = layoutHeight;
        ViewGroup.LayoutParams refreshingImageLayoutParams = refreshingImage.getLayoutParams();
        refreshingImageLayoutParams.width = layoutWidth;
        refreshingImageLayoutParams.height = layoutHeight;
        reset();
    }

    private void setDown1DrawableHeight(int height){
        ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
        layoutParams.height = height;
        headerImage.setLayoutParams(layoutParams);
    }

    /**
     * New params are built each time because onPullY can leave the height squeezed or the bottom
     * rule dropped. This restores full size and bottom alignment to the refreshing image.
     */
    private void resetPullImage(boolean isCompleted){
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(loadingData.getDrawableWidth(), loadingData.getDrawableHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.refreshing_image);
        headerImage.setLayoutParams(layoutParams);
        if(showFixedPullImage){
            Drawable drawable = headerImage.getDrawable();
            // In fixed mode the pull image keeps its drawable, and only a frame animation is
            // stopped and rewound to frame 0.
            if(drawable instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable)drawable;
                anim.stop();
                anim.selectDrawable(0);
            }
        } else {
            // Completed shows the completed drawable; any other reset shows down1.
            headerImage.setImageDrawable(isCompleted? loadingData.getCompletedDrawable() : loadingData.getDown1Drawable());
        }
    }

    private void operateImageAnimation(final ImageView imageView, boolean isStart) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            // Always stopped first, so starting again restarts from the current frame rather than
            // being ignored.
            animationDrawable.stop();
            if (isStart) {
                // Start is posted rather than called directly, so it runs after the caller's
                // remaining visibility and layout changes.
                post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            }
        } else if(imageView == refreshingImage){
            imageView.clearAnimation();
            RotateAnimation anim = loadingData.getRefreshingRotateAnimation();
            if (isStart && anim != null) {
                imageView.startAnimation(anim);
            }
        }
    }
}
