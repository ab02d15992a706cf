package com.dianping.parrot.kit.commons.style;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * How the chat input box looks: line limit, hint and first text, text size (pixels) and colours,
 * and the box's background.
 */
public class CommonChatInputStyle extends Style {

    private int inputMaxLines = 4;
    private String inputHint = "";
    private String inputText = "";
    private float inputTextSize;
    private int inputTextColor = Color.BLACK;
    private int inputHintColor = Color.GRAY;
    private int inputEditTextBg;

    private CommonChatInputStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputTextSize = 16 * resources.getDisplayMetrics().scaledDensity;
    }

    public static CommonChatInputStyle parse(Context context, AttributeSet attrs) {
        return new CommonChatInputStyle(context, attrs);
    }

    public int getInputMaxLines() {
        return inputMaxLines;
    }

    public String getInputHint() {
        return inputHint;
    }

    public String getInputText() {
        return inputText;
    }

    public float getInputTextSize() {
        return inputTextSize;
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public int getInputHintColor() {
        return inputHintColor;
    }

    public int getInputEditTextBg() {
        return inputEditTextBg;
    }
}
