package com.meituan.fd.xiaodai.base.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loan screens' text field with a clear button: the app's own clearing field under the name
 * the loan screens use.
 */
public class ClearEditText extends com.dianping.widget.ClearEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
