/*
 * An image button that dims while pressed and passes finished taps to its grandparent view.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.meituan.android.paladin.b;

public class ToolbarImageButton extends ImageButton implements View.OnTouchListener {

	static {
		b.a("186eb9c6ff3619e697c21300a58b0095");
	}

	public ToolbarImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public ToolbarImageButton(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	/**
	 * Returns true for every event, so all touches are consumed here. Down sets alpha to 123 of
	 * 255. Up or cancel restores 255. Only up calls performClick on the grandparent, and only when
	 * both ancestors exist.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setAlpha(123);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setAlpha(255);
			if (event.getAction() == MotionEvent.ACTION_UP && getParent() != null && getParent().getParent() != null) {
				((View) getParent().getParent()).performClick();
			}
		}
		return true;
	}
}
