/*
 * Builds in code a full-width, vertically centred row holding one TextView with an icon on its
 * left and a default error message, which callers can replace with setEmptyText.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.util.ViewUtils;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ErrorEmptyView extends LinearLayout {

    static {
        b.a("0d42b5550e4b00b806240cb6539f3f62");
    }

    TextView textView;

    public ErrorEmptyView(Context context) {
        super(context);
        init();
    }

    public ErrorEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor. Padding is 20 dp left, 20 dp top, 12 dp right and 14 dp bottom,
     * converted by ViewUtils.dip2px; the text size is already read in pixels, so COMPLEX_UNIT_PX
     * stops it from being scaled again.
     */
    public void init(){
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(b.a(R.drawable.basic_empty_page_nothing)),null,null,null);
        textView.setText(getContext().getResources().getText(R.string.basic_base_error_item));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16));
        textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(ViewUtils.dip2px(getContext(),20.0f),ViewUtils.dip2px(getContext(),20.0f),ViewUtils.dip2px(getContext(),12.0f),ViewUtils.dip2px(getContext(),14.0f));
        addView(textView);
        // These match-parent width and wrap-content height params are replaced if a parent adds
        // the view with params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setEmptyText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
