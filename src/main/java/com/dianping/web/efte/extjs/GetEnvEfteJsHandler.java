/*
 * Answers the page's request for app environment data with a single JSON object sent back through
 * jsCallback. The object holds account and shop ids, the version, device ids, an optional
 * location, update status and a web domain. int and double values are passed through i2Str and
 * d2Str before they are stored. In debug builds, a configured domain can replace the default one.
 * Any exception while building the object is logged, and in that case no callback is sent.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;
import com.dianping.base.entity.Location;
import com.dianping.debug.entity.BizModule;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.efte.util.EfteLog;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.UpdateHelper;

import org.json.JSONObject;

public class GetEnvEfteJsHandler extends BaseEfteJsHandler {

	public GetEnvEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		try {
			JSONObject result = new JSONObject();
			result.put("edper", null2Empty(edper()));
			result.put("customerid", i2Str(customerId()));
			result.put("usertype", i2Str(userType()));
			result.put("id", i2Str(accountShopId()));
			result.put("shopaccountid", i2Str(shopAccountId()));
			result.put("shopid", i2Str(shopId()));
			result.put("version", null2Empty(version()));
			result.put("agent", "dpmerchant_android");
			result.put("deviceid", imei());
			result.put("dpid", dpid());
			// Location is optional. When it cannot be read, the longitude, latitude and accuracy
			// keys are left out entirely rather than sent empty.
			Location l = location();
			if (l != null) {
				result.put("longitude", d2Str(l.longitude()));
				result.put("latitude", d2Str(l.latitude()));
				result.put("accuracy", i2Str(l.accuracy()));
			}
			result.put("needUpdate", UpdateHelper.instance().isNeedUpdate());
			// Default domain. It is overwritten below only in a debug build that has a non-empty
			// configured domain.
			result.put("domain", "http://merchant.example/");
			if (Environment.isDebug()) {
				BizModule bm = DebugDataSource.getBizModuleByDomainKey("平台H5");
				if (bm != null) {
					String domain = bm.getCurrentDomain();
					if(!TextUtils.isEmpty(domain)){
						result.put("domain", domain);
					}
				}
			}
			// Reached only if every put above succeeded. Otherwise the catch block logs the error
			// and the page gets no reply.
			jsCallback(jsonCallbackId, result);
		} catch (Exception e) {
			EfteLog.e(e.getLocalizedMessage());
		}
	}

	private String imei() {
		return DeviceUtils.imei();
	}

	private String dpid() {
		return DeviceUtils.dpid();
	}

	private String edper() {
		return MerApplication.instance().accountService().edper();
	}

	private int customerId() {
		return MerApplication.instance().accountService().customerId();
	}

	private int userType() {
		return MerApplication.instance().accountService().userType();
	}

	/**
	 * Shop id taken from the account service. shopId() below reads the shop config instead, and
	 * the two go out under different keys, id and shopid.
	 */
	private int accountShopId() {
		return MerApplication.instance().accountService().shopId();
	}

	private int shopAccountId() {
		return MerApplication.instance().accountService().shopAccountId();
	}

	private int shopId() {
		return MerApplication.instance().shopConfig().shopId();
	}

	private String version() {
		return Environment.versionName();
	}
	
	/**
	 * Returns null when the location lookup or its decoding throws. The exception is swallowed, so
	 * callers only need to test for null.
	 */
	public Location location() {
		Location l = null;
		try {
			l = MerApplication.instance().locationService().location()
					.decodeToObject(Location.DECODER);
		} catch (Exception e) {
		}
		return l;
	}

}
