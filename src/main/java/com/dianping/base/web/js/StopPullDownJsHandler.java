/*
 * Ends the refresh animation when the host is a JlaNovaTitansFragment and then acknowledges, while
 * other hosts get no reply.
 */
package com.dianping.base.web.js;

import com.dianping.base.web.ui.JlaNovaTitansFragment;
import com.dianping.titans.js.jshandler.BaseJsHandler;

public class StopPullDownJsHandler extends BaseJsHandler{

	@Override
	public void exec() {
		if(jsHost() instanceof JlaNovaTitansFragment){
			((JlaNovaTitansFragment)jsHost()).stopPullToRefreshView();
			jsCallback();
		}
	}
}
