package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.OtherUtils;

/**
 * 手机验证码界面
 */
public class CodeDelayDeallistActivity extends MerchantActivity implements View.OnClickListener {

	EditText codeEditText;

	TextView phoneTextView;

	Button submitButton;

	Button sendCodeButton;

	private TimeCount time;
	private String phoneNo;
	private String countryCode;
	private String contactName;

	DPObject dealInfo;

	private String code;

	private MApiRequest sendCodeReq;
	private MApiRequest checkCodeReq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Runs 60 s in 1 s ticks and shows the remaining seconds on the send button.
		time = new TimeCount(60000, 1000);

		phoneNo = getIntent().getStringExtra("phone");
		countryCode = getIntent().getStringExtra("countrycode");
		contactName = getIntent().getStringExtra("contactname");
		dealInfo = getDPObjectParam("merchantdealitem");

		// The phone must pass checkPhoneNo, a contact name must be present and dealInfo must be a
		// MerchantDealItem. countryCode is not checked.
		if(!OtherUtils.checkPhoneNo(phoneNo) || contactName==null || !DSUtils.isDPObjectof(dealInfo, "MerchantDealItem")){
			showShortToast("缺少必要参数");
			finish();
			return;
		}

		String phoneTemp = OtherUtils.encryptPhoneNumber(phoneNo);
		phoneTextView.setText(phoneTemp+"("+contactName+")");
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			// Cancelling stops further ticks from touching the button after the activity is gone.
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.code_delay_deallist_activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result ends this flow, including one from the set-delay screen started with
		// request code 1. requestCode itself is not checked.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	private void initView() {
		phoneTextView = (TextView) findViewById(R.id.phone);
		codeEditText = (EditText) findViewById(R.id.code);

		submitButton = (Button) findViewById(R.id.submit);
		sendCodeButton = (Button) findViewById(R.id.send_code);

		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == sendCodeButton) {
			sendCode();
		} else if (v == submitButton) {
			// checkCode also stores the typed text in code, which submit then sends.
			if (!checkCode()) {
				return;
			}
			submit();
		}
	}


	private void sendCode() {
		// A non-null sendCodeReq means a send is in flight, so repeated taps do not send twice.
		if(sendCodeReq==null){
			sendCodeReq=mapiPost("https://api.e.dianping.com/mapi/sendverifycode.mp",
					CodeDelayDeallistActivity.this, "phoneno",
					phoneNo, "intercode", countryCode,"mobileverifytype","8");
			mapiService().exec(sendCodeReq, CodeDelayDeallistActivity.this);
		}
	}

	private void submit() {

		// Each tap replaces checkCodeReq, so a reply to an earlier request no longer matches in
		// onRequestFinish.
		checkCodeReq=mapiPost("https://api.e.dianping.com/mapi/checkverifycode.mp",
				CodeDelayDeallistActivity.this, "verifycode",
				code, "phoneno", phoneNo, "intercode", countryCode,"mobileverifytype","8");
		mapiService().exec(checkCodeReq, CodeDelayDeallistActivity.this);
		// Cancelling this dialog aborts the pending request through onProgressDialogCancel.
		showProgressDialog("正在校验验证码...");

	}

	private void goSetDelayTime(){
		Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("dpmer://setdelaytime"));
		intent.putExtra("merchantdealitem", dealInfo);
		startActivityForResult(intent,1);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// The send request shows no progress dialog, so this dismiss matters only for the check
		// request.
		dismissProgressDialog();
		if (request == sendCodeReq) {
			sendCodeReq = null;
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
			sendCodeButton.setText("发送验证码(" + "60" + ")");
			// The label is set to 60 before start so it appears at once, and onTick then counts
			// down.
			time.start();
			// The result is cast to DPObject and its Content field is shown as the server's
			// message.
			DPObject obj=(DPObject)response.result();
			showShortToast(obj.getString("Content"));
		}else if(request==checkCodeReq){
			checkCodeReq=null;
			// Reaching here means the server accepted the code, so the time and edper are saved
			// before navigating.
			saveEdperDate();
			goSetDelayTime();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		showShortToast(response.message().content());
		if (request == sendCodeReq) {
			sendCodeReq = null;
		}else if(request==checkCodeReq){
			checkCodeReq=null;
		}
	}

	private void saveEdperDate() {
		// The preferences file is named after the package, and the two values are written in
		// separate edits.
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		sp.edit().putLong("set_delay_deallist_time", System.currentTimeMillis()).apply();
		sp.edit().putString("set_delay_deallist_edper", accountService().edper()).apply();
	}

	// 验证验证码逻辑
	private boolean checkCode() {

		code = codeEditText.getText().toString();

		// Exactly six characters are required. The text is not checked to be digits.
		if (TextUtils.isEmpty(code) || code.length()!=6) {
			showShortToast("请输入正确的验证码");
			codeEditText.requestFocus();
			return false;
		}

		return true;

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the blue colour and the plain label, and allows sending again.
			sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_blue));
			sendCodeButton.setText("发送验证码");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
			// Integer division truncates, so 59,500 ms shows 59.
			sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000
					+ ")");
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Only one request is expected to be pending. The verify request is checked first.
		if (checkCodeReq != null) {
			mapiService().abort(checkCodeReq, CodeDelayDeallistActivity.this, true);
			checkCodeReq = null;
		}else if(sendCodeReq!=null){
			mapiService().abort(sendCodeReq, CodeDelayDeallistActivity.this, true);
			sendCodeReq=null;
		}
	}
}
