/*
 * Lays out a title and a one-line edit field in a row, with the field taking the width the title
 * leaves; setTitle, setEditHint and getEditString reach the two children.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form row: a title and an edit field.
 */
public class BasicSingleEditItem extends LinearLayout {

    private final TextView titleView;
    private final EditText editText;

    public BasicSingleEditItem(Context context) {
        this(context, null);
    }

    public BasicSingleEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 15 dp on each side, converted to pixels and truncated; top and bottom padding stay 0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF222222);
        addView(titleView);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // Width 0 with weight 1 gives the field all the width left after the title.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public String getEditString() {
        // Returns the current text as a String, empty when nothing is typed.
        return editText.getText().toString();
    }
}
