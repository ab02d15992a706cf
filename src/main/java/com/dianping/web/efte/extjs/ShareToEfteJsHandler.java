/*
 * Opens the native share screen with a ShareHolder filled from the page's title, desc, imageUrl
 * and webUrl arguments.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.dputils.DSLog;
import com.dianping.share.model.ShareHolder;

public class ShareToEfteJsHandler extends BaseEfteJsHandler {

	public ShareToEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		try {
			String title = getStringArgByName("title");
			String desc = getStringArgByName("desc");
			String iconUrl = getStringArgByName("imageUrl");
			String webUrl = getStringArgByName("webUrl");
			ShareHolder holder = new ShareHolder();
			holder.setTitle(title);
			holder.setDesc(desc);
			holder.setImageUrl(iconUrl);
			holder.setWebUrl(webUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("dpmer://shareto"));
			// The holder is passed as an intent extra, which putExtra accepts only because
			// ShareHolder is Parcelable or Serializable.
			intent.putExtra("shareholder", holder);
			startActivity(intent);
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}
	}

}
