/*
 * Binds a new phone number to the account named by the edper extra, then moves on to setting a
 * password. Submitting posts the number and country code. On success, the returned Edper replaces
 * the old one and is passed to the change-password screen, which is opened for a result. When that
 * screen returns, the account goes back to the caller and this screen finishes. Back navigation is
 * allowed only after a bind request has failed.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.StringUtils2;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.paladin.b;

public class ChangePhoneActivity extends MerchantActivity implements View.OnClickListener {
    private String edper;
	private MApiRequestSpec changePhoneReq;
	private PhoneNumberLayout mPhoneNumberLayout;
	private Button submitButton;
	private DPObject dpLoginResult;

	private String countryCode;
	private String phoneNo;
	/**
	 * False until a bind request fails; canBack returns it.
	 */
	boolean isCanBack;

    static{
        b.a("d66019a3cda9160df05b937773afc3a4");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        edper = getIntent().getStringExtra("edper");

        // Without the extra, the screen shows a missing-parameter toast and finishes before any
        // view is bound.
        if( edper == null){
            showShortToast("缺少必要参数");
            finish();
        } else {
            initView();
        }
    }

	private void initView() {
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(this);
		mPhoneNumberLayout.setInputHint("需要绑定的手机号");
	}

	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.change_phone_activity));
	}

	private void modifyPhone() {
		changePhoneReq = mapiPost("https://apie.merchant.example/mapi/bindphone.mp",
				this, "edper", edper, "phoneno", phoneNo, "intercode",
				countryCode);
		mapiService().exec(changePhoneReq, this);
		showProgressDialog("正在绑定手机号...");
	}

	@Override
	public void onRequestFinish(MApiRequestSpec mapiRequest,
			MApiResponse mapiResponse) {
		// The identity check ignores responses to any other request this activity handles.
		if (mapiRequest == changePhoneReq) {
			dismissDialog();
			changePhoneReq = null;
			// Kept as the account to return if the password screen sends none back.
			dpLoginResult = (DPObject) mapiResponse.getResult();
            edper = dpLoginResult.getString("Edper");
			go2ChangePwd();
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec mapiRequest,
			MApiResponse mapiResponse) {
		if (mapiRequest == changePhoneReq) {
			dismissDialog();
			changePhoneReq = null;
			showShortToast(mapiResponse.getMsg().content());
			isCanBack = true;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Clearing the field makes any late callback for the aborted request fail the identity
		// check.
		if (changePhoneReq != null) {
			mapiService().abort(changePhoneReq, this, true);
			changePhoneReq = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The country code is read on every click, before the button check.
		countryCode = mPhoneNumberLayout.getCountryCode();
		if (v == submitButton && checkPhone()) {
            modifyPhone();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && data != null) {
			dpLoginResult = data.getParcelableExtra("merchantaccount");
		}
		// Reached for any result, so cancelling the password screen still finishes this one,
		// returning the bind result if there is one.
		changeSuccess(dpLoginResult);
	}

	private void go2ChangePwd() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changepwd"));
		intent.putExtra("edper", edper);
		startActivityForResult(intent, 1);
	}
	
	void changeSuccess(DPObject account) {
		// With no account, the screen finishes without setting a result.
		if (account != null) {
			Intent data = new Intent();
			data.putExtra("merchantaccount", account);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public boolean canBack() {
		return isCanBack;
	}

	private boolean checkPhone() {
		phoneNo = mPhoneNumberLayout.getPhoneNumber();
        if (!StringUtils2.isNotEmpty(phoneNo)) {
			showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
}
