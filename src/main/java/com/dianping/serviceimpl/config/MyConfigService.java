/*
 * Fetches the app configuration and extends the default config service around that fetch.
 * createRequest builds an uncached GET whose query carries the account's edper and the device SDK
 * level. After each response, the base class processes it first, then the server's Date header is
 * handed to DateUtils. addListener prevents duplicate registrations, and setConfig calls dump()
 * before the base class applies a new config.
 */
package com.dianping.serviceimpl.config;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.dianping.apache.http.NameValuePair;
import com.dianping.base.app.MerApplication;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.impl.DefaultConfigService;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.DateUtils;
import com.dianping.util.Log;
import com.dianping.utils.DSLog;
import com.dianping.utils.MApiRequestUtils;

import java.util.List;

import org.json.JSONObject;

public class MyConfigService extends DefaultConfigService {

    public static final String TAG =  MyConfigService.class.getSimpleName();

    public static final String ACTION_UPDATE_CONFIG = "com.dianping.dpmerchant.action.UPDATE_CONFIG";

	public MyConfigService(Context context, MApiService mapiService) {
		super(context, mapiService);
	}
	
	@Override
	protected MApiRequest createRequest() {
		Uri.Builder uri = Uri.parse("https://api.merchant.example/mapi/").buildUpon();
		uri.appendPath("appconfig.mp");
		// The edper value is read from the account service each time a request is built, so it
		// reflects the current account at fetch time.
		uri.appendQueryParameter("edper", MerApplication.instance().accountService().edper());
		uri.appendQueryParameter("sdk", Integer.toString(Build.VERSION.SDK_INT));
		return MApiRequestUtils.mapiGet(uri.toString(), this, CacheType.DISABLED);
	}
	
	@Override
	public void addListener(String key, ConfigChangeListener listener) {
		// Removing the pair first means a listener added twice under the same key stays registered
		// once rather than being called twice.
		super.removeListener(key, listener);
		super.addListener(key, listener);
	}
	
	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response){
		super.onRequestFinish(request, response);
		try {
			// Only the first header named Date, matched case-insensitively, is used; the return
			// stops the scan there. Any exception, such as missing headers, is only logged.
			List<NameValuePair> pair = response.headers();
			Log.i(TAG, "pair" + pair);
			for(NameValuePair p : pair){
				if ("Date".equalsIgnoreCase(p.getName())) {
					DateUtils.setHttpResponseDate(p.getValue());
					return;
				}
			}
		} catch (Exception e) {
			DSLog.e(TAG, e.getMessage());
		}
	}

	@Override
	public void setConfig(JSONObject config) {
		dump();
		super.setConfig(config);
	}
}
