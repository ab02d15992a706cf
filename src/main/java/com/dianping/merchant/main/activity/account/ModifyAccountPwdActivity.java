/*
 * Lets the signed-in account change its password. A submit click runs checkPwd on the three text
 * fields, and only if they pass does modifyPwd post the current and new password together with the
 * account's edper while a progress dialog shows. The request is held in modifypasswordReq until it
 * ends. Success stores the returned object through the account service, sets RESULT_OK and closes
 * the screen. Failure shows the server's message, and cancelling the dialog aborts the request.
 * Each outcome nulls the field, so later callbacks and cancels are ignored.
 */
package com.dianping.merchant.main.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ModifyAccountPwdActivity extends MerchantActivity implements View.OnClickListener{
	/**
	 * Non-null only while the change request is in flight; the callbacks match responses to it by
	 * identity.
	 */
	private MApiRequest modifypasswordReq;
	private EditText oldEditText, newEditText, newconfirmEditText;
	private Button submitButton;
	/**
	 * Filled by checkPwd and read by modifyPwd, so validation must run before the request is
	 * built.
	 */
	private String oldPwd, newPwd;
	
	static {
		b.a("9a646e41d84bd0f1f136da59a00532ae");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks views up by id, so the layout must already be set when it runs.
		initView();
	}
	
	private void initView(){
		oldEditText = (EditText) findViewById(R.id.old_pwd);
		newEditText = (EditText) findViewById(R.id.new_pwd);
		newconfirmEditText = (EditText) findViewById(R.id.new_pwd_confirm);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.modify_account_pwd_activity));
	}
	
	private void modifyPwd(){
		modifypasswordReq = mapiPost("https://merchant-api.example/mapi/modifypassword.mp", this,
				"edper", accountService().edper(), 
				"currentpwd", oldPwd,
				"newpwd", newPwd);
		// The request is started first and the dialog shown after; cancelling that dialog aborts
		// this same request.
		mapiService().exec(modifypasswordReq, this);
		showProgressDialog("正在修改密码...");
	}
	
	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if(request == modifypasswordReq){
			dismissDialog();
			modifypasswordReq = null;
			// The returned object replaces the account data, then RESULT_OK tells the caller the
			// change went through.
			DPObject dpObject = (DPObject) response.result();
			accountService().update(dpObject);
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if(request == modifypasswordReq){
			dismissDialog();
			modifypasswordReq = null;
			showShortToast(response.message().content());
		}
	}
	
	@Override
	public void onProgressDialogCancel() {
		// The null check makes a cancel after the request has finished or failed do nothing.
		if(modifypasswordReq != null){
			mapiService().abort(modifypasswordReq, this, true);
			modifypasswordReq = null;
		}
	}

	@Override
	public void onClick(View view) {
		if(view == submitButton){
			if(checkPwd())
				modifyPwd();
		}
	}
	
	/**
	 * Fields are checked in order, and the first failure gets the toast and the focus. For
	 * example, old "a", new "b" and confirm "c" pass the empty checks but fail the comparison,
	 * which focuses the confirm field. The comparison is exact, so a trailing space counts.
	 */
	private boolean checkPwd(){
		oldPwd = oldEditText.getText().toString();
		newPwd = newEditText.getText().toString();
		String newconfirmPwd = newconfirmEditText.getText().toString();
		if(TextUtils.isEmpty(oldPwd)){
			showShortToast("请输入当前密码");
			oldEditText.requestFocus();
			return false;
		}else if(TextUtils.isEmpty(newPwd)){
			showShortToast("请输入新密码");
			newEditText.requestFocus();
			return false;
		}else if(TextUtils.isEmpty(newconfirmPwd)){
			showShortToast("请确认新密码");
			newconfirmEditText.requestFocus();
			return false;
		}else if(!newPwd.equals(newconfirmPwd)){
			showShortToast("两次密码不一致");
			newconfirmEditText.requestFocus();
			return false;
		}else
			return true;
	}
	
}
