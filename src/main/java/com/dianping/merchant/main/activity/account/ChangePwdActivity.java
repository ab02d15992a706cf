/*
 * A password change form for the account named by the edper extra, with current password, new
 * password and confirmation fields. Submitting validates the three fields and posts them. On
 * success, a notice dialog appears, and its button returns the account to the caller and finishes
 * the screen. A failed request shows the server message and enables back navigation; cancelling
 * the progress dialog aborts the request.
 */
package com.dianping.merchant.main.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ChangePwdActivity extends MerchantActivity implements View.OnClickListener {
	private EditText oldEditText;
	private EditText newEditText;
	private EditText newconfirmEditText;
	private Button submitButton;

	private String edper;
	private MApiRequestSpec changePwdReq;
	private String oldPwd;
	private String newPwd;

	/**
	 * False until a request fails; canBack returns it.
	 */
	private boolean isCanBack;

    static{
        b.a("4fded9b8cd33824e83bf55ee6c275100");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        edper = getIntent().getStringExtra("edper");

        // A missing extra ends the screen before any view is bound.
        if( edper == null){
            showShortToast("缺少必要参数");
            finish();
        } else {
            initView();
        }
	}

	private void initView() {
		oldEditText = (EditText)findViewById(R.id.old_pwd);
		newEditText = (EditText)findViewById(R.id.new_pwd);
		newconfirmEditText = (EditText)findViewById(R.id.new_pwd_confirm);
		submitButton = (Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.change_pwd_activity));
	}

	private void modifyPwd() {
		// oldPwd and newPwd were set by checkPwd just before this call.
		changePwdReq = mapiPost(
				"https://apie.merchant.example/mapi/modifypassword.mp",
				this,
				"edper",edper,
				"currentpwd",oldPwd,
				"newpwd",newPwd);
		mapiService().exec(changePwdReq, this);
		showProgressDialog("正在修改密码...");
	}

	@Override
	public void onRequestFinish(MApiRequestSpec mapiRequest,
			MApiResponse mapiResponse) {
		if (mapiRequest == changePwdReq) {
			dismissDialog();
			changePwdReq = null;
			// A null result leaves the screen open with no dialog.
			changeSuccess((DPObject)mapiResponse.getResult());
		}
	}
	
	/**
	 * The result is set and the screen finished only when the dialog button is pressed. The
	 * message asks the user to share the new password with others who use the account.
	 */
	void changeSuccess(final DPObject account) {
		if (account != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("保存成功。若您的账号还有其他小伙伴使用，请务必将新密码告诉他们哦，以免影响大家使用");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent data = new Intent();
					data.putExtra("merchantaccount", account);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec mapiRequest,
			MApiResponse mapiResponse) {
		if (mapiRequest == changePwdReq) {
			dismissDialog();
			changePwdReq = null;
			showShortToast(mapiResponse.getMsg().content());
			isCanBack = true;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Clearing the field makes later callbacks for the aborted request fail the identity
		// check.
		if (changePwdReq != null) {
			mapiService().abort(changePwdReq, this, true);
			changePwdReq = null;
		}
	}
	
	@Override
	public boolean canBack() {
		return isCanBack;
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			if (checkPwd()) {
				modifyPwd();
			}
		}
	}

	/**
	 * Checks run in order, and the first failure shows a toast and focuses its field. For example,
	 * old a, new b and confirm c pass the first three checks and fail the last, showing the
	 * mismatch toast on the confirmation field. The fields are stored even when a check fails.
	 */
	private boolean checkPwd() {
		oldPwd = oldEditText.getText().toString();
		newPwd = newEditText.getText().toString();
		String cPwd = newconfirmEditText.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			showShortToast("请输入当前密码");
			oldEditText.requestFocus();
			return false;
		} else if(TextUtils.isEmpty(newPwd)) {
			showShortToast("请输入新密码");
			newEditText.requestFocus();
			return false;
		} else if(TextUtils.isEmpty(cPwd)) {
			showShortToast("请确认新密码");
			newconfirmEditText.requestFocus();
			return false;
		} else if(!newPwd.equals(cPwd)) {
			showShortToast("两次密码不一致");
			newconfirmEditText.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
}
