/*
 * Refreshes one home view when a local broadcast push names that view's module. The constructor
 * only builds the filter and receiver. registerSharkReceiver starts listening and
 * unregisterSharkReceiver stops it, both through the stored context, and errors in either are only
 * printed. Each push carries a byte array extra holding JSON, and its homeModule field is compared
 * with the identifier the view reports.
 */
package com.dianping.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeModuleUpdateBySharkHelper {
	static {
		b.a("322cd903ad074d738614785e47d371cc");
		
	}

	IntentFilter mFilter;
	ModuleUpdateSharkReceiver mReceiver;
	HomeViewInterface mHomeView;
	Context mContext;

	public HomeModuleUpdateBySharkHelper(Context context, HomeViewInterface tHomeView) {
		mContext = context;
		mHomeView = tHomeView;
		mFilter = new IntentFilter("com.dianping.dppos.home_page_module_update");
		mReceiver = new ModuleUpdateSharkReceiver();
	}

	public void unregisterSharkReceiver() {
		try {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerSharkReceiver() {
		try {
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, mFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ModuleUpdateSharkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] bytePushMsg = intent.getByteArrayExtra("sharkPushMsg");
			if (bytePushMsg != null) {
				try {
					// The bytes are decoded with the platform default charset; malformed JSON is
					// caught and printed, and the view is not updated.
					JSONObject toastJSONObject = new JSONObject(new String(bytePushMsg));
					String moduleIdentify = toastJSONObject.optString("homeModule");
					// update runs only when both identifiers are non-empty and equal; a payload
					// without homeModule gives an empty string, so it never matches.
					if (mHomeView != null && !TextUtils.isEmpty(mHomeView.getModuleIdentify())
							&& !TextUtils.isEmpty(moduleIdentify)
							&& mHomeView.getModuleIdentify().equals(moduleIdentify)) {
						mHomeView.update();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
