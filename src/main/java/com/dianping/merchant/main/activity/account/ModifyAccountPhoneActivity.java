/*
 * Changes the account's phone number in two server round trips. The user first requests a
 * verification code for the new number; a successful send starts a 60-second countdown that keeps
 * the send button disabled. The user then submits the six-character code with the same number. A
 * successful check stores the returned profile and finishes with RESULT_OK. onClick captures
 * phoneNo and countryCode on every tap, so both requests use what the phone field shows at that
 * moment. sendCodeReq and checkCodeReq track the pending requests for matching and cancellation.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.paladin.b;

public class ModifyAccountPhoneActivity extends MerchantActivity implements
		View.OnClickListener {

	private EditText codeEditText;
	private Button submitButton;
	private Button sendCodeButton;
	private PhoneNumberLayout mPhoneNumberLayout;

	private MApiRequest sendCodeReq;
	private MApiRequest checkCodeReq;
	private TimeCount time;
	private String phoneNo;
	private String countryCode;
	/**
	 * Filled by checkCode just before submit, which sends it as verifycode.
	 */
	private String code;

	static {
		b.a("7b344ec2cc9807ad8ffb183291562885");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Sixty seconds counted in one-second ticks; the timer is only started once a code has
		// been sent successfully.
		time = new TimeCount(60 * 1000, 1000);
		mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(this);
		mPhoneNumberLayout.setLabel("新手机号");
		// The phone field starts on the country code and region stored for the account.
		mPhoneNumberLayout.setCountryCode(
				accountService().countryCode(),
				accountService().region());
	}

	private void initView() {
		codeEditText = (EditText) findViewById(R.id.code);
		submitButton = (Button) findViewById(R.id.submit);
		sendCodeButton = (Button) findViewById(R.id.send_code);
		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.modify_account_phone_activity));
	}

	@Override
	public void onDestroy() {
		if (time != null) {
			// Cancelling here stops ticks from touching the send button after the screen is gone.
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Read before dispatch so both the send and the submit paths validate and post the current
		// input.
		phoneNo = mPhoneNumberLayout.getPhoneNumber();
		countryCode = mPhoneNumberLayout.getCountryCode();
		if (v == sendCodeButton) { // 发送验证码
			if (checkPhone()) {
				sendCode();
			}
		} else if (v == submitButton) { // 提交手机号修改
			if (checkCode()) {
				submit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from a child screen is passed straight up and closes this screen.
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	private void sendCode() {
		// While a send is pending, further taps do nothing, so at most one code request is in
		// flight.
		if (sendCodeReq == null) {
			sendCodeReq = mapiPost(
					"https://apie.dianping.com/mapi/sendverifycode.mp", this,
					"phoneno", phoneNo, "intercode", countryCode,
					"mobileverifytype", "8", "edper", accountService().edper());
			mapiService().exec(sendCodeReq, this);
		}
	}

	private void submit() {
		// The number is checked again because it may have been edited after the code was sent.
		if (checkPhone()) {
			checkCodeReq = mapiPost(
					"https://apie.dianping.com/mapi/checkverifycode.mp", this,
					"verifycode", code, "phoneno", phoneNo, "intercode",
					countryCode, "mobileverifytype", "8", "edper",
					accountService().edper());
			mapiService().exec(checkCodeReq, this);
			showProgressDialog("正在修改手机号...");
		}
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// The send request shows no progress dialog, but dismissing is done for both requests
		// here.
		dismissDialog();
		if (request == sendCodeReq) {
			sendCodeReq = null;
			// The button is disabled and shows "(60)" right away, and the timer then keeps
			// updating it until onFinish turns it back on.
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.light_gray));
			sendCodeButton.setText("发送验证码(60)");
			time.start();
			DPObject result = (DPObject) response.result();
			showShortToast(result.getString("Content"));
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
			DPObject result = (DPObject) response.result();
			// The returned profile replaces the cached one, so the new phone number is visible to
			// later screens.
			accountService().update(result);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissDialog();
		// A failed send leaves the button clickable, so the user can retry at once.
		showShortToast(response.message().content());
		if (request == sendCodeReq) {
			sendCodeReq = null;
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Each cancel aborts only one request, and a pending check takes precedence over a pending
		// send.
		if (checkCodeReq != null) {
			mapiService().abort(checkCodeReq, this, true);
			checkCodeReq = null;
		} else if (sendCodeReq != null) {
			mapiService().abort(sendCodeReq, this, true);
			sendCodeReq = null;
		}
	}

	private boolean checkPhone() {
		if (!OtherUtils.checkPhoneNo(phoneNo)) {
			showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
			return false;
		} else
			return true;
	}

	private boolean checkCode() {
		code = codeEditText.getText().toString();
		// Only the length is checked, so any six characters pass here and the server decides
		// whether the code is right.
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			showShortToast("请输入正确的验证码");
			codeEditText.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Drives the send button's countdown label; each tick keeps it disabled, and onFinish restores
	 * its color, text and clickability.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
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
			// Integer division drops the fraction, so 59,500 ms left shows "(59)".
			sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000
					+ ")");
		}
	}

}
