/*
 * An AppCompatCheckBox whose button image is replaced by one drawable in each of its three
 * constructors, so it looks the same whether it is created in code or inflated from XML.
 */
package com.meituan.android.paybase.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.meituan.android.paybase.R;

public class DefaultCheckBox extends AppCompatCheckBox {

    public DefaultCheckBox(Context context) {
        super(context);
        setButtonDrawable(R.drawable.paybase__checkbox_bg);
    }

    public DefaultCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(R.drawable.paybase__checkbox_bg);
    }

    public DefaultCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(R.drawable.paybase__checkbox_bg);
    }

}
