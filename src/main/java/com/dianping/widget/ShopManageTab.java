package com.dianping.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs (the home data panel's data groups): a tab shows its title, the selected one in
 * the accent colour; a click selects it and tells the listener its position (no second level
 * here, so secondPosition is -1).
 */
public class ShopManageTab extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(ShopManageTab tab, View view, int position, int secondPosition);
    }

    private OnTabClickListener listener;
    private int selected;

    public ShopManageTab(Context context) {
        this(context, null);
    }

    public ShopManageTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Adds a tab; the tag names it to accessibility (and tests) when it differs from the title. */
    public void addTab(String title, String tag) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setContentDescription(tag);
        tab.setGravity(Gravity.CENTER);
        final int position = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                if (listener != null) {
                    listener.onTabClick(ShopManageTab.this, v, position, -1);
                }
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        select(selected);
    }

    public void setOnTabChangeListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.parseColor("#FF6633") : Color.parseColor("#666666"));
        }
    }
}
