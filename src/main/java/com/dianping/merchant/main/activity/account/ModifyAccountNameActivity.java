/*
 * Lets the user rename their account after checking the new name locally. modifyaccountname runs
 * the checks in order, stopping at the first failure with an alert and refocusing the field. A
 * name that passes is posted, and a progress dialog is shown until the reply. On success the
 * returned profile replaces the cached one through accountService().update, and the screen
 * finishes with RESULT_OK. On failure the server message is shown as a toast.
 */
package com.dianping.merchant.main.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ModifyAccountNameActivity extends MerchantActivity implements
		View.OnClickListener {

	private MApiRequest modifyaccountnameReq;
	private EditText userNameEditText;

	static {
		b.a("5550ddd570db0333907ce50b931afbc3");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		userNameEditText = (EditText) findViewById(R.id.username);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.modify_account_name_activity));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			modifyaccountname();
		}
	}

	private void modifyaccountname() {
		String userName = userNameEditText.getText().toString();

		// Order of checks: empty input, then equality with the current AccountName from the cached
		// profile, then the digits-only rule, then the allowed-character rule.
		if (TextUtils.isEmpty(userName)) {
			showAlertDialog("提示", "请输入账号");
			userNameEditText.requestFocus();
			return;
		} else {
			String accountName = accountService().profile().getString(
					"AccountName");
			if (userName.equals(accountName)) {
				showAlertDialog("提示", "不能与原账号相同");
				userNameEditText.requestFocus();
				return;
			}
		}
		// An all-digit name must be longer than 8 characters: "12345678" is rejected here, while
		// "123456789" passes on to the next check.
		if (userName.matches("^[0-9]*$") && userName.length() < 9) {
			showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
			userNameEditText.requestFocus();
			return;
		}
		// String.matches must cover the whole string, so this accepts only 6 to 30 ASCII letters
		// or digits; "abc12" fails on length and "abc_123" fails on the underscore.
		if (!userName.matches("[0-9A-Za-z]{6,30}$")) {
			showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
			userNameEditText.requestFocus();
			return;
		}

		modifyaccountnameReq = mapiPost(
				"https://apie.dianping.com/mapi/modifyaccountname.mp", this,
				"accountname", userName, "edper", accountService().edper());
		mapiService().exec(modifyaccountnameReq, this);
		showProgressDialog("正在修改账号...");
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Responses are matched by identity, so a reply to a request already aborted through
		// onProgressDialogCancel does nothing.
		if (request == modifyaccountnameReq) {
			dismissDialog();
			modifyaccountnameReq = null;

			DPObject result = (DPObject) response.result();
			// The account cache is refreshed before finishing, so screens that read the profile
			// afterwards see the new name.
			accountService().update(result);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == modifyaccountnameReq) {
			dismissDialog();
			modifyaccountnameReq = null;
			showShortToast(response.message().content());
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Clearing the field after the abort makes any late callback for that request fail the
		// identity check.
		if (modifyaccountnameReq != null) {
			mapiService().abort(modifyaccountnameReq, this, true);
			modifyaccountnameReq = null;
		}
	}

}
