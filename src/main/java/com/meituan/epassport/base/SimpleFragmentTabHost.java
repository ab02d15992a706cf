package com.meituan.epassport.base;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The tab host of BaseTabActivity's layout: a FragmentTabHost that shows one fragment per tab.
 */
public class SimpleFragmentTabHost extends FragmentTabHost {

    public SimpleFragmentTabHost(Context context) {
        super(context);
    }

    public SimpleFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
