/*
 * Horizontal strip of thumbnails that highlights one item and scrolls to it. Its first child must
 * be a ViewGroup holding the thumbnails, and position indexes into that group. highlightChild
 * paints the chosen item in the highlight color and all others white. setCenter then animates
 * toward the item, while setLast smooth-scrolls to it. setCenter needs the constructor context to
 * be an Activity so it can read the screen width.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.meituan.android.paladin.PaladinResources;

public class ThumbnailHorizontalScrollview extends HorizontalScrollView {
    /**
     * Kept for the screen-width lookup in setCenter.
     */
    Context context;

    static {
        PaladinResources.register("0c210fd483a71a98aff2fbc709fdbd30");
    }

    public ThumbnailHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSmoothScrollingEnabled(true);
    }

    /**
     * Animates over 1000 ms to center the thumbnail on screen. On a 1080 px screen, a view with
     * left 600 and width 200 gives endX = 600 − 540 + 100 = 160. If its right edge lies past one
     * screen width, it is centered the same way.
     */
    public void setCenter(int position) {
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        View view = highlightChild(position, viewGroup);
        int width = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
        int endX = view.getLeft() - width / 2 + view.getWidth() / 2;
        ObjectAnimator objectAnimator;
        if (view.getRight() - width > 0) {
            objectAnimator = ObjectAnimator.ofInt(this, "scrollX", endX);

        } else {
            objectAnimator = ObjectAnimator.ofInt(this, "scrollX", endX);
        }
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    public void setLast(int position) {
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        View view = highlightChild(position, viewGroup);
        // Requests a scrollX equal to the item's right edge; HorizontalScrollView clamps that to
        // its scroll range, so near the end the strip stops at its last position.
        this.smoothScrollTo(view.getRight(), 0);
    }

    /**
     * Clears every highlight without scrolling.
     */
    public void setNormal() {
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view2 = viewGroup.getChildAt(i);
            view2.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * position must be a valid child index, because getChildAt returns null past the end and the
     * color call would then fail.
     */
    private View highlightChild(int position, ViewGroup viewGroup) {
        View view;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != position) {
                view = viewGroup.getChildAt(i);
                view.setBackgroundColor(Color.WHITE);
            }
        }

        view = viewGroup.getChildAt(position);
        view.setBackgroundColor(Color.parseColor("#3D71C9"));
        return view;
    }

}
