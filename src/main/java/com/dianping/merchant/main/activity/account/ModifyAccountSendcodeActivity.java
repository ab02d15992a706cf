/*
 * First step of changing the account's phone number. It shows the profile's current number
 * read-only, requests a verification code for it, and then verifies the six-character code the
 * user types. Both requests carry mobileverifytype "2" and the account's edper, and each is
 * tracked in its own field until it succeeds or fails. After a successful send, TimeCount locks
 * the send button for 60 seconds. After a successful check, the next screen opens for a result,
 * and a RESULT_OK from it is passed back up.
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
import com.dianping.widget.ClearEditText;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.paladin.b;

public class ModifyAccountSendcodeActivity extends MerchantActivity implements View.OnClickListener{
	private MApiRequest sendCodeReq, checkCodeReq;
	private PhoneNumberLayout mPhoneNumberLayout;
	private EditText codeEditText;
	private Button submitButton, sendCodeButton;
	private String phoneNo, countryCode, code;
	private TimeCount time;
	
	static {
		b.a("446c319e22d60689c5439815dbbed6f2");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// 60000 ms in total with a tick every 1000 ms; each tick relabels the send button with the
		// seconds left.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		
		mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(this);
		mPhoneNumberLayout.setPhoneNumber(accountService().profile().getString("PhoneNo"));
		mPhoneNumberLayout.setCountryCode(accountService().countryCode(), accountService().region());
		mPhoneNumberLayout.setLabel("原手机号");
		// The layout is disabled and its edit text made unfocusable, so the number sent is the one
		// loaded from the profile.
		mPhoneNumberLayout.setEnabled(false);
		((ClearEditText) mPhoneNumberLayout.getEditText()).setFocusable(false);
		
	}

	@Override
	public void onDestroy() {
		// Cancelling first keeps the timer from touching the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	private void initView(){
		codeEditText = (EditText) findViewById(R.id.code);
		submitButton = (Button) findViewById(R.id.submit);
		sendCodeButton = (Button) findViewById(R.id.send_code);
		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.modify_account_sendcode_activity));
	}
	
	@Override
	public void onClick(View view) {
		// Reread on every click, so both sendCode and submit use the values the layout holds now.
		phoneNo = mPhoneNumberLayout.getPhoneNumber();
		countryCode = mPhoneNumberLayout.getCountryCode();
		if(view == sendCodeButton){
			if(checkPhone())
				sendCode();
		}else if(view == submitButton){
			if(checkCode()){
				submit();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any RESULT_OK coming back closes this screen with
		// RESULT_OK as well.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void sendCode(){
		// While a send is in flight the field is non-null, so a second tap does not start another
		// request.
		if (sendCodeReq == null) {
			sendCodeReq = mapiPost("https://merchant-api.example/mapi/sendverifycode.mp", this,
					"phoneno", phoneNo, 
					"intercode", countryCode, 
					"mobileverifytype", "2",
					"edper", accountService().edper());
			mapiService().exec(sendCodeReq, this);
		}
	}
	
	private void submit(){
		// The phone is checked again here because the submit click only validated the code.
		if(checkPhone()){
			checkCodeReq = mapiPost("https://merchant-api.example/mapi/checkverifycode.mp", this,
					"verifycode", code,
					"phoneno", phoneNo, 
					"intercode", countryCode, 
					"mobileverifytype", "2",
					"edper", accountService().edper());
			mapiService().exec(checkCodeReq, this);
			showProgressDialog("正在验证...");
		}
	}
	
	@Override
	public void onRequestFinish(MApiRequest request,
			MApiResponse response) {
		// The dialog is dismissed for both requests, although only submit shows one.
		dismissDialog();
		if(request == sendCodeReq){
			sendCodeReq = null;
			// The button is locked and greyed at 60 right away, before the timer's first tick
			// arrives.
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
			sendCodeButton.setText("发送验证码(60)");
			time.start();
			showShortToast(((DPObject)response.result()).getString("Content"));
		}else if(request == checkCodeReq){
			checkCodeReq = null;
			// Request code 1; onActivityResult handles whatever that screen returns.
			startActivityForResult("dpmer://modifyaccountphone", 1);
		}
	}
	
	@Override
	public void onRequestFailed(MApiRequest request,
			MApiResponse response) {
		dismissDialog();
		showShortToast(response.message().content());
		// Clearing the matching field lets a failed send be retried, since sendCode only fires
		// when sendCodeReq is null.
		if(request == sendCodeReq){
			sendCodeReq = null;
		}else if(request == checkCodeReq){
			checkCodeReq = null;
		}
	}
	
	@Override
	public void onProgressDialogCancel() {
		// Only one request is aborted per cancel, and checkCodeReq is checked first.
		if(checkCodeReq != null){
			mapiService().abort(checkCodeReq, this, true);
			checkCodeReq = null;
		}else if(sendCodeReq != null){
			mapiService().abort(sendCodeReq, this, true);
			sendCodeReq = null;
		}
	}
	
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			// Restores the colour, label and clickability that onRequestFinish and onTick changed.
			sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_blue));
			sendCodeButton.setText("发送验证码");
			sendCodeButton.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
			// Integer division truncates; for example, 42300 ms left shows 42.
			sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
		}
	}
	
	private boolean checkPhone(){
		if(!OtherUtils.checkPhoneNo(phoneNo)){
			showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
			return false;
		}else
			return true;
	}
	
	private boolean checkCode(){
		code = codeEditText.getText().toString();
		// Only the length is checked, not the characters: "12345" is rejected and any six
		// characters are accepted.
		if(TextUtils.isEmpty(code)||code.length()!=6){
			showShortToast("请输入正确的验证码");
			codeEditText.requestFocus();
			return false;
		}else
			return true;
	}

}
