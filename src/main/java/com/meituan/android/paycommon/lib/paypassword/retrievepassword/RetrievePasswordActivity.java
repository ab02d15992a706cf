/*
 * A three-step flow that uses one tag per request: send the code, verify it, reset the password.
 * The scene comes from the intent and goes into every request. The smsVerified flag decides what
 * submit does and stops the SMS autofill once the code is accepted. SmsObserver starts listening
 * when a code is requested and passes texts to a handler that fills the code field; it is stopped
 * after verification and again in onDestroy. Subclasses can swap the final request by overriding
 * newPasswordRequest. Progress and failures are handled the same way for every tag.
 */
package com.meituan.android.paycommon.lib.paypassword.retrievepassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.paypassword.PasswordExceptionUtils;
import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.paypassword.PswConstant;
import com.meituan.android.paycommon.lib.paypassword.SmsObserver;
import com.meituan.android.paycommon.lib.paypassword.setpassword.ResetPasswordBusinessRequest;
import com.meituan.android.paycommon.lib.paypassword.verifysms.GetSMSBusinessRequest;
import com.meituan.android.paycommon.lib.paypassword.verifysms.VerifySMSBusinessRequest;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;

/**
 * Retrieves a forgotten pay password: a code is texted to the account's phone (and read from the
 * SMS when it comes), the code is checked, then the new password is given twice. The result is
 * PswConstant.RESULT_SUCC once the password is reset.
 */
public class RetrievePasswordActivity extends PayBaseActivity implements IRequestCallback, View.OnClickListener {

    /**
     * Key of the int scene extra that startSelf sets and onCreate reads.
     */
    public static final String EXTRA_SCENE = "scene";

    private static final int TAG_SEND_SMS = 1;
    private static final int TAG_VERIFY_SMS = 2;
    private static final int TAG_RESET = 3;

    /**
     * Read once in onCreate and passed to the send, verify and reset requests.
     */
    private int scene;
    /**
     * False until the server accepts the code. It switches submit from verify to reset and makes
     * the handler ignore later texts.
     */
    private boolean smsVerified;
    private TextView hint;
    private EditText first;
    private View sendCode;
    private EditText newPassword;
    private EditText newPasswordAgain;
    private SmsObserver smsObserver;

    public static void startSelf(Activity activity, int scene) {
        Intent intent = new Intent(activity, RetrievePasswordActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycommon__password_steps);
        getSupportActionBar().setTitle(R.string.paycommon__retrieve_password);
        // Without the extra, the scene is SCENE_PAY_PSW.
        scene = getIntent().getIntExtra(EXTRA_SCENE, PswConstant.SCENE_PAY_PSW);

        hint = (TextView) findViewById(R.id.password_step_hint);
        first = (EditText) findViewById(R.id.password_first);
        sendCode = findViewById(R.id.password_send_code);
        newPassword = (EditText) findViewById(R.id.password_new);
        newPasswordAgain = (EditText) findViewById(R.id.password_new_again);
        hint.setText(R.string.paycommon__password_sms_hint);
        first.setHint(R.string.paycommon__password_sms_code);
        sendCode.setVisibility(View.VISIBLE);
        sendCode.setOnClickListener(this);
        findViewById(R.id.password_submit).setOnClickListener(this);

        // Handler() binds to the thread that creates it, here the main thread, so handleMessage
        // may touch the views.
        smsObserver = new SmsObserver(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with SmsObserver.HANDLEWHAT fill the field, and only before
                // verification, so a late text doesn't overwrite the code.
                if (msg.what == SmsObserver.HANDLEWHAT && !smsVerified) {
                    first.setText((String) msg.obj);
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.password_send_code) {
            // Starts listening before the send request goes out.
            smsObserver.startContentResolver();
            new GetSMSBusinessRequest(scene).exe(this, TAG_SEND_SMS);
        } else if (v.getId() == R.id.password_submit) {
            if (!smsVerified) {
                // An empty code shows a toast and sends nothing.
                if (TextUtils.isEmpty(first.getText())) {
                    DialogUtils.showToast(this, R.string.paycommon__password_sms_code);
                    return;
                }
                new VerifySMSBusinessRequest(first.getText().toString(), scene).exe(this, TAG_VERIFY_SMS);
            } else {
                String password = newPassword.getText().toString();
                String password2 = newPasswordAgain.getText().toString();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
                    DialogUtils.showToast(this, R.string.paycommon__password_new_hint);
                    return;
                }
                // The code is taken from the first field, which still holds the verified code
                // after it is hidden.
                newPasswordRequest(password, password2, first.getText().toString(), scene).exe(this, TAG_RESET);
            }
        }
    }

    /** The request that gives the account its new password once the texted code is checked: a reset here. */
    protected BaseBusinessRequest<PasswordMessage> newPasswordRequest(String password, String password2, String smsCode, int scene) {
        // This default request does not send the SMS code; an override receives the code and can
        // use it.
        return new ResetPasswordBusinessRequest(password, password2, scene);
    }

    @Override
    public void onRequestSucc(int tag, Object result) {
        // Worked out once for every tag; it is null when the result isn't a PasswordMessage.
        String message = result instanceof PasswordMessage ? ((PasswordMessage) result).getMessage() : null;
        if (tag == TAG_SEND_SMS) {
            // After a successful send, the server's message replaces the hint if it has one.
            if (!TextUtils.isEmpty(message)) {
                hint.setText(message);
            }
        } else if (tag == TAG_VERIFY_SMS) {
            smsVerified = true;
            // Listening stops once the code is accepted, and the code field and send button give
            // way to the new-password fields.
            smsObserver.stopContentResolver();
            hint.setText(R.string.paycommon__password_new_hint);
            first.setVisibility(View.GONE);
            sendCode.setVisibility(View.GONE);
            newPassword.setVisibility(View.VISIBLE);
            newPasswordAgain.setVisibility(View.VISIBLE);
        } else if (tag == TAG_RESET) {
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showToast(this, message);
            }
            // Set only after the reset has succeeded, just before the page closes.
            setResult(PswConstant.RESULT_SUCC);
            finish();
        }
    }

    @Override
    public void onRequestException(int tag, Exception exception) {
        // A failure leaves smsVerified unchanged, so the user can retry the same step.
        PasswordExceptionUtils.handleException(this, exception);
    }

    @Override
    public void onRequestFinal(int tag) {
        hideProgress();
    }

    @Override
    public void onRequestStart(int tag) {
        showProgress();
    }

    @Override
    protected void onDestroy() {
        // Stops listening for texts when the page goes away, including when it closes before
        // verification.
        smsObserver.stopContentResolver();
        super.onDestroy();
    }
}
