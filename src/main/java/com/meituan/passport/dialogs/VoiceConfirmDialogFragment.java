/*
 * Confirms a voice verification call for a phone number passed in the arguments. onCreateDialog
 * reads "mobile", "content" and "forget_password", and picks the title and negative-button text by
 * the forget-password flag. The positive button's listener comes from VoiceCallListenerFactory,
 * and onVoiceCallClick passes the stored mobile number to the VoiceCallListener set beforehand.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dianping.dppos.R;

import java.lang.ref.WeakReference;

/**
 * 	用户点击语音验证码后的提示弹窗
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VoiceConfirmDialogFragment extends DialogFragment {

	static {
		com.meituan.android.paladin.b.a("c665eed4b40be440439439e52aea9d4c");
	}

	public interface VoiceCallListener {
		void onVoiceCall(String mobile);
	}

	WeakReference<FragmentActivity> activityRef;
	String mobile;
	boolean forgetPassword;
	VoiceCallListener mOnVoiceListener;
	DialogInterface.OnClickListener negativeListener;

	public void setOnVoiceListener(VoiceCallListener mOnVoiceListener) {
		this.mOnVoiceListener = mOnVoiceListener;
	}
	public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// If the regular show throws, for example after the state is saved, the fragment is added
		// with commitAllowingStateLoss instead.
		try {
			super.show(manager, tag);
		} catch (Exception ignore) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activityRef = new WeakReference<>(getActivity());
		// getArguments() is dereferenced unchecked, so arguments are required.
		if (getArguments().containsKey("mobile")) {
			mobile = getArguments().getString("mobile");
		}
		String message = null;
		if (getArguments().containsKey("content")) {
			message = getArguments().getString("content");
		}
		if (getArguments().containsKey("forget_password")) {
			forgetPassword = getArguments().getBoolean("forget_password", false);
		}
		// An empty mobile requests dismissal, but a dialog is still built and returned below.
		if(TextUtils.isEmpty(mobile)) {
			dismissAllowingStateLoss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if(forgetPassword){
			builder.setTitle(R.string.passport_account_voice_code);
		}else{
			builder.setTitle(R.string.passport_account_tip);
		}
		builder.setMessage(message)
				.setPositiveButton(R.string.passport_voice_call_phone_now, VoiceCallListenerFactory.create(this))
				.setNegativeButton(forgetPassword?R.string.passport_unbind_not_used:R.string.passport_cancel, negativeListener);
		return builder.create();
	}

	void onVoiceCallClick(DialogInterface dialog, int which) {
		// With no listener set, the positive click does nothing beyond the dialog's own dismissal.
		if(mOnVoiceListener != null) {
			mOnVoiceListener.onVoiceCall(mobile);
		}
	}

}
