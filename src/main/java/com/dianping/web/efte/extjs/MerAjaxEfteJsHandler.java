/*
 * Rewrites ajax URLs from pages before they are sent, so that debug builds can point individual
 * endpoints at another host.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.debug.entity.BizModule;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.dputils.DSLog;
import com.dianping.efte.js.plugin.AjaxEfteJsHandler;
import com.dianping.utils.DPDomainUtils;
import com.dianping.utils.Environment;

public class MerAjaxEfteJsHandler extends AjaxEfteJsHandler {
	public MerAjaxEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public String processUrl(String oriUrl) {
		DSLog.i("before process url:" + oriUrl);
		// Null or empty input yields an empty string, never null.
		if (TextUtils.isEmpty(oriUrl)) {
			return "";
		} else {
			String result = oriUrl;
			if (Environment.isDebug()) {
				// The lookup key is "native" followed by the URL without its query, so each
				// endpoint path can carry its own override.
				BizModule bm = DebugDataSource
						.getBizModuleByDomainKey("native"
								+ DPDomainUtils.getUrlWithoutQuery(oriUrl));
				if (bm != null) {
					// replaceFirst treats getDomain() as a regular expression and replaces only
					// its first match with the current domain.
					result = result.replaceFirst(bm.getDomain(),
							bm.getCurrentDomain());
				}
			}
			DSLog.i("after process url:" + result);
			return result;
		}
	}
}
