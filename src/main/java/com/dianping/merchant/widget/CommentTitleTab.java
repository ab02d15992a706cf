/*
 * A horizontal tab strip in which at most one child is selected at a time. Tabs are appended
 * through addTab, and the very first one is selected at once by calling onClick directly. onLayout
 * attaches this view as the click listener of every child, so a tap also ends in onClick. onClick
 * flips the selected state of all children and reports the new and previous index. lastIndex
 * carries the previous index from one call to the next. dispatchDraw picks left, middle or right
 * backgrounds by position.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;
import com.meituan.android.paladin.b;

public class CommentTitleTab extends LinearLayout implements View.OnClickListener {
    private OnTabClickListener onTabClickListener;
    /**
     * Starts at -1, so the first selection reports an oldPosition of -1.
     */
    private int                lastIndex = -1;
    private int                largePadding;
    private int                smallPadding;

    static {
        b.a("ad804941ec887e17242bcab6108d79ce");
    }

    public CommentTitleTab(Context context) {
        this(context, null);
    }

    public CommentTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        largePadding = PXUtils.dip2px(getContext(), 16);
        smallPadding = PXUtils.dip2px(getContext(), 6);
    }

    public void setOnTabChangeListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * The tag is what callers later pass to findViewWithTag to reach this tab.
     */
    public CommentTitleTab addTab(String text, Object tag) {
        TextView textView = new TextView(getContext());
        textView.setTag(tag);
        textView.setText(text);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        // Color and the 16sp size are set after setTextAppearance, so they override what that
        // style supplies.
        textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        addTab(textView);
        return this;
    }

    /**
     * The padding values are raw pixels for top and bottom only; left and right stay 0.
     */
    public CommentTitleTab addTab(String text, Object tag, int paddingTop, int paddingBottom) {
        TextView textView = new TextView(getContext());
        textView.setTag(tag);
        textView.setText(text);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        textView.setPadding(0, paddingTop, 0, paddingBottom);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        addTab(textView);
        return this;
    }

    public CommentTitleTab addTab(View view) {
        this.addView(view);
        // the first tab added becomes the selected one
        if (getChildCount() == 1) {
            // Because this runs inside addTab, a listener set afterwards never hears about this
            // initial selection.
            onClick(view);
        }
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                this.getChildAt(i).setBackgroundResource(b.a(R.drawable.ds_custom_title_tab_left));
            } else if (i == count - 1) {
                this.getChildAt(i).setBackgroundResource(b.a(R.drawable.ds_custom_title_tab_right));
            } else {
                this.getChildAt(i).setBackgroundResource(b.a(R.drawable.ds_custom_title_tab_middle));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int newIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (view == v) {
                newIndex = i;
            }
            v.setSelected(view == v);
        }
        if (onTabClickListener != null) {
            onTabClickListener.onTabClick(this, view, newIndex, lastIndex);
        }
        lastIndex = newIndex;
    }

    public void setCurrentTab(int index) {
        // An out-of-range index is only logged, and the current selection stays as it was.
        if (index < 0 || index >= getChildCount()) {
            DSLog.e("tab index out of bounds");
        } else {
            onClick(getChildAt(index));
        }
    }

    /**
     * Every child gets fresh params of the given size, which replaces any weight or margins it had
     * before.
     */
    public void setTabWidth(int width,int height){
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            getChildAt(i).setLayoutParams(layoutParams);
        }
    }

    public static interface OnTabClickListener {
        void onTabClick(CommentTitleTab tab, View v, int newPosition, int oldPosition);
    }
}
