/*
 * Makes the action bar's close button visible. The context must be a DPEfteActivity whose bar
 * contains that button; otherwise the cast or the lookup throws, and the error is only logged.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.dputils.DSLog;
import com.dianping.web.efte.DPEfteActivity;

public class ShowCloseEfteJsHandler extends BaseEfteJsHandler {

	public ShowCloseEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		try {
			DPEfteActivity ac = (DPEfteActivity) mContext;
			View closeBtn = ac.actionBar().findViewById(
					R.id.home_as_close);
			closeBtn.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}
	}

}
