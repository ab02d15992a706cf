/*
 * Base class for account-login callbacks. Subclasses must implement onLoginSuccess and
 * onLoginFailure, while the click, edit-text and button callbacks are no-ops by default. Unlike
 * the V2 hooks, most methods here return nothing; only onShowInputingPassword returns a value,
 * false by default.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.modules.login.model.User;

public abstract class EpassportAccountLoginHook {

    public abstract void onLoginSuccess(FragmentActivity context, User user);

    public abstract void onLoginFailure(FragmentActivity context, EpassportException throwable);

    public void onAccountForgetClick(@Nullable FragmentActivity context) {

    }

    public void onTenantForgetClick(@Nullable FragmentActivity context) {

    }

    public void onPasswordForgetClick(@Nullable FragmentActivity context) {

    }

    public void onPasswordEyeClick(FragmentActivity context) {

    }

    public void onWaimaiSignUpClickHook(FragmentActivity context) {

    }

    /**
     * Declared as varargs, so it may be called with any number of fields, none included; an
     * override must handle an empty array.
     */
    public void onEditTextCreatedHook(FragmentActivity activity, EditText... editText) {

    }

    public boolean onShowInputingPassword() {
        return false;
    }

    public void onPerformClick(Button login) {

    }

    public void onEditTextClick(FragmentActivity context, EditText editText) {

    }

}
