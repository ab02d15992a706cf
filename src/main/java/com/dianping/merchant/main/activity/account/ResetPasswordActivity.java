/*
 * Lets a newly created account set its password, then signs it in. The intent must carry the phone
 * and the account-creation result, otherwise the screen toasts and finishes. The account id and
 * name are taken from that result. Submit checks the two password fields and posts the change. Its
 * success posts a login with the account name and the new password, and the login response updates
 * the account service and history, opens the launch page and returns OK.
 */
package com.dianping.merchant.main.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.AccountHistory;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.StringUtils2;
import com.meituan.android.paladin.b;

public class ResetPasswordActivity extends MerchantActivity implements OnClickListener{

    private MApiRequestSpec resetPwdReq;
    private MApiRequestSpec loginReq;

    TextView tipTextView;
    EditText newEditText;
    EditText newconfirmEditText;
    Button submitButton;

    private String newPwd;

    private String username;
    private String phone;
    private String countryCode;
    /**
     * Read from ShopAccountId in the creation result and posted as decimal text in the password
     * change.
     */
    int shopaccountId;

    DPObject dpCreateAccountResult;

    static {
        b.a("01148dfbb686a456346f7cf99af7674c");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("countrycode");
        dpCreateAccountResult = getIntent().getParcelableExtra("dpcreateaccountresult");
        // Views are looked up only when both inputs are present. Otherwise the screen finishes
        // without setting them up.
        if(StringUtils2.isNotEmpty(phone) && dpCreateAccountResult != null) {
            initView();
            shopaccountId = dpCreateAccountResult.getInt("ShopAccountId");
            username = dpCreateAccountResult.getString("AccountName");

            tipTextView.setText("入驻成功，您的账号为：\n" + username);
        } else {
            showShortToast("缺少必要参数");
            finish();
        }
	}

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.reset_password_activity));
    }

    @Override
	public void onClick(View v) {
        if(v == submitButton) {
            if(checkPwd()) {
                resetPwd();
            }
        }
	}

	private void initView() {
		tipTextView = (TextView) findViewById(R.id.tip);
		newEditText= (EditText) findViewById(R.id.new_pwd);
        newconfirmEditText= (EditText) findViewById(R.id.new_pwd_confirm);
        submitButton = (Button) findViewById(R.id.submit);

		submitButton.setOnClickListener(this);
	}

     /**
      * The checks run in order: empty password, empty confirmation, mismatch. For example, "abc"
      * and "abd" fail only the third. Focus goes to the field to correct, and no length or
      * strength rule is applied here.
      */
     private boolean checkPwd() {
        newPwd = newEditText.getText().toString();
        String confirmPwd = newconfirmEditText.getText().toString();
         if(TextUtils.isEmpty(newPwd)) {
             showShortToast("请输入密码");
             newEditText.requestFocus();
             return false;
         } else if(TextUtils.isEmpty(confirmPwd)) {
             showShortToast("请确认密码");
             newconfirmEditText.requestFocus();
             return false;
         } else if(!newPwd.equals(confirmPwd)) {
             showShortToast("两次密码不一致");
             newconfirmEditText.requestFocus();
             return false;
         }
         return true;
     }

    private void resetPwd() {
        // The account id is posted as text, for example 57 becomes "57", alongside the phone and
        // country code from the intent.
        resetPwdReq = mapiPost("https://apie.merchant.example/mapi/changepwd.mp",this,"phoneno",phone,"intercode",countryCode,"password",newPwd,"shopaccountid",shopaccountId+"");
        mapiService().exec(resetPwdReq, this);
    }

    /**
     * Logs in with the account name from the creation result, not the phone, plus the password
     * just set. The progress dialog lets onProgressDialogCancel abort this request.
     */
    void login() {
           loginReq = mapiPost("https://apie.merchant.example/mapi/login.mp", this, "user", username, "pass", newPwd);
           mapiService().exec(loginReq, this);
           showProgressDialog("正在登录...");
    }

	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        dismissDialog();
		// After the reset succeeds, the server's Content message is shown and login follows at
		// once with no further input.
		if(request == resetPwdReq){
			resetPwdReq = null;
			DPObject info = (DPObject) response.result();
            showShortToast(info.getString("Content"));
            login();
        } else if(request == loginReq) {
		    loginReq = null;
            DPObject data = (DPObject)response.result();
            // The name is added to account history and the account service is updated before the
            // launch page opens. OK is then returned to the register screen.
            AccountHistory.getInstance(this).addHistory(this,username);
            accountService().update(data);

            AppNavigator.openLaunchPage(this);
            setResult(RESULT_OK);
            finish();
        }
	}

    @Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // Clears the matching field and shows the server message. The user stays here and can
        // submit again.
        dismissDialog();
		if(request == resetPwdReq){
			resetPwdReq = null;
		}else if(request == loginReq){
			loginReq = null;
		}
        showShortToast(response.getMsg().content());
	}

    @Override
    public void onProgressDialogCancel() {
        // Aborts at most one request, checking the password change before the login.
        if(resetPwdReq != null) {
            mapiService().abort(resetPwdReq, this, true);
            resetPwdReq = null;
        } else if(loginReq != null) {
            mapiService().abort(loginReq, this, true);
            loginReq = null;
        }
    }

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

    

}
