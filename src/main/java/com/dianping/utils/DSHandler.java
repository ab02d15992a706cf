/*
 * Handler base that holds its activity only through a weak reference. Messages reach
 * handleRealMessage only while that activity still exists and is not finishing.
 */
package com.dianping.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.base.activity.MerchantActivity;

import java.lang.ref.WeakReference;

public abstract class DSHandler extends Handler {

	protected WeakReference<MerchantActivity> mOuter;

	public DSHandler(MerchantActivity activity) {
		this.mOuter = new WeakReference<MerchantActivity>(activity);
	}

	public DSHandler(MerchantActivity activity,Looper looper,Callback callback){
		super(looper,callback);
		this.mOuter = new WeakReference<MerchantActivity>(activity);
	}

	public DSHandler(MerchantActivity activity,Looper looper){
		super(looper);
		this.mOuter = new WeakReference<MerchantActivity>(activity);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		MerchantActivity activity = mOuter.get();
		if (activity == null || activity.isFinishing()) {
			// Once the activity is gone or finishing, every pending message and callback on this
			// handler is dropped, so none of them runs later.
			this.removeCallbacksAndMessages(null);
		} else {
			handleRealMessage(msg);
		}
	}

	public abstract void handleRealMessage(Message msg);
}
