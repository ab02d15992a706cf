/*
 * Image view that dims itself when disabled: setEnabled sets alpha to 255 when enabled and 102
 * when disabled. This happens only while dimWhenDisabled is true, which it is by default and
 * nothing here changes.
 */
package com.meituan.fd.xiaodai.ocr.widgets.rotate;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;

public class TwoStateImageView extends AppCompatImageView {
    private boolean dimWhenDisabled = true;

    static {
        b.a("2614ff72a7bb39cf9418f3c80b579690");
    }

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.dimWhenDisabled) {
            if (enabled) {
                setAlpha(255);
            } else {
                // On the 0 to 255 alpha scale, 102 is 40 percent opacity.
                setAlpha(102);
            }
        }
    }
}
