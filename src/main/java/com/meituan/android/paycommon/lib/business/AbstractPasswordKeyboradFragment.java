/*
 * Six-digit password entry with an on-screen digit keyboard. Each digit key carries its digit as a
 * view tag. A press fills the next of six ImageViews with a dot and stores the digit in that
 * field's tag. currentField is the index of the last filled field, or -1 when all are empty. Erase
 * clears that field and steps back, and a long press on erase clears all fields. Subclasses get
 * onPasswordFieldSet after every field change, with true only when the sixth field is filled. They
 * get onPasswordInserted with the joined digits when the sixth digit is typed.
 */
package com.meituan.android.paycommon.lib.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/**
 * 密码键盘相关结构
 *
 */
public abstract class AbstractPasswordKeyboradFragment extends PayBaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private static final int PASSWORD_LENGTH = 6;
    /**
     * Order matters: the button at index i gets the tag String.valueOf(i), so button0..button9
     * must sit in digit order.
     */
    private static final int[] KEYBOARD_BUTTONS = new int[]{R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    protected TextView topMessage;
    protected TextView subMessage;
    private ImageView[] passwordFields = new ImageView[PASSWORD_LENGTH];
    /**
     * Ranges from -1 (empty) to 5 (all six filled).
     */
    private int currentField = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paycommon__password_keyboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topMessage = (TextView) view.findViewById(R.id.top_message);
        subMessage = (TextView) view.findViewById(R.id.sub_message);
        passwordFields[0] = (ImageView) view.findViewById(R.id.password0);
        passwordFields[1] = (ImageView) view.findViewById(R.id.password1);
        passwordFields[2] = (ImageView) view.findViewById(R.id.password2);
        passwordFields[3] = (ImageView) view.findViewById(R.id.password3);
        passwordFields[4] = (ImageView) view.findViewById(R.id.password4);
        passwordFields[5] = (ImageView) view.findViewById(R.id.password5);

        for (int i = 0; i < KEYBOARD_BUTTONS.length; i++) {
            view.findViewById(KEYBOARD_BUTTONS[i]).setTag(String.valueOf(i));
            view.findViewById(KEYBOARD_BUTTONS[i]).setOnClickListener(this);
        }
        view.findViewById(R.id.erase).setOnClickListener(this);
        view.findViewById(R.id.erase).setOnLongClickListener(this);
        // Reset because the newly inflated fields start empty.
        currentField = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void resetPassword() {
        currentField = -1;
        for (int i = 0; i < passwordFields.length; i++) {
            setPasswordField(i, null);
        }
    }

    private void onDigitKeyPressed(String digit) {
        // Index 5 is the last field, so presses are ignored once all six are filled. A tag that
        // does not start with a digit is also ignored.
        if (currentField != 5 && !TextUtils.isEmpty(digit) && digit.charAt(0) >= '0' && digit.charAt(0) <= '9') {
            currentField++;
            setPasswordField(currentField, digit);
            // For example, pressing 1 through 6 moves currentField from 0 to 5, and
            // onPasswordInserted receives "123456".
            if (currentField == 5) {
                onPasswordInserted(getPassword());
            }
        }
    }

    private void onEraseKeyPressed() {
        if (currentField >= 0) {
            setPasswordField(currentField, null);
            currentField--;
        }
    }

    /**
     * 如果有密码的初始内容
     */
    public void setPasswordField(String password) {
        if (!TextUtils.isEmpty(password)) {
            for (int i = 0; i < password.length(); i++) {
                // currentField ends at the last index written. The password needs at most six
                // characters, since each one goes into passwordFields[i]. Digits are not checked
                // here, and onPasswordInserted is not called even when six are set.
                currentField = password.length() - 1;
                setPasswordField(i, password.substring(i, i + 1));
            }
        }
    }

    public void setPasswordField(int index, String value) {
        Drawable drawable;

        if (value == null) {
            drawable = null;
        } else {
            drawable = getResources().getDrawable(R.drawable.paycommon__ic_password_dot);
        }

        passwordFields[index].setImageDrawable(drawable);
        // The digit itself lives in the tag; getPassword reads the tags back.
        passwordFields[index].setTag(value);

        // Only a filled sixth field reports true, so "enabled" means the password is complete.
        if (index < 5) {
            onPasswordFieldSet(false);
        } else { // index == 5
            if (value == null) {
                onPasswordFieldSet(false);
            } else {
                onPasswordFieldSet(true);
            }
        }
    }

    private String getPassword() {
        StringBuilder passwordText = new StringBuilder();
        for (ImageView passwordField : passwordFields) {
            // Stops at the first empty field, so the result is the run of filled fields from the
            // start.
            if (passwordField == null || passwordField.getTag() == null) {
                break;
            } else {
                passwordText.append(String.valueOf(passwordField.getTag()));
            }
        }
        return passwordText.toString();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.erase) {
            onEraseKeyPressed();
        } else {
            onDigitKeyPressed(String.valueOf(v.getTag()));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (currentField > -1) {
            resetPassword();
        }
        // Returning true consumes the long press, so a normal click on erase does not also fire.
        return true;
    }

    protected abstract void onPasswordInserted(final String cardPassword);

    protected abstract void onPasswordFieldSet(boolean isEnabled);
}
