package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of title tabs (two or three, shown in a title bar). Each tab carries a tag (a URL, a tab
 * object...); selecting a tab, by a tap or setCurrentTab, tells the OnTabClickListener.
 */
public class ThreeCustomTitleTab extends LinearLayout implements View.OnClickListener {

    public interface OnTabClickListener {
        void onTabClick(ThreeCustomTitleTab titleTab, View tab, int index, int lastIndex);
    }

    private OnTabClickListener listener;
    private int currentIndex = -1;

    public ThreeCustomTitleTab(Context context) {
        this(context, null);
    }

    public ThreeCustomTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnTabChangeListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** Adds a tab with the title, carrying tag. */
    public TextView addTab(String title, Object tag) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTag(tag);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(pad, 0, pad, 0);
        tab.setOnClickListener(this);
        addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        paint();
        return tab;
    }

    /** Adds a tab without selecting it. */
    public TextView addTabUnClick(String title, Object tag) {
        return addTab(title, tag);
    }

    public int getCurrentTab() {
        return currentIndex;
    }

    public int getTabCount() {
        return getChildCount();
    }

    /** Selects the tab at index and tells the listener. */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        int last = currentIndex;
        currentIndex = index;
        paint();
        if (listener != null) {
            listener.onTabClick(this, getChildAt(index), index, last);
        }
    }

    @Override
    public void onClick(View v) {
        setCurrentTab(indexOfChild(v));
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == currentIndex);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentIndex ? 0xFFFF6633 : 0xFF666666);
            }
        }
    }
}
