/*
 * Screen where the user enters the verification code sent to the phone bound to the account being
 * recovered. onCreate reads the phone, country code, shop account id and retrieval type from
 * intent extras, and shows a masked phone number. The submit button checks that the code has 6
 * characters, then posts it to the server with the other values. On success, a dialog sends the
 * user to login for a result. A RESULT_OK coming back finishes this screen with RESULT_OK as well.
 * submitCodeReq is non-null only while the post is in flight; the finish, failure and cancel paths
 * all clear it.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.StringUtils2;
import com.meituan.android.paladin.PaladinResources;

/**
 * 填写验证码.
 */
public class RetrieveSendcodeActivity extends MerchantActivity implements View.OnClickListener {
    /**
     * Pending verification post; compared by identity in the callbacks and aborted on dialog
     * cancel.
     */
    MApiRequestSpec submitCodeReq;
    TextView point;
    EditText codeEditText;

    String phone;
    String phoneShow;
    String code;
    String countryCode;

    String shopAccountId;
    /**
     * Sent to the server as "channel"; the value "3" also changes the screen title.
     */
    String retrieveType; //找回方式 

    static {
        PaladinResources.register("cdc951902c779ddca388bc589601e1f2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound before the extras are read because the else branch below writes into
        // point.
        initView();

        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("countrycode");
        shopAccountId = getIntent().getStringExtra("shopaccountid");
        retrieveType = getIntent().getStringExtra("type");

        // Type, phone and shop account id are required, and the phone must be non-empty;
        // countryCode is not checked and may be posted as null.
        if (retrieveType == null || !StringUtils2.isNotEmpty(phone) || shopAccountId == null) {
            showShortToast("缺少必要参数");
            finish();
            return;
        } else {
            if (retrieveType.equals("3")) {
                this.setTitle("通过门店找回");
            }
            // phoneShow is kept in a field because the success dialog shows it again.
            phoneShow = StringUtils2.maskTail(phone);
            point.setText("验证码已经发送至账号绑定的手机号：" + phoneShow + "\n如果手机号错误请联系责任销售修改");
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.retrieve_sendcode_activity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted, so a RESULT_OK from the login page closes this screen and
        // passes RESULT_OK back to the screen that opened it.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (checkCode()) {
                submit();
            }
        }
    }

    private void initView() {
        point = (TextView) findViewById(R.id.point);
        codeEditText = (EditText) findViewById(R.id.code);

        findViewById(R.id.submit).setOnClickListener(this);
    }

    private boolean checkCode() {
        code = codeEditText.getText().toString();
        // Only the length is checked, so any 6 characters pass, not just digits; on failure focus
        // returns to the input and no request is sent.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            showShortToast("请输入6位验证码");
            codeEditText.requestFocus();
            return false;
        }
        return true;
    }

    private void submit() {
        submitCodeReq = mapiPost(
                "https://mapi.service.example/mapi/checkverifycodesendpwd.mp",
                this,
                "verifycode", code,
                "shopaccountid", shopAccountId,
                "phoneno", phone,
                "intercode", countryCode,
                "channel", retrieveType);
        mapiService().exec(submitCodeReq, this);
        // Cancelling this dialog reaches onProgressDialogCancel, which aborts the request.
        showProgressDialog("正在发送验证码...");
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // Identity check ignores responses for any other request this activity receives.
        if (request == submitCodeReq) {
            dismissDialog();
            submitCodeReq = null;

            // The server's Content text is shown as a toast before the dialog, whatever it says.
            DPObject result = (DPObject) response.getResult();
            String content = result.getString("Content");

            showShortToast(content);
            DialogUtils.createAlertDialog(this,
                                           "账号和密码已发送至手机" + phoneShow + "，请查收",
                                           "",
                                           "返回登录页面",
                                           false,
                                           new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   dialog.dismiss();

                                                   // Request code 1; the result returns to
                                                   // onActivityResult above.
                                                   startActivityForResult("dpmer://login", 1);
                                               }
                                           }).show();
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == submitCodeReq) {
            dismissDialog();
            submitCodeReq = null;
            showShortToast(response.getMsg().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (submitCodeReq != null) {
            mapiService().abort(submitCodeReq, this, true);
            submitCodeReq = null;
        }
    }

    @Override
    protected boolean needCheckLogin() {
        // Lets this screen open without a logged-in account, since it belongs to the flow that
        // leads back to login.
        return false;
    }
}
