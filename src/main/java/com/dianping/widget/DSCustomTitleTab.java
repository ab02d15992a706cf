/*
 * Builds a horizontal row of tabs styled as a segmented control. On each draw, dispatchDraw gives
 * the first, last and middle children different backgrounds. onLayout registers the container as
 * click listener on every child, and onClick marks only the clicked child as selected. The
 * listener receives both the new index and the previous one, which is kept in lastIndex and starts
 * at -1.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;

public class DSCustomTitleTab extends LinearLayout implements View.OnClickListener {

	public DSCustomTitleTab(Context context) {
		this(context, null);
	}

	public DSCustomTitleTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		largePadding = PXUtils.dip2px(getContext(), 16);
		smallPadding = PXUtils.dip2px(getContext(), 6);

	}

	private int largePadding;

	private int smallPadding;

	private OnTabClickListener onTabClickListener;

	public void setOnTabChangeListener(OnTabClickListener l) {
		this.onTabClickListener = l;
	}

	/**
	 * Horizontal padding is 16dp and vertical padding is 6dp, converted in the constructor. The
	 * tag lets a listener identify the tab through current.getTag().
	 */
	public DSCustomTitleTab addTab(String title, Object tag) {
		TextView view = new TextView(getContext());
		view.setTag(tag);
		view.setText(title);
		view.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		view.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
		view.setPadding(largePadding, smallPadding, largePadding, smallPadding);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addTab(view);
		return this;
	}

	public DSCustomTitleTab addTab(View titleView) {
		addView(titleView);
		// Adding the first tab selects it at once and fires onTabClick with index 0 and lastIndex
		// -1. A listener must therefore be set before the first addTab to see that call.
		if (getChildCount() == 1)
			onClick(titleView);
		return this;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		// A single tab gets only the left background because index 0 is tested first. Two tabs get
		// left and right, and three get left, middle and right.
		for (int i = 0; i < count; i++) {
			if (i == 0)
				getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_left);
			else if (i == count - 1)
				getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_right);
			else
				getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_middle);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children become clickable only after a layout pass, so taps before the first layout are
		// not delivered here.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	private int lastIndex = -1;

	public void onClick(View v) {
		// If v is not a child, index stays -1, every child is deselected, and the listener is
		// still called with index -1.
		int index = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (v == view)
				index = i;
			view.setSelected(v == view);
		}
		if (onTabClickListener != null)
			onTabClickListener.onTabClick(this, v, index, lastIndex);
		lastIndex = index;
	}

	/**
	 * An out-of-range index is logged and ignored, and the listener is not called.
	 */
	public void setCurrentTab(int index) {
		if (index >= 0 && index < this.getChildCount()) {
			View view = this.getChildAt(index);
			onClick(view);
		} else {
			DSLog.e("tab index out of bounds");
		}
	}

	public interface OnTabClickListener {
		public void onTabClick(DSCustomTitleTab tab, View current, int index, int lastIndex);
	}
}
