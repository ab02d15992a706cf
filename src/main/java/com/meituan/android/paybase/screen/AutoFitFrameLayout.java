/*
 * A FrameLayout whose own XML size, margins, padding, minimum size and text size are rescaled
 * through AutoFitHandleAttrs. Children inflated into it get layout params that rescale their XML
 * width, height and margins. The layout's own attributes are read once in the constructor and
 * applied each time layout params are set on it.
 */
package com.meituan.android.paybase.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * description: 自适应宽度的FrameLayout
 */
public class AutoFitFrameLayout extends FrameLayout {

    private AutoFitHandleAttrs handler;

    public AutoFitFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new AutoFitHandleAttrs(context, attrs);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AutoFitFrameLayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // super runs first, so the child already holds its layout params when it is passed to
        // ScreenScaler.adjustView.
        ScreenScaler.getInstance().adjustView(child);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The params are scaled before super stores them, so the stored params already hold the
        // scaled size and margins; padding, minimum size and text size are applied to this layout
        // afterwards.
        handler.applyToLayoutParams(params);
        super.setLayoutParams(params);
        handler.applyToView(this);
    }

    /**
     * description: 自适应的FrameLayout.LayoutParams
     */
    public class AutoFitFrameLayoutParams extends FrameLayout.LayoutParams implements ScreenScaler.AttrsProvider {

        private AutoFitHandleAttrs attrs;

        public AutoFitFrameLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The base constructor reads the plain XML size and margins, and applyToLayoutParams
            // then overwrites those present in XML with scaled values.
            this.attrs = new AutoFitHandleAttrs(AutoFitFrameLayout.this.getContext(), attrs);
            this.attrs.applyToLayoutParams(this);
        }

        @Override
        public AutoFitHandleAttrs getAttrs() {
            return attrs;
        }
    }
}
