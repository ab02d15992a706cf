/*
 * Shows a clear icon as the end compound drawable only while the field has text, and a text
 * watcher switches it on each change. A touch that lifts inside the icon's strip empties the field
 * and consumes the event. Other touches get normal EditText handling.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dianping.dppos.R;

/**
 * An EditText with a clear button at its end while it holds text; tapping the button empties it.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A right drawable set in the layout serves as the clear icon. Without one, edit_clear is
        // used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edit_clear);
        }
        // setCompoundDrawables does not size drawables itself, so bounds must be set first or the
        // icon has empty bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClear(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state for text given through attributes, since no change event has
        // fired yet.
        showClear(getText().length() > 0);
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Leaves the other three compound drawables as they were.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon strip lies between the text area's end and the plain right padding. For
            // example, with width 300, total right padding 60 and right padding 10, x must fall
            // between 240 and 290.
            boolean onClear = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onClear) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
