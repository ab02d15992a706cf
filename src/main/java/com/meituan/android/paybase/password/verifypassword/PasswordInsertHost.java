package com.meituan.android.paybase.password.verifypassword;

/** The screen that holds a password page: it is given the password typed, and the page to tell of a refusal. */
public interface PasswordInsertHost {
    void onPasswordInsert(String password, PasswordVerifyView view);
}
