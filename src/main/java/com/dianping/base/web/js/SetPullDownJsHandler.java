/*
 * Lets the page react to pull-to-refresh when the host is a JlaNovaTitansFragment, and other hosts
 * get no reply.
 */
package com.dianping.base.web.js;

import android.webkit.WebView;

import com.dianping.base.web.ui.JlaNovaTitansFragment;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Log;
import com.dianping.widget.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPullDownJsHandler extends BaseJsHandler{

	@SuppressWarnings("unchecked")
	@Override
	public void exec() {
		if(jsHost() instanceof JlaNovaTitansFragment){
			((JlaNovaTitansFragment)jsHost()).setPullTORefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
				@Override
				public void onRefresh(PullToRefreshBase<WebView> refreshView) {
					// Sent on every pull, so one registration can answer the same callback many
					// times.
					JSONObject paramsJson = new JSONObject();
					try {
						paramsJson.put("status", "action");
					} catch (JSONException e) {
						Log.e("BaseJsHandler",e.toString());
					}
					jsCallback(paramsJson);
				}
			});
			// An empty reply that confirms the listener is registered, sent before any pull
			// happens.
			jsCallback();
		}
	}
}
