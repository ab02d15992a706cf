/*
 * Wraps an inflated record pop-up layout in a FrameLayout that callers show and hide by switching
 * its visibility.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sankuai.xm.chatkit.R;

public class RecordPopWindow extends FrameLayout {

    public RecordPopWindow(Context context) {
        super(context);
        init();
    }

    public RecordPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordPopWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(com.sankuai.xm.chatkit.R.layout.xmui_record_pop_window, this, true);
    }

    public void hide() {
        // isShowing counts only VISIBLE, so an INVISIBLE view is treated as hidden: hide() leaves
        // it INVISIBLE, while show() makes it VISIBLE.
        if (isShowing()) {
            // GONE, unlike INVISIBLE, also releases the space the pop-up took in its parent.
            setVisibility(View.GONE);
        }
    }

    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
