/*
 * Recovers a password by phone number in two steps. The send-code button posts the phone number
 * and country code from PhoneNumberLayout to request a code. The submit button then posts the
 * entered code together with the same number to verify it. Both values are read from the layout on
 * every click, so editing the number between steps changes what is verified. A successful send
 * locks the send button behind a 60-second countdown, and a successful check opens the account
 * list for that phone. Two request fields track the calls in flight and are cleared on every
 * finish, failure and cancel path.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.StringUtils2;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.paladin.PaladinResources;

/**
 * 通过电话找回密码
 */
public class RetrieveByPhoneActivity extends MerchantActivity implements
		OnClickListener {

	EditText phoneEditText;
	EditText codeEditText;
	Button submitButton;
	Button sendCodeButton;

	private String phoneNo;
	private String countryCode;
	private String code;
	private MApiRequestSpec sendCodeReq;// 发送verifycode请求
	private MApiRequestSpec checkCodeReq;// 校验verifycode请求
	private CodeCountDownTimer time;// 发送验证码倒计时
	private PhoneNumberLayout mPhoneNumberLayout;

	static {
		PaladinResources.register("a269c0854c4a678875ad1d0c03764a56");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		// 60 seconds in total with 1-second ticks; the timer is created once here and restarted by
		// start() after each successful send.
		time = new CodeCountDownTimer(60000, 1000);
	}

	@Override
	protected void onSetContentView() {
		setContentView(PaladinResources.resolve(R.layout.retrieve_byphone_activity));
		mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(RetrieveByPhoneActivity.this);
		mPhoneNumberLayout.setInputHint("请输入账号绑定的手机号");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Read before branching so that both checkPhone and submit see the values as they are at
		// this click.
		countryCode = mPhoneNumberLayout.getCountryCode();
		phoneNo = mPhoneNumberLayout.getPhoneNumber();
		if (v == sendCodeButton) {
			if (checkPhone()) {
				sendCode();
			}
		} else if (v == submitButton) {
			if (checkCode()) {
				submit();
			}
		}
	}

	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.phone);
		codeEditText = (EditText) findViewById(R.id.code);
		submitButton = (Button) findViewById(R.id.submit);
		sendCodeButton = (Button) findViewById(R.id.send_code);

		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}

	private boolean checkPhone() {
		// Only non-emptiness is tested; focus moves to the layout's own input field.
		if (!StringUtils2.isNotEmpty(phoneNo)) {
			showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
			return false;
		}
		return true;
	}

	private void sendCode() {
		// While a send is pending, further taps do nothing; no progress dialog is shown for this
		// request.
		if (sendCodeReq == null) {
			sendCodeReq = mapiPost(
					"https://api.merchant.example/mapi/sendverifycode.mp", this,
					"phoneno", phoneNo, "intercode", countryCode,
					"mobileverifytype", "1");
			mapiService().exec(sendCodeReq, this);
		}
	}

	private boolean checkCode() {
		code = codeEditText.getText().toString();
		// Requires exactly six characters of any kind, so "12345" and "1234567" are both rejected.
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			showShortToast("请输入正确的验证码");
			codeEditText.requestFocus();
			return false;
		}
		return true;
	}

	private void submit() {
		// The phone is checked again because it may have been cleared after the code was sent.
		if (checkPhone()) {
			checkCodeReq = mapiPost(
					"https://api.merchant.example/mapi/checkverifycode.mp", this,
					"verifycode", code, "phoneno", phoneNo, "intercode",
					countryCode, "mobileverifytype", "1");
			mapiService().exec(checkCodeReq, this);
			showProgressDialog("正在校验验证码...");
		}
	}

	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
		// Runs for every response, which also closes the progress dialog of the check request.
		dismissDialog();

		if (request == sendCodeReq) {
			sendCodeReq = null;
			// The disabled look and "(60)" are set at once; after that the timer rewrites the
			// label each tick and restores it in onFinish.
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.light_gray));
			sendCodeButton.setText("发送验证码(60)");
			time.start();
			DPObject objs = (DPObject) response.getResult();
			showShortToast(objs.getString("Content"));
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://retrieveaccountlist"));
			i.putExtra("phone", phoneNo);
			i.putExtra("countrycode", countryCode);
			// onActivityResult ignores request code 1 and reacts only to RESULT_OK.
			startActivityForResult(i,1);
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
		dismissDialog();
		// The server message is shown for either request; the matching field is then cleared so a
		// new attempt can be made.
		showShortToast(response.getMsg().content());
		if (request == sendCodeReq) {
			sendCodeReq = null;
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// The check request is aborted first; a pending send is aborted only when no check is
		// pending.
		if (checkCodeReq != null) {
			mapiService().abort(checkCodeReq, this, true);
			checkCodeReq = null;
		} else if (sendCodeReq != null) {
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
		// Cancelling stops later onTick and onFinish calls that would otherwise touch the button
		// of a destroyed screen.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Drives the send button's cooldown label; as an inner class it reaches the activity's button
	 * and resources directly.
	 */
	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.text_color_blue));
			sendCodeButton.setText("发送验证码");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.light_gray));
			// Integer division truncates, so 42900 ms left shows 42.
			sendCodeButton.setText("发送验证码("
					+ millisUntilFinished / 1000 + ")");
		}
	}
}
