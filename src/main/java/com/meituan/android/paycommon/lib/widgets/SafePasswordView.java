/*
 * Keeps the characters typed so far, at most six, and shows them as dots in six equal boxes in a
 * row; adding, erasing and clearing each change the buffer and then go through one routine that
 * redraws and notifies.
 */
package com.meituan.android.paycommon.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The six boxes of a pay password: each digit given shows as a dot. The listener hears the digits
 * so far after each change, and whether all six are there.
 */
public class SafePasswordView extends LinearLayout {

    public interface SafePasswordListener {
        void onPasswordChanged(String psw, boolean isComplete);
    }

    private static final int LENGTH = 6;

    private final StringBuilder password = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];
    private SafePasswordListener listener;

    public SafePasswordView(Context context) {
        this(context, null);
    }

    public SafePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 gives every box an equal share of the row.
            addView(boxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setListener(SafePasswordListener listener) {
        this.listener = listener;
    }

    public void addLast(String digit) {
        // Nothing changes once six are in, or for input that is not exactly one character; any
        // single character is taken as given.
        if (password.length() >= LENGTH || digit == null || digit.length() != 1) {
            return;
        }
        password.append(digit);
        changed();
    }

    public void removeLast() {
        // Erasing an empty password does nothing and tells no one.
        if (password.length() == 0) {
            return;
        }
        password.deleteCharAt(password.length() - 1);
        changed();
    }

    public void clearAll() {
        // Unlike erasing, clearing notifies the listener even when nothing was typed.
        password.setLength(0);
        changed();
    }

    private void changed() {
        for (int i = 0; i < LENGTH; i++) {
            // Box i shows a dot when i is below the count: with three typed, boxes 0 to 2 show
            // dots and 3 to 5 are blank.
            boxes[i].setText(i < password.length() ? "●" : "");
        }
        if (listener != null) {
            // isComplete is true only at exactly six characters, for example right after the sixth
            // addLast.
            listener.onPasswordChanged(password.toString(), password.length() == LENGTH);
        }
    }
}
