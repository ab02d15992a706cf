/*
 * Refund confirmation dialog that asks for an SMS verification code sent to the order's contact
 * mobile. The constructor builds the whole view and wires three buttons. One requests a code and
 * counts itself down for 60 seconds, one checks that the input is non-empty before calling the
 * caller's submit listener, and one dismisses the dialog. requestVerifyCode keeps at most one
 * request in flight through requestVerifyCodeRequest, which the request callbacks clear. The
 * caller reads the typed code with getVerifyCodeInput and reports errors with setResultMsg.
 */
package com.dianping.merchant.t.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.OtherUtils;

public class RefundVerifyDialog extends Dialog implements MApiRequestHandler{

	/**
	 * Seconds the send button stays disabled after a tap.
	 */
	protected static final int COUND_DOWN_LIMIT = 60;

	public static final String VERIFY_CODE_API = "sendverificationcode.mp";
	public static final String DOMAIN_MMOPAY = "https://api.merchant.example/stewards/mmopay/";
	
	/**
	 * Caller's handler, run only once the typed code is non-empty. When it is null, a valid tap
	 * only clears the warning.
	 */
	protected View.OnClickListener submit;
	protected Button requestVerifyCodeBtn;
	protected Button submitBtn;
	protected Button cancelBtn;
	protected EditText input;
	protected TextView contentText;
	protected TextView warnningText;
	protected DPObject data;
	protected Activity activity;
	/**
	 * Appended unchanged as the edper query parameter.
	 */
	protected String edper;
	/**
	 * Non-null while a code request is pending; requestVerifyCode returns early until a finish or
	 * failure callback resets it.
	 */
	protected MApiRequest requestVerifyCodeRequest;
	
	protected View.OnClickListener submitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(getVerifyCodeInput())) {
				setResultMsg("验证码错误");
			} else {
				setResultMsg("");
				if(submit != null) {
					submit.onClick(v);
				}
			}
		}
	};
	
	protected View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RefundVerifyDialog.this.dismiss();
		}
	};
	
	protected View.OnClickListener requestVerifyCodeListener = new View.OnClickListener() {
		
		Button btn;
		// Kept across taps; it is reset to 60 only when a countdown reaches 0.
		int timeLimit = COUND_DOWN_LIMIT;
		@Override
		public void onClick(View v) {
			
			if(v instanceof Button) {
				btn = (Button) v;
				requestVerifyCode();
				btn.setEnabled(false);
				final Handler handler = new Handler();
				Runnable coundDown = new Runnable() {
					
					@Override
					public void run() {
						// The first run is posted without delay, so the button shows 59 right away
						// and then one step per second. At 0 it is re-enabled and the count reset
						// instead of posting again.
						timeLimit--;
						btn.setText(String.format("%d秒再次发送", timeLimit));
						if(timeLimit == 0) {
							btn.setText("发送验证码");
							btn.setEnabled(true);
							timeLimit = COUND_DOWN_LIMIT;
						}else {
							handler.postDelayed(this, 1000);
						}
					}

				};
				handler.post(coundDown);
			}
		}
	};

	public RefundVerifyDialog(Activity context, DPObject  obj, String edper, View.OnClickListener submit) {
		// Uses the platform's translucent no-title theme instead of the default dialog frame.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		activity = context;
		this.data = obj;
		this.edper = edper;
		this.submit = submit;
		
		setContentView(R.layout.refund_verify_dialog);
		
		input = (EditText) findViewById(R.id.input);
		requestVerifyCodeBtn = (Button) findViewById(R.id.request_verify_code);
		submitBtn = (Button) findViewById(R.id.submit);
		cancelBtn = (Button) findViewById(R.id.cancel);
		contentText = (TextView) findViewById(R.id.content);
		warnningText = (TextView) findViewById(R.id.warning_text);
		
		String maskMobileNo = "";
		if(obj != null) {
			// The formatted number is only displayed; requestVerifyCode sends the raw
			// RefundContactMobile value.
			maskMobileNo = OtherUtils.setPhoneNo(obj.getString("RefundContactMobile"));
		}
		String contentStr = String.format("点评将发送验证码至%s手机上，请填写验证码退款", maskMobileNo);
		contentText.setText(contentStr);
		requestVerifyCodeBtn.setOnClickListener(requestVerifyCodeListener);
		submitBtn.setOnClickListener(submitListener);
		cancelBtn.setOnClickListener(cancelListener);
	}

	protected String addMask(String mobileNo) {
		if(TextUtils.isEmpty(mobileNo)) {
			return "";
		}
		char[] chars = mobileNo.toCharArray();
		// Keeps the first three and last four characters and stars the rest, so 12345678901
		// becomes 123****8901. Strings of seven or fewer characters come back unchanged.
		for(int i = 3; i< chars.length - 4; i++) {
			chars[i] = '*';
		}
		
		return new String(chars);
	}
	
	public void requestVerifyCode() {
		
		// No request is made while one is pending or when there is no order data.
		if(requestVerifyCodeRequest != null || data == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		
		sb.append(DOMAIN_MMOPAY);
		sb.append(VERIFY_CODE_API);
		sb.append("?phone=");
		String phone = data.getString("RefundContactMobile");
		// An empty phone still sends the parameter, with no value.
		if(!TextUtils.isEmpty(phone)) {
			sb.append(phone);
		}
		// The resulting URL looks like
		// ...sendverificationcode.mp?phone=<mobile>&edper=<edper>&businesstype=1&businessid=<OrderId>.
		sb.append("&edper=").append(edper);
		sb.append("&businesstype=").append(1);
		sb.append("&businessid=").append(data.getInt("OrderId"));
		
		// Caching is disabled so every code request goes to the server.
		requestVerifyCodeRequest = MApiRequestUtils.mapiGet(activity, sb.toString(), null, CacheType.DISABLED);
		MApiRequestUtils.mapiService().exec(requestVerifyCodeRequest, RefundVerifyDialog.this);
	}
	
	
	public String getVerifyCodeInput() {
		if(input != null) {
			return input.getText().toString();
		}
		return null;
	}
	
	/**传递空或者null参数清除消息*/
	public void setResultMsg(String text) {
		if(TextUtils.isEmpty(text)) {
			// GONE also removes the warning line's space from the layout.
			warnningText.setVisibility(View.GONE);
		}else {
			warnningText.setText(text);
			warnningText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestStart(MApiRequest request) {
		
	}

	@Override
	public void onRequestProgress(MApiRequest request, int count, int total) {
		
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Only the tracked request is cleared, so a callback for any other request leaves a
		// pending one in place. A successful send shows no message.
		if(request == requestVerifyCodeRequest) {
			requestVerifyCodeRequest = null;
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse error) {
		if(request == requestVerifyCodeRequest) {
			requestVerifyCodeRequest = null;
			setResultMsg("验证码发送失败");
		}
	}
}
