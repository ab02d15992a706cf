/*
 * Reports to the page whether one particular package is installed, as {"value":1} or {"value":0}.
 */
package com.dianping.base.web.js;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSupportEIMJsHandler extends BaseJsHandler{

	@Override
	public void exec() {
		try {
			JSONObject json = new JSONObject();
			PackageManager packageManager = jsHost().getContext().getPackageManager();
	        // Flag 0 asks for no extra package details, because only the package name is compared.
	        List<PackageInfo> packs = packageManager.getInstalledPackages(0);
	        for (PackageInfo pi:packs) {
				if(pi.applicationInfo.packageName.equals("com.tencent.eim")){
					json.put("value", 1);
					jsCallback(json);
					// Returning after the first match stops the not-found callback below from also
					// firing.
					return;
				}
			}
	        json.put("value", 0);
			jsCallback(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
