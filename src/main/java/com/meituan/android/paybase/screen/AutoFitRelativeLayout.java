/*
 * A RelativeLayout that scales its own XML size, margins, padding, minimum size and text size
 * through AutoFitHandleAttrs. Its child params rescale their XML width, height and margins when
 * inflated, and every added child goes to ScreenScaler.adjustView.
 */
package com.meituan.android.paybase.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * description: 自适应宽度的RelativeLayout
 */
public class AutoFitRelativeLayout extends RelativeLayout {

    private AutoFitHandleAttrs handler;

    public AutoFitRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new AutoFitHandleAttrs(context, attrs);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AutoFitLayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        ScreenScaler.getInstance().adjustView(child);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The params are scaled before super stores them; this layout's padding, minimum size and
        // text size are then set.
        handler.applyToLayoutParams(params);
        super.setLayoutParams(params);
        handler.applyToView(this);
    }

    /**
     * description: 自适应的RelativeLayout.LayoutParams
     */
    public static class AutoFitLayoutParams extends RelativeLayout.LayoutParams implements ScreenScaler.AttrsProvider {

        private AutoFitHandleAttrs attrs;

        public AutoFitLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Being a static class, it reads attributes with the passed context rather than an
            // outer layout's; the scaled values replace those the base constructor read.
            this.attrs = new AutoFitHandleAttrs(context, attrs);
            this.attrs.applyToLayoutParams(this);
        }

        @Override
        public AutoFitHandleAttrs getAttrs() {
            return attrs;
        }
    }
}
