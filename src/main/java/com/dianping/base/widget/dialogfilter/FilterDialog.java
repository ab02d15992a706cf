/*
 * Wraps a Dialog around a white frame that holds one filter view at a time, placed at the top of
 * the screen just below an anchor. Subclasses report a pick through notifyFilter, which passes it
 * to the single registered listener. show(View) positions the window before showing it.
 */
package com.dianping.base.widget.dialogfilter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A drop-down panel under a title bar that holds a filter view (a list of choices); picking a
 * choice tells the OnFilterListener.
 */
public class FilterDialog extends Dialog {

    public interface OnFilterListener {
        void onFilter(FilterDialog dialog, Object selected);
    }

    protected final Activity activity;
    private final FrameLayout container;
    private OnFilterListener onFilterListener;

    public FilterDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(activity);
        container.setBackgroundColor(0xFFFFFFFF);
        setContentView(container);
        setCanceledOnTouchOutside(true);
    }

    public void setFilterView(View view) {
        // Only one filter view at a time: the old one is removed, and null leaves the panel empty.
        container.removeAllViews();
        if (view != null) {
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnFilterListener(OnFilterListener listener) {
        onFilterListener = listener;
    }

    /** Tells the listener that selected was picked. */
    protected void notifyFilter(Object selected) {
        // Does nothing without a listener. The dialog stays open either way, so closing it is left
        // to the listener or subclass.
        if (onFilterListener != null) {
            onFilterListener.onFilter(this, selected);
        }
    }

    /** Shows the panel right under anchor, as wide as the screen. */
    public void show(View anchor) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // y places the dialog's top at the anchor's bottom edge, as getGlobalVisibleRect
            // reports it; a null anchor keeps the window's current y.
            if (anchor != null) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                lp.y = rect.bottom;
            }
            window.setAttributes(lp);
        }
        show();
    }

    public void closeDialog() {
        dismiss();
    }
}
