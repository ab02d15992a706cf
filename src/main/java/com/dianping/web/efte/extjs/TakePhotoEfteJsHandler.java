/*
 * Builds a deep-link URI from a web page call's photo arguments and starts it for a result with
 * request code 101; any exception is only logged.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.dputils.DSLog;

public class TakePhotoEfteJsHandler extends BaseEfteJsHandler {

	public TakePhotoEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		String url = "dpmer://uploadphotogalleryalbumpicture";
		Intent intent = null;
		try {
			// Missing or non-numeric keys read as 0 here, and 0 is passed on unchanged for the
			// other three values.
			int maxNum = argsJson.optInt("picNum");
			int albumId = argsJson.optInt("albumId");
			int albumType = argsJson.optInt("albumType");
			int shopId = argsJson.optInt("shopId");

			// A picNum of 0, including an absent key, is sent as MaxNum -1.
			if (maxNum == 0) {
				maxNum = -1;
			}

			intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);

			Uri.Builder b = uri.buildUpon();
			b.appendQueryParameter("MaxNum", String.valueOf(maxNum));
			b.appendQueryParameter("albumId", String.valueOf(albumId));
			b.appendQueryParameter("albumType", String.valueOf(albumType));
			b.appendQueryParameter("shopId", String.valueOf(shopId));
			intent.setData(b.build());
			startActivityForResult(intent, 101);
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}
	}
}
