/*
 * Adds nothing to BasicSingleItem; its two constructors pass the context, and the inflation
 * attributes when given, straight through.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.widget.BasicSingleItem;

/**
 * The list row that NovaBasicSingleItem builds on.
 */
public class NewBasicSingleItem extends BasicSingleItem {

    public NewBasicSingleItem(Context context) {
        super(context);
    }

    public NewBasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
