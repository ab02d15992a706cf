/*
 * Sends the page the current city id and the located city id, both as strings.
 */
package com.dianping.base.web.js;

import com.dianping.base.app.NovaActivity;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Log;

import org.json.JSONObject;

/**
 * 获取当前城市id和定位城市id
 */
public class GetCityIdJsHandler extends BaseJsHandler{

	@Override
	public void exec() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("cityId", String.valueOf(((NovaActivity)jsHost().getContext()).cityId()));
			jsonData.put("locCityId", String.valueOf(((NovaActivity)jsHost().getContext()).location().city().id()));
		} catch (Exception e) {
			Log.e(e.toString());
		}
		// This runs even after a failure, so the page may get an empty object, or only cityId when
		// the location lookup throws.
		jsCallback(jsonData); 
	}

}
