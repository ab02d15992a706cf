/*
 * Lets the platform KeyboardView draw every key, then paints over some of them. Keys whose first
 * code is one of three listed values get a special button background with their icon centred on
 * it. Keys with code 0 get a plain colour background.
 */
package com.meituan.android.paybase.widgets.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.meituan.android.paybase.R;

import java.util.List;

public class CustomKeyboardView extends KeyboardView {


    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw, so these backgrounds and icons cover the default rendering.
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for(Keyboard.Key key : keys) {
            drawKeyIcon(key, canvas);
        }
    }

    private void drawKeyIcon(Keyboard.Key key, Canvas canvas) {
        switch (key.codes[0]) {
            case -5:
            case 88:
            case 46:
                drawKeyBackground(R.drawable.paybase__password_keyboard_special_button, canvas, key);
                // Centres the icon at its intrinsic size, e.g. a key at x 0 with width 100 and a
                // 40px icon gets left 30 and right 70.
                key.icon.setBounds(key.x + key.width / 2 - key.icon.getIntrinsicWidth() / 2,
                        key.y + key.height / 2 - key.icon.getIntrinsicHeight() / 2,
                        key.x + key.width / 2 + key.icon.getIntrinsicWidth() / 2,
                        key.y + key.height / 2 + key.icon.getIntrinsicHeight() / 2);
                key.icon.draw(canvas);
                break;
            case 0:
                drawKeyBackground(R.color.paybase__keyboard_special_button_bg , canvas, key );
                break;
        }
    }

    private void drawKeyBackground(int resId, Canvas canvas, Keyboard.Key key) {
        Drawable npd = getContext().getResources().getDrawable(
                resId);
        int[] drawableState = key.getCurrentDrawableState();
        // Code 0 keys use a colour resource, so the key's current drawable state is applied only
        // to the other special keys.
        if (key.codes[0] != 0) {
            npd.setState(drawableState);
        }
        npd.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        npd.draw(canvas);
    }
}
