/*
 * Takes a user name and password, posts them to the login endpoint, and hands the resulting
 * account back to the caller as the activity result. The login response decides the next step. It
 * may first send the user to a phone-binding, password-change or integrity-verification screen,
 * whose result then reaches onActivityResult, or it may block the account. addAccountReq doubles
 * as an in-flight guard, and dpLoginResult keeps the response so the integrity path can reuse it.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.KeyboardUtils;
import com.meituan.android.paladin.b;

public class AddAccountActivity extends MerchantActivity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText pwdEdit;
    private MApiRequest addAccountReq;
    private DPObject dpLoginResult;
    /**
     * This is the request code for the integrity-verification screen. onActivityResult checks for
     * it to fall back to dpLoginResult when that screen returns no data.
     */
    public final int REQUEST_INTEGRITY_VERFICATION = 0xff61;

    static {
        b.a("b1740b0ffb44c6f7750c029b28a26f33");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard whenever this screen is paused.
        KeyboardUtils.hideSoftKeyboard(pwdEdit);
        super.onPause();
    }

    private void initView() {
        accountEdit = (EditText) findViewById(R.id.account);
        pwdEdit = (EditText) findViewById(R.id.pwd);

        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.add_account_activity));
    }

    private void addAccount() {
        String account = accountEdit.getText().toString();
        String password = pwdEdit.getText().toString();

        // Spaces are stripped only for this emptiness check, so an all-space name is rejected, but
        // the unstripped text is what gets sent.
        if (TextUtils.isEmpty(account.replace(" ", ""))) {
            showAlertDialog("提示", "请输入用户名");
            accountEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showAlertDialog("提示", "请输入密码");
            pwdEdit.requestFocus();
            return;
        }
        // A non-null request means one is already in flight, so repeated taps are ignored until
        // onRequestFinish or onRequestFailed clears the field.
        if (addAccountReq != null) {
            return;
        }
        addAccountReq = mapiPost("https://api.merchant.example/mapi/login.mp", this, "user", account, "pass", password);
        mapiService().exec(addAccountReq, this);
        showProgressDialog("请稍候...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == addAccountReq) {
            dismissDialog();
            addAccountReq = null;
            dpLoginResult = (DPObject) response.result();
            // The checks run in a fixed priority: phone binding, then password change, then
            // InterceptRequirement 1 (verification) or 2 (blocked). Only a response that passes
            // all of them finishes at once.
            if (dpLoginResult.getBoolean("NeedBindPhone")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dpmer://changephone"));
                intent.putExtra("edper", dpLoginResult.getString("Edper"));
                startActivityForResult(intent, 1);
            } else if (dpLoginResult.getBoolean("NeedChangePwd")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dpmer://changepwd"));
                intent.putExtra("edper", dpLoginResult.getString("Edper"));
                startActivityForResult(intent, 2);
            } else if (dpLoginResult.getInt("InterceptRequirement") == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://integrityverification"));
                intent.putExtra("phone", dpLoginResult.getString("PhoneNo"));
                startActivityForResult(intent, REQUEST_INTEGRITY_VERFICATION);
            } else if (dpLoginResult.getInt("InterceptRequirement") == 2) {
                // A blocked account stays on this screen with a toast, and no result is set.
                showShortToast("该帐号已被屏蔽登录");
            } else {
                addAccountSuccess(dpLoginResult);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == addAccountReq) {
            dismissDialog();
            addAccountReq = null;
            showShortToast(response.message().content());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add) {
            addAccount();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen leaves this screen open. An account returned under
        // merchantaccount is used first. With no data, only the integrity request falls back to
        // the saved login response, and other requests do nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                addAccountSuccess((DPObject) data.getParcelableExtra("merchantaccount"));
            } else if (requestCode == REQUEST_INTEGRITY_VERFICATION) {
                addAccountSuccess(dpLoginResult);
            }
        }
    }

    private void addAccountSuccess(DPObject dpAccount) {
        // A null account sets no result, so the caller gets RESULT_CANCELED, but the screen still
        // closes. A stored account is tagged with loginfrom set to dp.
        if (dpAccount != null) {
            Intent intent = new Intent();
            intent.putExtra("merchantaccount", dpAccount.edit().putString("loginfrom", "dp").generate());
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
