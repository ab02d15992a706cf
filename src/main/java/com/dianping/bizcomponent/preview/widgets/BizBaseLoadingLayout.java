/*
 * Abstract full-screen container for one item of a media preview pager. It fills its parent and
 * computes a density scale against a 2.0 baseline. It also holds a loading config plus click,
 * slide and landscape listeners, which subclasses read through protected fields. Subclasses build
 * their content in creatPreiviewView and override the empty tap and click handlers.
 */
package com.dianping.bizcomponent.preview.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dianping.bizcomponent.preview.bean.PreviewLoadingConfigModel;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.github.chrisbanes.photoview.OnViewTapListener;

public abstract class BizBaseLoadingLayout extends RelativeLayout implements OnViewTapListener,
        View.OnClickListener {

    /**
     * Callback telling the pager whether swiping between pages is allowed.
     */
    public interface OnViewPagerSlideListener{
        void canSlide(boolean canSlide);
    }

    /**
     * Callback for orientation changes, carrying a changed flag and a rotation value.
     */
    public interface  OnLandscapeModeChangedListener{
        void changed(boolean isChanged, int rotation);
    }


    protected Context mContext;

    /**
     * Ratio of screen density to DEFAULT_DENSITY, set in cusInit; it holds -1 only until the
     * constructor runs cusInit.
     */
    float scale = -1;

    private float DEFAULT_DENSITY = 2.0f;

    protected PreviewLoadingConfigModel mPreivewConfigModel = null;

    protected View.OnClickListener mOnVideoViewFullScreenClose;

    protected View.OnClickListener mOnImageViewClickListener;

    protected BizBaseLoadingLayout.OnViewPagerSlideListener mOnViewPagerSlideListener;

    protected BizBaseLoadingLayout.OnLandscapeModeChangedListener mOnLandscapeModeChangedListener;

    public BizBaseLoadingLayout(Context context) {
        this(context, null);
    }

    public BizBaseLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here, so cusInit runs once per instance.
     */
    public BizBaseLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        cusInit();
    }

    private void cusInit() {
        // On a density 3.0 screen this gives 1.5; on density 2.0, it gives 1.0.
        scale = getContext().getResources().getDisplayMetrics().density / DEFAULT_DENSITY;

        // MATCH_PARENT params are set on the view itself, so it fills its page even when added
        // without params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

    }



    public void setPreivewConfigModel(PreviewLoadingConfigModel preivewConfigModel) {
        mPreivewConfigModel = preivewConfigModel;
    }

    private boolean isVideo(String url){
        if (TextUtils.isEmpty(url)){
            return false;
        }

        // Lowercasing makes the suffix check case-insensitive, so photo.MP4 counts; a URL with a
        // query, such as clip.mp4?t=1, does not.
        url = url.toLowerCase();
        if (url.endsWith(".mp4") || url.endsWith(".mov")
                || url.endsWith(".3gp") || url.endsWith(".3g2")){
            return true;
        } else {
            return false;
        }
    }

    public void setOnViewPagerSlideListener(BizBaseLoadingLayout.OnViewPagerSlideListener onViewPagerSlideListener) {
        mOnViewPagerSlideListener = onViewPagerSlideListener;
    }

    public void setOnLandscapeModeChangedListener(BizBaseLoadingLayout.OnLandscapeModeChangedListener onLandscapeModeChangedListener) {
        this.mOnLandscapeModeChangedListener = onLandscapeModeChangedListener;
    }

    public void setOnVideoViewFullScreenClose(View.OnClickListener onVideoViewFullScreenClose) {
        this.mOnVideoViewFullScreenClose = onVideoViewFullScreenClose;
    }

    public void setOnImageViewClickListener(View.OnClickListener onImageViewClickListener) {
        this.mOnImageViewClickListener = onImageViewClickListener;
    }

    /**
     * Subclasses add their view for the given item here; canZoom says whether pinch zoom is
     * wanted.
     */
    protected abstract void creatPreiviewView(BizMixedMediaBean mixedMediaVewHolderBean, boolean canZoom);

    @Override
    public void onViewTap(View view, float v, float v1) {

    }
    @Override
    public void onClick(View view) {

    }

}
