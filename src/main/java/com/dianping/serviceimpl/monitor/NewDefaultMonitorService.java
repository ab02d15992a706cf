/*
 * Monitor service that hands the URL and a numeric app id to BaseMonitorService, and answers the
 * union id from the app's private preferences. A non-numeric appId makes the three-argument
 * constructor throw.
 */
package com.dianping.serviceimpl.monitor;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.monitor.impl.BaseMonitorService;

public class NewDefaultMonitorService extends BaseMonitorService {
	final SharedPreferences prefs;

	public NewDefaultMonitorService(Context context, String url) {
		super(context, url, 3);
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public NewDefaultMonitorService(Context context, String url, String appId) {
		super(context, url, Integer.parseInt(appId));
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	@Override
	protected String getUnionid() {
		// Reads the stored "dpid" value and falls back to an empty string, so callers never
		// receive null.
		String dpid = prefs.getString("dpid", null);

		if (dpid == null) {
			dpid = "";
		}
		return dpid;
	}
}
