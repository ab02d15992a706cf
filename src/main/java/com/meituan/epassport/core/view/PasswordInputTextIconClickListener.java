/*
 * Sends BasicInputText's right-icon tap to PasswordInputText.onToggleClick on the one
 * PasswordInputText captured at creation. BasicInputText calls it from onTouchEvent when a lift
 * lands in the right drawable region, once it has been set through
 * setOnRightCompoundDrawableListen.
 */
package com.meituan.epassport.core.view;

import android.view.View;

import com.meituan.epassport.core.view.basis.BasicInputText;

final class PasswordInputTextIconClickListener implements BasicInputText.OnRightIconClickListener {
    private final PasswordInputText passwordInputText;

    private PasswordInputTextIconClickListener(PasswordInputText passwordInputText) {
        this.passwordInputText = passwordInputText;
    }

    public static BasicInputText.OnRightIconClickListener create(PasswordInputText passwordInputText1) {
        return new PasswordInputTextIconClickListener(passwordInputText1);
    }

    @Override
    public void onClick(View view) {
        passwordInputText.onToggleClick(view);
    }
}
