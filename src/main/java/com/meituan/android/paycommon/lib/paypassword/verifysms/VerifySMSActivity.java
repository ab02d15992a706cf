package com.meituan.android.paycommon.lib.paypassword.verifysms;

import android.os.Bundle;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;
import com.meituan.android.paycommon.lib.paypassword.setpassword.SetPasswordBusinessRequest;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

/**
 * Sets the first pay password of an account with a bound phone (extras "phone" and "scene"): the
 * code texted to the phone is checked, then the password is given twice and set with that code.
 * The result is PswConstant.RESULT_SUCC once it is set.
 */
public class VerifySMSActivity extends RetrievePasswordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.paycommon__set_password);
    }

    @Override
    protected BaseBusinessRequest<PasswordMessage> newPasswordRequest(String password, String password2, String smsCode, int scene) {
        return new SetPasswordBusinessRequest(password, password2, smsCode, scene);
    }
}
