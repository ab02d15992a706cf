/*
 * A toolbar button whose setters write the title and icon into child views found by the platform
 * ids text1 and icon.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dianping.widget.view.NovaRelativeLayout;
import com.meituan.android.paladin.b;

public class ToolbarButton extends NovaRelativeLayout {

	static {
		b.a("f6640fb931eec891e28a5dd47aeecb6a");
	}

	public ToolbarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(CharSequence title) {
		((TextView) findViewById(android.R.id.text1)).setText(title);
	}

	/**
	 * The icon child must be a ToolbarImageButton, or the cast throws.
	 */
	public void setIcon(Drawable t) {
		((ToolbarImageButton) findViewById(android.R.id.icon)).setImageDrawable(t);
	}
}
