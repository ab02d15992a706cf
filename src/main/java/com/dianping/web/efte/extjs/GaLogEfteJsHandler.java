/*
 * Uploads one analytics event built from the page's element id and index, tagged with the hosting
 * activity's user info.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.efte.util.EfteLog;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GANameValuePair;

import java.util.ArrayList;

public class GaLogEfteJsHandler extends BaseEfteJsHandler {

	public GaLogEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		String elementId = getStringArgByName("elementId");
		int index = getIntArgByName("index");
		EfteLog.i("element_id=" + elementId + ";index=" + index);

		// Requires the fragment's activity to be a MerchantActivity, otherwise the cast throws.
		// This method has no catch block.
		MerchantActivity activity = (MerchantActivity) efteWebFragment
				.getActivity();
		ArrayList<GANameValuePair> params = new ArrayList<GANameValuePair>();
		params.add(new GANameValuePair("element_id", elementId));
		// The index is sent as decimal text, for example 4 becomes "4".
		params.add(new GANameValuePair("index", ""+index));
		GAHelper.instance().uploadGA(activity, activity.getGAUserInfo(), params);

	}

}
