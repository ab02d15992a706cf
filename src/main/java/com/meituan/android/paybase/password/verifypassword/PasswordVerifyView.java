package com.meituan.android.paybase.password.verifypassword;

/** A page that asks the pay password: it shows what the check's refusal means, true when it handled it. */
public interface PasswordVerifyView {
    boolean onPasswordException(Exception exception);
}
