/*
 * Base for UI hooks. It is abstract but has no abstract methods, so a subclass overrides only what
 * it needs and every other hook stays a no-op or returns false. PluginRegistry falls back to
 * DefaultUiCallback when none is registered.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;

/**
 * UI callback. All hooks do nothing by default.
 */
public abstract class UiCallback {

    public void onShow(FragmentActivity activity) {

    }

    public void onInputChanged(FragmentActivity activity, EditText target) {

    }

    /**
     * Varargs: targets is an empty array, not null, when the method is called with no editors.
     */
    public void onInputsChanged(FragmentActivity activity, EditText... targets) {

    }

    /**
     * Called with the button only; no activity is passed.
     */
    public void onButtonBound(Button button) {

    }

    /**
     * @return false by default
     */
    public boolean isEnabled() {
        return false;
    }

    public void onHide(FragmentActivity activity) {

    }

    public void onCancel(@Nullable FragmentActivity activity) {

    }

    public void onBack(@Nullable FragmentActivity activity) {

    }

    public void onFinish(@Nullable FragmentActivity activity) {

    }

    /**
     * Receives the array as passed; the base ignores it and returns false.
     */
    public boolean onEditTextsCreated(FragmentActivity activity, EditText[] editTexts) {
        return false;
    }

    public boolean onEditTextClick(FragmentActivity activity, EditText editText) {
        return false;
    }

    public boolean onPasswordEyeToggle(FragmentActivity activity) {
        return false;
    }

    public boolean onLoginButtonCreated(Button button) {
        return false;
    }

    public boolean onWaimaiSignUpClick(FragmentActivity activity) {
        return false;
    }

    public boolean isPasswordVisibleByDefault() {
        return false;
    }

    public boolean onForgetPassword(FragmentActivity activity) {
        return false;
    }

    public boolean onForgetAccount(FragmentActivity activity) {
        return false;
    }

    public boolean onForgetAccAndPwd(FragmentActivity activity) {
        return false;
    }

    public boolean onForgetTenant(FragmentActivity activity) {
        return false;
    }
}
