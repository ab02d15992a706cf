/*
 * Builds the content as a vertical LinearLayout: an optional message at the top, then one
 * full-width Button for each addButton call, stacked in call order below it.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The body of a passport dialog whose choices stand one under another: a message, then a full-width
 * button per choice, in the order they are added.
 */
public class VerticalButtonDialog extends LinearLayout {

    private final TextView message;

    public VerticalButtonDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp on the sides and 8 dp at top and bottom, converted to pixels for the current
        // screen density.
        int padding = dp(16);
        setPadding(padding, padding / 2, padding, padding / 2);
        message = new TextView(context);
        // The message stays hidden until setMessage gives it text, so a dialog of buttons alone
        // has no empty gap above them.
        message.setVisibility(GONE);
        message.setPadding(0, 0, 0, padding / 2);
        // Added first, so the message is always child 0 and every button goes below it.
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public VerticalButtonDialog setMessage(@StringRes int text) {
        return setMessage(getContext().getString(text));
    }

    public VerticalButtonDialog setMessage(CharSequence text) {
        message.setText(text);
        // Null or empty text hides the view again instead of leaving a blank line.
        message.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public VerticalButtonDialog addButton(@StringRes int text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
