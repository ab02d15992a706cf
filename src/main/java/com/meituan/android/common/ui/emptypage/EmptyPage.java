package com.meituan.android.common.ui.emptypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The UI kit's empty page: a message over a button (the first Button inside it, as its layout
 * writes it), whose click the page's owner hears.
 */
public class EmptyPage extends LinearLayout {

    public EmptyPage(Context context) {
        super(context);
    }

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        Button button = findButton(this);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
