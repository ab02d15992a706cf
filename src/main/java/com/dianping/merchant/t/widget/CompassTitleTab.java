/*
 * Lays out tab views in a horizontal row and keeps exactly one of them selected. Tabs come in
 * through addTab, and the first tab added is selected at once. Both a user click and setCurrentTab
 * go through onClick, which marks the selected tab, reports the new and previous indexes to the
 * listener and records the new index. Backgrounds are picked by position on each draw, and click
 * listeners are attached on each layout.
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
import com.dianping.dputils.DSLog;
import com.dianping.dputils.PXUtils;

public class CompassTitleTab extends LinearLayout implements View.OnClickListener {

	private OnTabClickListener onTabClickListener;
	/**
	 * Starts at -1, so the first selection reports -1 as the previous index.
	 */
	private int lastIndex = -1;
	private int largePadding;
	private int smallPadding;

	/**
	 * Both paddings are converted from dp once, here, and applied to each text tab.
	 */
	public CompassTitleTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		largePadding = PXUtils.dip2px(getContext(), 16);
		smallPadding = PXUtils.dip2px(getContext(), 6);
	}

	public CompassTitleTab(Context context) {
		this(context,null);
	}

	public void setOnTabChangeListener(OnTabClickListener listener) {
		this.onTabClickListener = listener;
	}

	/**
	 * The title becomes the tab text and the tag is stored on the view; returns this so calls can
	 * be chained.
	 */
	public CompassTitleTab addTab(String title, Object tag) {
		TextView textView = new TextView(getContext());
		textView.setTag(tag);
		textView.setText(title);
		textView.setPadding(largePadding, smallPadding, largePadding, smallPadding);
		textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		addTab(textView);
		return this;
	}

	public CompassTitleTab addTab(View titleView) {
		addView(titleView);
		// The first tab added becomes the selected one
		if (getChildCount() == 1) {
			// This selection reaches only a listener already set; a listener set after the first
			// addTab misses it.
			this.onClick(titleView);
		}

		return this;
	}

	/**
	 * Backgrounds are reset on every draw, so adding a tab restyles the old last one as middle. A
	 * single tab gets the left background, because index 0 is checked first.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_left);
			} else if (i == count - 1) {
				getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_right);
			} else {
				getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_middle);
			}
		}
	}

	/**
	 * Listeners are attached at layout time, so a tab added later responds to clicks only after
	 * the next layout pass.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	/**
	 * If v is not a child, index stays -1, every tab is deselected and lastIndex becomes -1.
	 */
	@Override
	public void onClick(View v) {
		int index = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (v == view) {
				index = i;
			}
			view.setSelected(v == view);
		}
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(this, v, index, lastIndex);
		}

		lastIndex = index;

	}

	/**
	 * An out-of-range index is only logged; selection and listener are left unchanged.
	 */
	public void setCurrentTab(int index) {
		if (index < 0 || index >= getChildCount()) {
			DSLog.e("tab index out of bounds");
		} else {
			View view = getChildAt(index);
			this.onClick(view);
		}
	}

	/**
	 * Only tabs present now get the width; tabs added later keep their default layout params.
	 */
	public void setTabWidth(int width) {
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			getChildAt(i).setLayoutParams(layoutParam);
		}
	}

	public static interface OnTabClickListener {
		void onTabClick(CompassTitleTab tabLayout, View clickedView, int index, int lastIndex);
	}

}
