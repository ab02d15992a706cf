/*
 * A LinearLayout that scales its own XML size, margins, padding, minimum size and text size
 * through AutoFitHandleAttrs. It creates child params that scale their XML width, height and
 * margins at inflation, and hands each added child to ScreenScaler.adjustView.
 */
package com.meituan.android.paybase.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * description: 自适应宽度的LinearLayout
 */
public class AutoFitLinearLayout extends LinearLayout {

    private AutoFitHandleAttrs handler;

    public AutoFitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new AutoFitHandleAttrs(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AutoFitLinearLayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        ScreenScaler.getInstance().adjustView(child);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Scaling the params before super stores them keeps the stored size and margins scaled;
        // padding, minimum size and text size follow on this layout.
        handler.applyToLayoutParams(params);
        super.setLayoutParams(params);
        handler.applyToView(this);
    }

    /**
     * description: 自适应的LinearLayout.LayoutParams
     */
    public class AutoFitLinearLayoutParams extends LinearLayout.LayoutParams implements ScreenScaler.AttrsProvider {

        private AutoFitHandleAttrs attrs;

        public AutoFitLinearLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The outer layout's context is used here, not the constructor argument; the scaled
            // values then overwrite what the base constructor read.
            this.attrs = new AutoFitHandleAttrs(AutoFitLinearLayout.this.getContext(), attrs);
            this.attrs.applyToLayoutParams(this);
        }

        @Override
        public AutoFitHandleAttrs getAttrs() {
            return attrs;
        }
    }
}
