/*
 * Horizontal segmented tab strip in which each child view is a tab and exactly one is selected,
 * tracked by index. Tabs are added through addTab, and the first tab added is selected at once
 * through onClick. onClick marks the selected child, reports the new and previous indexes to the
 * listener, then records the new index as lastIndex. Backgrounds are assigned by position during
 * dispatchDraw, and click listeners are attached in onLayout, so a tab responds to taps only after
 * a layout pass. setCurrentTab drives the same onClick path from code.
 */
package com.dianping.merchant.t.widget;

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

public class CommentTitleTab extends LinearLayout implements View.OnClickListener {

    /**
     * 用户点击Tab的监听器
     */
    public static interface OnTabClickListener {
        /**
         * 选择不同的Tab时触发动作
         * 
         * @param parent
         *            当前Tab所在的CommentTitleTab
         * @param currentTab
         *            用户选中的Tab
         * @param newIndex
         *            用户选中Tab的下标（从0开始）
         * @param oldIndex
         *            上一个Tab的下标（从0开始），第一次触发时，为-1
         */
        void onTabClick(CommentTitleTab parent, View currentTab, int newIndex, int oldIndex);
    }

    /**
     * 上一个Tab的角标，第一次默认为-1
     */
    private int lastIndex = -1;
    /** 用户监听Tab点击事件的监听器 */
    private OnTabClickListener onTabClickListener;

    private int largePadding;

    private int smallPadding;

    public CommentTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        largePadding = PXUtils.dip2px(getContext(), 16);
        smallPadding = PXUtils.dip2px(getContext(), 6);
    }

    public CommentTitleTab(Context context) {
        this(context, null);
    }

    /**
     * 设置Tab切换时用户监听器
     * 
     * @param listener
     */
    public void setOnTabChangeListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * 添加Tab内容（用本方法添加的tab会默认提供一个TextView）
     * 
     * @param title
     * @param tag
     * @return
     */
    public CommentTitleTab addTab(String title, Object tag) {
        // The tag is what callers later pass to findViewWithTag to reach this tab. Color and size
        // are set after the text appearance, so they override the values it supplies.
        TextView textView = new TextView(getContext());
        textView.setTag(tag);
        textView.setText(title);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        addTab(textView);
        return this;
    }

    /**
     * 添加Tab内容（用本方法添加的tab会默认提供一个TextView）
     * 
     * @param title
     * @param tag
     * @return
     */
    public CommentTitleTab addTab(String title, Object tag, int paddingTop, int paddingBottome) {
        TextView textView = new TextView(getContext());
        textView.setTag(tag);
        textView.setText(title);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        // Only vertical padding is applied; the horizontal padding stays 0.
        textView.setPadding(0, paddingTop, 0, paddingBottome);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        addTab(textView);
        return this;
    }

    /**
     * 添加Tab内容（用户可以自定义Tab，这样就失去了Tab的默认处理功能）
     * 
     * @param titleView
     * @return
     */
    public CommentTitleTab addTab(View titleView) {
        addView(titleView);
        // Selecting the first tab fires the listener only if one is already set; a listener set
        // later does not hear about this initial selection, which reports an old index of -1.
        if (getChildCount() == 1)
            onClick(titleView);
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Picks a background by position: the first child gets the left shape, the last the right
        // shape, and any others the middle shape. With a single tab the first branch wins, so it
        // gets the left shape; with three tabs the result is left, middle, right.
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_left);
            } else if (i == size - 1) {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_right);
            } else {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_middle);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Listeners are reattached on every layout, so a tab added after a layout gets its
        // listener at the next pass.
        for (int i = 0; i < this.getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // If v is not a child, currentIndex stays -1 and every child is deselected. Tapping the
        // selected tab again still notifies the listener, with both indexes equal.
        int currentIndex = -1;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (v == view) {
                currentIndex = i;
            }
            view.setSelected(v == view);
        }

        // The listener receives the previous index before lastIndex is overwritten below.
        if (onTabClickListener != null)
            onTabClickListener.onTabClick(this, v, currentIndex, lastIndex);

        lastIndex = currentIndex;
    }

    /**
     * 如果仅仅只需要改变标题和用户监听所对应的内容
     * 
     * @param index
     */
    public void setCurrentTab(int index) {
        // An out-of-range index is logged and ignored, and the selection stays as it was.
        if (index < 0 || index >= getChildCount()) {
            DSLog.e("tab index out of bounds");
            return;
        }
        final View view = getChildAt(index);
        onClick(view);
    }

    /**
     * 设置Tab宽度
     * 
     * @param width
     * @param height
     */
    public void setTabWidth(int width, int height) {
        // Each child gets its own LayoutParams instance; only tabs that exist now are resized, so
        // this must be called after the tabs are added.
        for (int i = 0; i < this.getChildCount(); i++) {
            LayoutParams layoutParam = new LayoutParams(width, height);
            getChildAt(i).setLayoutParams(layoutParam);
        }
    }
}
