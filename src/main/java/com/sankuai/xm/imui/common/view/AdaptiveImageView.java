/*
 * Shows a drawable resource in one of two inflated child views, using the GIF child when the
 * resource URI is a GIF and the static child otherwise, and hiding the other one. The constructor
 * inflates the layout, finds both children, then reads the XML attributes, which may load the
 * android:src image straight away. Each load computes a target size from the current or XML layout
 * size, capped by maxWidth and maxHeight. That size goes both to ImageLoader2 and onto the visible
 * child, and onMeasure applies the same caps to this layout itself.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.UriUtils;
import com.sankuai.xm.imui.common.util.ResourceUtils;
import com.sankuai.xm.integration.imageloader.ImageLoader2;
import com.sankuai.xm.integration.imageloader.ImageScaleType;

/**
 * 自适应图片
 * 辅助RelativeLayout显示不同的图片加载组件
 */
public class AdaptiveImageView extends RelativeLayout {

    /**
     * Children of the inflated layout; after any load exactly one of them is VISIBLE and the other
     * is GONE.
     */
    private View staticImageView;
    private View gifImageView;
    private int imageResource;
    private int scaleType;
    private boolean autoPlay = true;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int layoutWidth, layoutHeight;

    static {
        PaladinResources.register("f5b95cde742dd089b17952ba00c969e1");
    }

    public AdaptiveImageView(Context context) {
        this(context, null);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, PaladinResources.resolve(R.layout.xm_sdk_view_adaptive_image), this);
        staticImageView = findViewById(R.id.xm_sdk_chat_img_view);
        gifImageView = findViewById(R.id.xm_sdk_chat_gif_view);
        readAttributes(context, attrs);
    }

    /**
     * 设置图片
     *
     * @param resId 图片resId
     */
    public void setImageResource(@DrawableRes int resId) {
        // A repeat call with the current id does nothing. Since imageResource starts at 0, the
        // readAttributes call with resId 0 (no android:src) loads nothing.
        if (resId == imageResource) {
            return;
        }

        imageResource = resId;
        int[] size = computeSize();
        // The resource URI picks the branch, and the size computed above is passed to the loader
        // and then written to the chosen child's layout params.
        if (UriUtils.isGif(ResourceUtils.getResourceUri(getContext(), resId))) {
            staticImageView.setVisibility(GONE);
            gifImageView.setVisibility(VISIBLE);
            ImageLoader2.load(getContext(), resId).size(size[0], size[1]).scaleType(scaleType).asGif().autoPlay(autoPlay).loopCount(0xFFFF).into(gifImageView);
            applySize(gifImageView, size);
        } else {
            gifImageView.setVisibility(GONE);
            staticImageView.setVisibility(VISIBLE);
            ImageLoader2.load(getContext(), resId).size(size[0], size[1]).scaleType(scaleType).into(staticImageView);
            applySize(staticImageView, size);
        }
    }

    /**
     * Only read by the next GIF load, and setImageResource skips an unchanged id, so this must be
     * set before the image is loaded to affect it.
     */
    public AdaptiveImageView setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size is capped and the mode is kept; e.g. an AT_MOST 1080 spec with maxWidth
        // 600 becomes AT_MOST 600.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width > maxWidth ? maxWidth : width, MeasureSpec.getMode(widthMeasureSpec));
        int height = MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height > maxHeight ? maxHeight : height, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without XML attributes, the layout size and scaleType stay 0, and maxWidth and maxHeight
        // stay at Integer.MAX_VALUE.
        if (attrs == null || attrs.getAttributeCount() <= 0) {
            return;
        }

        // getLayoutParams() is still null during construction, so layout_width and layout_height
        // are parsed from the XML attributes and kept for computeSize.
        ViewGroup.LayoutParams layoutParams = generateLayoutParams(attrs);
        layoutWidth = layoutParams.width;
        layoutHeight = layoutParams.height;

        // A throwaway ImageView parses maxWidth, maxHeight and scaleType from the same attributes,
        // reusing its attribute handling.
        ImageView imageView = new ImageView(context, attrs);
        maxWidth = imageView.getMaxWidth();
        maxHeight = imageView.getMaxHeight();
        scaleType = ImageScaleType.fromScaleType(imageView.getScaleType(), 0);

        int resId = 0;
        // Scans for android:src. If it occurs more than once the last one wins, and 0 means none
        // was found.
        for (int i = 0; i < attrs.getAttributeCount(); ++i) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.src) {
                resId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        setImageResource(resId);
    }

    private int[] computeSize() {
        int width, height;
        int[] ret = new int[2];
        // Attached layout params take priority over the XML values saved by readAttributes.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        } else {
            width = layoutWidth;
            height = layoutHeight;
        }
        // MATCH_PARENT or any value above the cap becomes the cap, and WRAP_CONTENT passes through
        // unchanged. E.g. width 300 with maxWidth 200 gives 200, and MATCH_PARENT with no max set
        // gives Integer.MAX_VALUE.
        width = width > maxWidth || width == LayoutParams.MATCH_PARENT ? maxWidth : width;
        height = height > maxHeight || height == LayoutParams.MATCH_PARENT ? maxHeight : height;
        ret[0] = width;
        ret[1] = height;
        return ret;
    }

    private void applySize(View view, int[] size) {
        // Changing the params in place does not lay the view out again by itself, hence the
        // requestLayout call.
        view.getLayoutParams().width = size[0];
        view.getLayoutParams().height = size[1];
        view.requestLayout();
    }
}
