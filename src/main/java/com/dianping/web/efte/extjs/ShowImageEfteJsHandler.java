/*
 * Opens the native image viewer for an image given by name or URL. When the viewer returns
 * RESULT_OK, it calls the page back with the action "del". The request code is the hash of the
 * callback id, which links the activity result back to this call.
 */
package com.dianping.web.efte.extjs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.dputils.DSLog;

import org.json.JSONObject;

public class ShowImageEfteJsHandler extends BaseEfteJsHandler {

	public ShowImageEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		String name = argsJson.optString("name");
		String url = argsJson.optString("url");
		// editable defaults to true when the page leaves it out.
		boolean showDel = argsJson.optBoolean("editable", true);
		// optString returns an empty string for a missing key, so a call with neither a url nor a
		// name opens nothing.
		if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(name)) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://showimage"));
			i.putExtra("name", name);
			i.putExtra("url", url);
			i.putExtra("editable", showDel);
			startActivityForResult(i, jsonCallbackId.hashCode());
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean result = false;
		// Returns true for every result with this request code, including a cancelled one. Only
		// RESULT_OK sends the callback.
		if (requestCode == jsonCallbackId.hashCode()) {
			result = true;
			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject json = new JSONObject();
					json.put("action", "del");
					jsCallback(jsonCallbackId, json);
				} catch (Exception e) {
					DSLog.e(e.getLocalizedMessage());
				}
			}
		}
		return result;
	}

}
