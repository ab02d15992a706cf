/*
 * Horizontal strip of tab views where exactly one child is marked selected at a time. Clicking a
 * child, calling setCurrentTab or adding the very first tab all go through onClick. onClick
 * updates the selection and reports the new and previous indices to an OnTabClickListener. The
 * previous index is tracked in lastIndex, which starts at -1.
 */
package com.dianping.merchant.bizcompass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;

/**
 * 充当tab的组件
 */
public class CompassTitleTab extends LinearLayout implements View.OnClickListener {
	private OnTabClickListener onTabClickListener;
	private int lastIndex = -1;
	private int largePadding, smallPadding;

	public CompassTitleTab(Context context) {
		this(context, null);
	}
	
	public CompassTitleTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		largePadding = PXUtils.dip2px(getContext(), 16);
		smallPadding = PXUtils.dip2px(getContext(), 6);
	}

	public void setOnTabChangeListener(OnTabClickListener listener) {
		onTabClickListener = listener;
	}

	public CompassTitleTab addTab(String title, Object tag) {
		TextView textView = new TextView(getContext());
		textView.setTag(tag);
		textView.setText(title);

		textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);

		textView.setTextColor(getResources().getColor(R.color.dark_gray));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.bizcompass_custom_title_tab);
		addTab(textView);
		return this;
	}

	/**
	 * The first tab added is selected at once. The listener is told about it (now 0, pre -1) only
	 * if it was registered before this call.
	 */
	public CompassTitleTab addTab(View titleView) {
		addView(titleView);
		if (getChildCount() == 1) {
			onClick(titleView);
		}
		return this;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Click listeners are set on every child during each layout pass, so tabs added later
		// become clickable once the strip is laid out again.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int index = -1;

		// This loop also clears the selected state of every other child. A view that is not a
		// child leaves index at -1, and that -1 is passed on as "now" and stored in lastIndex.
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

	public void setCurrentTab(int index) {
		// An out-of-range index is only logged. The selection and lastIndex stay unchanged.
		if (index < 0 || index >= getChildCount()) {
			DSLog.e("tab index out of bounds");
		} else {
			View view = getChildAt(index);
			onClick(view);
		}

	}

	/**
	 * Only tabs that already exist get the fixed width and full height, so call this after all
	 * addTab calls.
	 */
	public void setTabWidth(int width) {
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			getChildAt(i).setLayoutParams(layoutParam);
		}
	}

	public interface OnTabClickListener {
		void onTabClick(CompassTitleTab tab, View tabView, int now, int pre);
	}
}
