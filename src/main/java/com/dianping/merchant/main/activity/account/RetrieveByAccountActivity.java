/*
 * Starts password recovery from an account name: submit validates the typed name, posts it with
 * channel "2" to request a verification code and shows a progress dialog while waiting. On success
 * the reply's phone number, international code and shop account id go to the send-code screen with
 * type "2"; on failure the server message is toasted. One field tracks the pending request, so
 * callbacks for other requests are ignored and cancelling the dialog aborts it. When a started
 * screen returns RESULT_OK, this screen also returns RESULT_OK and closes, so a finished recovery
 * unwinds the whole chain.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

/**
 * 通过账号找回密码
 */
public class RetrieveByAccountActivity extends MerchantActivity implements
		OnClickListener {
	EditText accountEditText;
	private String accountName;
	/**
	 * Non-null only while the code request is in flight; callbacks compare it by reference, and it
	 * is cleared on finish, failure or cancel.
	 */
	private MApiRequestSpec submitAccountReq;

	static {
		PaladinResources.register("832dc539c7177e4c12ea0232a7007c2c");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onSetContentView() {
		setContentView(PaladinResources.resolve(R.layout.retrieve_byaccount_activity));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK matters; any other result leaves this screen open so the user can try
		// again.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			if (checkAccount()) {
				submit();
			}
		}
	}

	private void initView() {
		accountEditText = (EditText) findViewById(R.id.account);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	private boolean checkAccount() {
		// Kept in a field because submit() reads it after validation; only emptiness is tested, so
		// text made only of spaces passes.
		accountName = accountEditText.getText().toString();
		if (TextUtils.isEmpty(accountName)) {
			showShortToast("账号不能为空");
			accountEditText.requestFocus();
			return false;
		}
		return true;
	}

	private void submit() {
		submitAccountReq = mapiPost("https://api.merchant.example/mapi/sendverifycodebyaccount.mp",
				this, "accountname",accountName,"channel","2");
		mapiService().exec(submitAccountReq, this);
		showProgressDialog("正在发送验证码...");
	}

	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
		if (request == submitAccountReq) {
			dismissDialog();
			submitAccountReq = null;
			DPObject obj = (DPObject) response.getResult();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://retrievesendcode"));
			i.putExtra("phone", obj.getString("PhoneNo"));
			i.putExtra("countrycode", obj.getString("InterCode"));
			i.putExtra("shopaccountid", obj.getString("ShopAccountId"));
			i.putExtra("type", "2");
			startActivityForResult(i,1);
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
		if (request == submitAccountReq) {
			dismissDialog();
			submitAccountReq = null;
			showShortToast(response.getMsg().content());
		}
	}

	@Override
	public void onProgressDialogCancel() {
		if (submitAccountReq != null) {
			// The field is cleared after aborting so that a late callback for this request no
			// longer matches.
			mapiService().abort(submitAccountReq, this, true);
			submitAccountReq = null;
		}
	}
	
	@Override
	protected boolean needCheckLogin() {
		// Returning false lets this screen open without a signed-in user.
		return false;
	}
}
