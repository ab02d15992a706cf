/*
 * Registers a merchant account from a phone number in one of two ways. In the manual path, the
 * send button checks the number and posts a verification-code request. Its success starts a
 * 60-second resend lock. Submit then checks a six-character code and posts a code check, which
 * chains into account creation. In the single-sign-on path, a stored token fetches user info, and
 * if CreateFlag is set a dialog creates the account directly from the server's phone and user id.
 * Both paths open the reset-password screen, and an OK from it finishes this screen with OK.
 */
package com.dianping.merchant.main.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.StringUtils2;
import com.dianping.widget.CircleImageView;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class RegisterByPhoneActivity extends MerchantActivity implements OnClickListener{

    /**
     * Each request field is non-null only while its request is in flight. The callbacks match a
     * response by reference to these fields and reset the matched one to null.
     */
    private MApiRequestSpec sendCodeReq;
    private MApiRequestSpec checkCodeReq;
    private MApiRequestSpec createAccountReq;
    private MApiRequestSpec getUserInfoReq;

    EditText phoneEditText;
    EditText codeEditText;
    Button submitButton;
    Button sendCodeButton;

    /**
     * phoneNo comes from checkPhone, or from UserPhone in the user-info response. code is set by
     * checkCode, and token is read from preferences in onCreate.
     */
    private String phoneNo;
    private String code;
    private String token;

    private SendCodeTimer time;
    private CircleImageView userImage;
    private String userImageUrl;

    /**
     * Set only from the user-info response, so it stays null in the manual path when createAccount
     * posts it.
     */
    private String userId;

    /**
     * Reread from the phone layout on every click, so each request carries the country code
     * selected at the time of that action.
     */
    private String countryCode;

    private PhoneNumberLayout mPhoneNumberLayout;

    static {
        b.a("66884eff68c783877cb6c99c231e06c2");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

        // The countdown runs 60 s in 1 s ticks. It is started only after a send-code request
        // succeeds, never here.
        time = new SendCodeTimer(60000, 1000);

        // getString returns the empty default when no token was stored, so the user-info lookup
        // runs only when a token is present.
        SharedPreferences sp = this.getSharedPreferences(this.getPackageName(),Context.MODE_PRIVATE);
        token = sp.getString("sso_token", "");
        if(token != null && !"".equals(token)){
            // This only queues the lookup. The token is removed right after, before any response
            // arrives, so it is not reused even if this lookup fails.
            getUserInfo();
            //get userinfo 后就remove token
            sp.edit().remove("sso_token").apply();
        }
        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        mPhoneNumberLayout.bindActivity(this);
	}

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.register_byphone_activity));
    }

    @Override
	public void onClick(View v) {
        // Refreshed before either branch, so both sendCode and submit use the current selection.
        countryCode = mPhoneNumberLayout.getCountryCode();
        if(v == sendCodeButton) {
            if(checkPhone()) {
                sendCode();
            }
        } else if(v == submitButton) {
            if(checkCode()) {
                submit();
            }
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // goReset starts the only child screen, with request code 1. Any OK result, which the
        // reset screen returns after logging in, is passed up and this screen closes.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    };

	private void initView() {
		phoneEditText= (EditText) findViewById(R.id.phone);
		codeEditText = (EditText) findViewById(R.id.code);
		submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton = (Button)findViewById(R.id.send_code);

		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}

    /**
     * Drives the resend lock on the send button. Each tick keeps it unclickable and shows the
     * remaining whole seconds, for example 42 500 ms left shows 42. onFinish restores the orange
     * label and makes the button clickable again.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(getResources().getColor(R.color.orange));
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }

    }

    /**
     * Name and avatar are filled only when non-empty; otherwise the layout's own content stays.
     * Confirm rereads the country code and creates the account with the phoneNo and userId stored
     * when the user-info response arrived. Cancel only dismisses the dialog.
     */
    private void showSSOAlert(final DPObject dpLoginInfo){
        final AlertDialog dialog = new AlertDialog.Builder(RegisterByPhoneActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(b.a(R.layout.sso_alertdialog));

        //设置用户昵称
        String username = dpLoginInfo.getString("UserName");
        if(username != null && !"".equals(username)){
            TextView usernameTxt = (TextView) window.findViewById(R.id.sso_username);
            usernameTxt.setText(username);
        }

        //设置用户头像
        userImageUrl = dpLoginInfo.getString("UserImageUrl");
        if (userImageUrl != null && !"".equals(userImageUrl)) {
            userImage = (CircleImageView) window.findViewById(R.id.sso_imageview);
            ImageLoader.getInstance().displayImage(userImageUrl, userImage);
        }


        //设置弹框下面的文本
        TextView textView = (TextView) window.findViewById(R.id.point);
        textView.setText("快速注册");

        //设置弹框下面的文本
        TextView texttext = (TextView) window.findViewById(R.id.pointlong);
        texttext.setText("您的星悦账号已登录，可以快速登录到星悦商户通");

        //设置快速注册按钮
        NovaButton confirmButton = (NovaButton) window.findViewById(R.id.login);
        confirmButton.setText("快速注册");
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCode = mPhoneNumberLayout.getCountryCode();
                createAccount();
                dialog.dismiss();
            }
        });

        NovaButton cancelButton = (NovaButton) window.findViewById(R.id.close);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The only test is StringUtils2.isNotEmpty, not a format check. On failure, focus moves back
     * to the phone field.
     */
    private boolean checkPhone() {
        phoneNo = mPhoneNumberLayout.getPhoneNumber();
        if(!StringUtils2.isNotEmpty(phoneNo)) {
            showShortToast("请输入正确的手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    private void sendCode() {
        // The null test turns repeated taps into no-ops while a send is in flight. Both callbacks
        // clear the field, and after a success the countdown blocks resending for 60 seconds.
        if(sendCodeReq == null){
            sendCodeReq = mapiPost("https://apie.merchant.example/mapi/sendverifycode.mp",this,"phoneno",phoneNo,"intercode",countryCode,"mobileverifytype","6");
            mapiService().exec(sendCodeReq, this);
        }
    }

    private boolean checkCode() {
        code = codeEditText.getText().toString();
        // Only the length is checked. For example, 123456 passes while 12345 and 1234567 fail; the
        // characters themselves are not inspected.
        if(TextUtils.isEmpty(code) || code.length() != 6) {
            showShortToast("请输入正确的验证码");
            codeEditText.requestFocus();
            return false;
        }
        return true;
    }

    private void submit() {
        // checkPhone runs again, so a number edited after the code was sent is read afresh and
        // sent together with the code.
        if(checkPhone()) {
            checkCodeReq = mapiPost("https://apie.merchant.example/mapi/checkverifycode.mp",this,"verifycode",code,"phoneno",phoneNo,"intercode",countryCode,"mobileverifytype","6");
            mapiService().exec(checkCodeReq, this);
        }
    }

    /**
     * Reached after a passed code check or from the quick-registration dialog. Either callback
     * dismisses the progress dialog, and cancelling it aborts this request through
     * onProgressDialogCancel.
     */
    private void createAccount(){
        createAccountReq = mapiPost("https://apie.merchant.example/mapi/createshopaccount.mp",this,"phoneno",phoneNo,"intercode",countryCode,"userid",userId);
        mapiService().exec(createAccountReq, this);
        showProgressDialog("正在创建商户...");
    }


    private void getUserInfo(){
        getUserInfoReq = mapiPost("https://apie.merchant.example/mapi/getuserinfo.mp",this,"token",token);
        mapiService().exec(getUserInfoReq, this);
    }

    /**
     * The reset screen finishes at once unless it gets both the phone and the creation result, so
     * all three extras are passed through the deep link.
     */
    private void goReset(DPObject account){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://resetpassword"));
        intent.putExtra("phone", phoneNo);
        intent.putExtra("countrycode", countryCode);
        intent.putExtra("dpcreateaccountresult", account);
        startActivityForResult(intent,1);
    }

	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // dismissDialog runs for every response. Send-code success sets the locked label at 60
        // before starting the timer, then shows the server's Content message. A passed code check
        // chains straight into createAccount, and a created account goes to goReset.
        dismissDialog();
		if(request == sendCodeReq){
			sendCodeReq = null;
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(60)");
            time.start();

			DPObject info = (DPObject) response.result();
			showShortToast(info.getString("Content"));
		} else if(request == checkCodeReq) {
			checkCodeReq = null;
            createAccount();
		} else if(request == createAccountReq) {
            createAccountReq = null;
            goReset((DPObject) response.result());
        } else if(request == getUserInfoReq){
            getUserInfoReq = null;
            DPObject loginInfo = (DPObject) response.result();
            // When CreateFlag is false, the response is dropped and the user stays on the manual
            // path.
            boolean createFlag = loginInfo.getBoolean("CreateFlag");
            if(createFlag){
                phoneNo = loginInfo.getString("UserPhone");
                // The int id becomes text because mapiPost takes string values; for example, 1024
                // is posted as "1024".
                userId = loginInfo.getInt("UserId")+"";
                showSSOAlert(loginInfo);
            }
        }
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // Every failure shows the server message. Clearing the matching field lets that request
        // run again, and for send code it lifts the guard in sendCode.
        dismissDialog();
        showShortToast(response.getMsg().content());
		if(request == sendCodeReq){
			sendCodeReq = null;
		} else if(request == checkCodeReq) {
			checkCodeReq = null;
        } else if(request == createAccountReq) {
            createAccountReq = null;
        } else if(request == getUserInfoReq){
			getUserInfoReq = null;
		}
	}

    @Override
    public void onProgressDialogCancel() {
        // At most one request is aborted per cancel. The fields are checked in the order code
        // check, account creation, user info, send code, and the first non-null one wins.
        if(checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        } else if(createAccountReq != null) {
            mapiService().abort(createAccountReq, this, true);
            createAccountReq = null;
        } else if(getUserInfoReq != null){
			mapiService().abort(getUserInfoReq, this, true);
			getUserInfoReq = null;
		} else if(sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }
    }

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(mPhoneNumberLayout);
        // Cancelling stops ticks that would otherwise keep updating sendCodeButton after the
        // screen is destroyed.
        time.cancel();
        super.onDestroy();
    }
}
