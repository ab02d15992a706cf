package com.meituan.android.paycommon.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pay password's number pad as the pay pages use it: the pay base's pad, whose long press on
 * erase clears all.
 */
public class SafeKeyBoardView extends com.meituan.android.paybase.widgets.keyboard.SafeKeyBoardView {

    public interface SafeKeyBoardListener extends KeyboardListener {
        void onEraseLongClick();
    }

    private SafeKeyBoardListener listener;

    public SafeKeyBoardView(Context context) {
        super(context);
    }

    public SafeKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SafeKeyBoardListener listener) {
        this.listener = listener;
        super.setListener(listener);
    }

    @Override
    protected boolean onEraseLongPressed() {
        if (listener == null) {
            return false;
        }
        listener.onEraseLongClick();
        return true;
    }
}
