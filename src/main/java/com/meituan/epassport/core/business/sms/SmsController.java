/*
 * Base for the SMS-code controllers. It holds the owner, the root view and the send-SMS presenter,
 * builds a RetrieveInfo from a region code and a mobile number, and executes it. Subclasses supply
 * their views and presenter and call requestSmsCode from their click handlers.
 */
package com.meituan.epassport.core.business.sms;

import android.text.TextUtils;
import android.view.View;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.BaseController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.track.StatUtil;

public abstract class SmsController extends BaseController {
	private String trackCategory;
	private String trackAction;
	private String trackLabel;
	protected ViewControllerOwner<SendSmsResult> viewCallback;
	protected View rootView;
	protected AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> sendSmsPresenter;

	public SmsController(ViewControllerOwner<SendSmsResult> viewCallback, View rootView) {
		this.rootView = rootView;
		this.viewCallback = viewCallback;
		// initViews runs before createPresenter, so the presenter is still null while views are
		// set up. Both run inside this constructor, before any subclass field initialisers, which
		// would overwrite values set here.
		initViews();
		createPresenter();
	}

	protected abstract void createPresenter();

	public abstract void startCountdown();

	protected void requestSmsCode(int interCode, String mobile) {
		// Click tracking fires only when all three track fields are non-empty.
		if (!TextUtils.isEmpty(trackCategory) && !TextUtils.isEmpty(trackAction) && !TextUtils.isEmpty(trackLabel)) {
			StatUtil.onClick(trackCategory, trackAction, trackLabel);
		}
		RetrieveInfo retrieveInfo = new RetrieveInfo();
		retrieveInfo.setIntercode(interCode);
		retrieveInfo.setMobile(mobile);
		// Needs AccountGlobal's params to be set, which EPassportManager.init does.
		retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
		retrieveInfo.setWaiMaiLogin(LoginTypeFlags.hasBit13(viewCallback.mode()));
		sendSmsPresenter.execute(retrieveInfo);
	}

	public void cancelSend() {
		sendSmsPresenter.unSubscribe();
	}

	public void destroy() {
		sendSmsPresenter.onDestroy();
		// requestSmsCode must not be called after destroy, since it reads viewCallback's mode.
		viewCallback = null;
	}
}
