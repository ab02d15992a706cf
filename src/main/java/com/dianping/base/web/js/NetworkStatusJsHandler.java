/*
 * Returns the device's current network type, as given by NetworkUtils, straight to the page.
 */
package com.dianping.base.web.js;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.network.NetworkUtils;

public class NetworkStatusJsHandler extends BaseJsHandler{

	@Override
	public void exec() {
		jsCallback(NetworkUtils.getNetworkType(jsHost().getContext())); 
	}

}
