/*
 * Abstract RelativeLayout base for tab content that can hold an EditText handed in by its owner;
 * subclasses read the protected field to act on that input.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

public abstract class  BaseTabHost<T> extends RelativeLayout {
    protected EditText editText;

    public BaseTabHost(Context context) {
        super(context);
    }

    public BaseTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBindEditText(EditText editText){
        this.editText = editText;
    }
}
