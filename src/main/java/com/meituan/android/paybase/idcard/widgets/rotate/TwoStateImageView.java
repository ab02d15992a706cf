/*
 * Image view that fades to 102 of 255 alpha, about 40 percent opacity, when disabled and returns
 * to full opacity when enabled again.
 */
package com.meituan.android.paybase.idcard.widgets.rotate;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 两种状态的imageview
 */
public class TwoStateImageView extends android.support.v7.widget.AppCompatImageView {

    /**
     * While true, setEnabled also changes the alpha.
     */
    private boolean dimWhenDisabled = true;

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (dimWhenDisabled) {
            if (enabled) {
                // The int overload takes 0 to 255, so 255 is fully opaque.
                setAlpha(255);
            } else {
                setAlpha(102);
            }
        }
    }

}
