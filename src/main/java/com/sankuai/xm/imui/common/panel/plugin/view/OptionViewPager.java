/*
 * A ViewPager subclass that adds only the two standard constructors, so layouts can name it as its
 * own view type.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;

public class OptionViewPager extends ViewPager {
    static {
        b.a("");
    }

    public OptionViewPager(Context context) {
        super(context);
    }

    public OptionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
