/*
 * A LinearLayout with only the two standard constructors and no behavior of its own.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meituan.android.paladin.b;

public class TableHeader extends LinearLayout {

	static {
		b.a("7d438c8b66f7f03f26bac2b9e95a05a7");
	}

	public TableHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TableHeader(Context context) {
		super(context);
	}

}
