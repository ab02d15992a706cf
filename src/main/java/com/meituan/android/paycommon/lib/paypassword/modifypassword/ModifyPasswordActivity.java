/*
 * A two-step flow whose step depends on whether currentPassword is null. Each submit click sends
 * one request tagged with its step. The IRequestCallback methods answer it: start and final show
 * and hide progress, failures go to PasswordExceptionUtils, and success either moves to the
 * new-password fields or sets the result and closes. The current password must be confirmed before
 * the modify request can be sent, because that request carries it.
 */
package com.meituan.android.paycommon.lib.paypassword.modifypassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.paypassword.PasswordExceptionUtils;
import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.paypassword.PswConstant;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;

/**
 * Changes the pay password: the current password is checked first, then the new one is given
 * twice. The result is PswConstant.RESULT_SUCC once it is changed.
 */
public class ModifyPasswordActivity extends PayBaseActivity implements IRequestCallback, View.OnClickListener {

    /**
     * Tags passed with each request, so the callbacks can tell which request they answer.
     */
    private static final int TAG_CONFIRM = 1;
    private static final int TAG_MODIFY = 2;

    /**
     * Null until the server accepts the current password. Once it is set, submit sends the modify
     * request instead of the confirmation.
     */
    private String currentPassword;
    private TextView hint;
    private EditText first;
    private EditText newPassword;
    private EditText newPasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycommon__password_steps);
        getSupportActionBar().setTitle(R.string.paycommon__modify_password);

        hint = (TextView) findViewById(R.id.password_step_hint);
        first = (EditText) findViewById(R.id.password_first);
        newPassword = (EditText) findViewById(R.id.password_new);
        newPasswordAgain = (EditText) findViewById(R.id.password_new_again);
        hint.setText(R.string.paycommon__password_current_hint);
        first.setHint(R.string.paycommon__password_current_hint);
        findViewById(R.id.password_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() != R.id.password_submit) {
            return;
        }
        if (currentPassword == null) {
            // An empty current password shows a toast and sends nothing.
            if (TextUtils.isEmpty(first.getText())) {
                DialogUtils.showToast(this, R.string.paycommon__password_current_hint);
                return;
            }
            new ConfirmPasswordBusinessRequest(first.getText().toString(), PswConstant.SCENE_PAY_PSW).exe(this, TAG_CONFIRM);
        } else {
            String password = newPassword.getText().toString();
            String password2 = newPasswordAgain.getText().toString();
            // If either new entry is empty, a toast is shown. The two entries are sent as they
            // are; this screen does not compare them.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
                DialogUtils.showToast(this, R.string.paycommon__password_new_hint);
                return;
            }
            // Sends both new entries with the current password confirmed in the first step.
            new ModifyPasswordBusinessRequest(password, password2, currentPassword, PswConstant.SCENE_PAY_PSW).exe(this, TAG_MODIFY);
        }
    }

    @Override
    public void onRequestSucc(int tag, Object result) {
        if (tag == TAG_CONFIRM) {
            // The password is taken from the field when the confirmation succeeds. The field is
            // then hidden and the two new-password fields are shown.
            currentPassword = first.getText().toString();
            hint.setText(R.string.paycommon__password_new_hint);
            first.setVisibility(View.GONE);
            newPassword.setVisibility(View.VISIBLE);
            newPasswordAgain.setVisibility(View.VISIBLE);
        } else if (tag == TAG_MODIFY) {
            // The server's message is shown only if it isn't empty. The result is set either way.
            String message = result instanceof PasswordMessage ? ((PasswordMessage) result).getMessage() : null;
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showToast(this, message);
            }
            setResult(PswConstant.RESULT_SUCC);
            finish();
        }
    }

    @Override
    public void onRequestException(int tag, Exception exception) {
        // A failure in either step leaves the step unchanged, so the user can submit again.
        PasswordExceptionUtils.handleException(this, exception);
    }

    @Override
    public void onRequestFinal(int tag) {
        // Called once each request is over, pairing with the progress shown in onRequestStart.
        hideProgress();
    }

    @Override
    public void onRequestStart(int tag) {
        showProgress();
    }
}
