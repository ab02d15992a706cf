package com.sankuai.xm.ui.util;

import android.widget.TextView;

/**
 * Draws a custom message's parsed markup text into its text view.
 */
public class TextRenderer {
    private static final TextRenderer INSTANCE = new TextRenderer();

    public static TextRenderer getInstance() {
        return INSTANCE;
    }

    public void render(String text, TextView view) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }
}
