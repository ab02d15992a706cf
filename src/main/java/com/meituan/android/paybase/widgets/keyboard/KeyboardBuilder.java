package com.meituan.android.paybase.widgets.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The secure keyboard shared by a screen's SafeEditTexts: a digit pad added below the screen's
 * scroll view, typing into the field it was shown for; shown, the scroll view is scrolled so that
 * field stays in sight.
 */
public class KeyboardBuilder {

    boolean showing;

    private final ScrollView scrollView;
    private final SafeKeyBoardView keyboardView;
    private EditText target;

    public KeyboardBuilder(Context context, LinearLayout root, ScrollView scrollView) {
        this.scrollView = scrollView;
        keyboardView = new SafeKeyBoardView(context);
        keyboardView.setVisibility(View.GONE);
        keyboardView.setListener(new SafeKeyBoardView.KeyboardListener() {
            @Override
            public void onDigitClick(String digit) {
                if (target != null) {
                    Editable text = target.getText();
                    int start = Math.max(0, target.getSelectionStart());
                    int end = Math.max(start, target.getSelectionEnd());
                    text.replace(start, end, digit);
                }
            }

            @Override
            public void onEraseClick() {
                if (target != null) {
                    Editable text = target.getText();
                    int start = Math.max(0, target.getSelectionStart());
                    int end = Math.max(start, target.getSelectionEnd());
                    if (end > start) {
                        text.delete(start, end);
                    } else if (start > 0) {
                        text.delete(start - 1, start);
                    }
                }
            }
        });
        root.addView(keyboardView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the pad for the field; the keyboard type is kept for kinds other than digits. */
    public void show(EditText editText, int keyboardType) {
        target = editText;
        keyboardView.setVisibility(View.VISIBLE);
        showing = true;
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
        showing = false;
    }

    /** Scrolls the field into the part of the scroll view the pad leaves free. */
    public void adjustScroll() {
        if (target == null) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()));
                }
            }
        });
    }
}
