/*
 * A horizontal row that shows one centered, light-gray error message with an icon to its left, and
 * is at least as tall as the theme's preferred list item height. Every constructor calls init,
 * which builds the text view and sets this view's own layout parameters. setFaildText later
 * replaces the message text.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.util.ViewUtils;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class FailedView extends LinearLayout {
    static {
        b.a("584d9a7578308a3f1475fbf88a780bcf");
    }
    TextView textView;

    public FailedView(Context context) {
        super(context);
        init();
    }

    public FailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FailedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        TypedValue tv = new TypedValue();
        // With resolveRefs true, a theme reference is followed to the final dimension.
        // getDimension then converts it to pixels using the display metrics, so a 64dp value at
        // density 2.0 gives 128.
        this.getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
        this.setMinimumHeight((int) tv
            .getDimension(getContext().getResources().getDisplayMetrics()));

        textView = new TextView(getContext());
        textView.setCompoundDrawablePadding(ViewUtils.dip2px(getContext(), 8.0f));
        textView.setGravity(Gravity.CENTER);
        textView.setText(getContext().getResources().getText(R.string.basic_base_loading_error_view));
        textView.setTextColor(getContext().getResources().getColor(R.color.light_gray));
        // The size is given in COMPLEX_UNIT_PX because getDimensionPixelSize already returns
        // pixels; passing it as sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_14));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Drawable failDrawable = getResources().getDrawable(b.a(R.drawable.basic_icon_loading_small));
        // setCompoundDrawables draws the drawable within its current bounds, so they are set to
        // its intrinsic size first.
        failDrawable.setBounds(0, 0, failDrawable.getIntrinsicWidth(), failDrawable.getIntrinsicHeight());
        textView.setCompoundDrawables(failDrawable, null, null, null);
        this.addView(textView);

        // These parameters fill the parent's width; a parent that adds this view with its own
        // parameters replaces them.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER);
    }

    public void setFaildText(String str) {
        if (textView != null) {
            textView.setText(str);
        }
    }
}
