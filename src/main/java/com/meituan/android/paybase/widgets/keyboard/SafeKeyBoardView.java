/*
 * Builds the pad in code as four horizontal rows of three buttons. Each button's tag is its key
 * string, and every click goes to the single listener set by setListener. Erase is told apart from
 * digits by the button's identity, not by its text.
 */
package com.meituan.android.paybase.widgets.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The pay password's own number pad (no system keyboard): digits 1 to 9, 0 and an erase key. A
 * long press on erase goes to onEraseLongPressed, which subclasses may take.
 */
public class SafeKeyBoardView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface KeyboardListener {
        void onDigitClick(String digit);

        void onEraseClick();
    }

    /**
     * Read row by row, with slot index row * 3 + col. The empty tenth slot becomes a disabled
     * blank key, and the last slot becomes erase.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};

    private KeyboardListener listener;
    private View eraseKey;

    public SafeKeyBoardView(Context context) {
        this(context, null);
    }

    public SafeKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                String key = KEYS[row * 3 + col];
                Button button = new Button(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTag(key);
                if (key.isEmpty()) {
                    button.setEnabled(false);
                } else {
                    button.setOnClickListener(this);
                    // Only slot 11 (row 3, column 2) is erase. It is kept so that onClick and
                    // onLongClick can recognise it, and it is the only key given a long-click
                    // listener.
                    if (row * 3 + col == KEYS.length - 1) {
                        eraseKey = button;
                        button.setOnLongClickListener(this);
                    }
                }
                // Zero width with weight 1 splits each row into three keys of equal width.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        if (v == eraseKey) {
            listener.onEraseClick();
        } else {
            // A digit key's tag holds its string, for example "7", and that string is what the
            // listener receives.
            listener.onDigitClick((String) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the erase key registered for long clicks. The subclass's answer decides whether the
        // long press is consumed.
        return v == eraseKey && onEraseLongPressed();
    }

    /** A long press on erase; false leaves it a plain press. */
    protected boolean onEraseLongPressed() {
        return false;
    }
}
