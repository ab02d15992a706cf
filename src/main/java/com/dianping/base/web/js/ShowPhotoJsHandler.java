/*
 * Opens the photo viewer for a named or linked photo and reports back when the viewer returns a
 * deletion. exec starts the viewer with request code 100, and onActivityResult answers only
 * results for that code that come back with RESULT_OK.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPhotoJsHandler extends BaseJsHandler{

	int showImageJsCode = 100;

	@Override
	public void exec() {
		String name = jsBean().argsJson.optString("name");
		String url = jsBean().argsJson.optString("url");
		boolean editable = jsBean().argsJson.optBoolean("editable",false);
		// When both name and url are empty, nothing starts and the page never gets a callback.
		if (!TextUtils.isEmpty(url) || (!TextUtils.isEmpty(name))) {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("jla://showphoto"));
			intent.putExtra("name", name);
			intent.putExtra("url", url);
			intent.putExtra("editable", editable);
			jsHost().startActivityForResult(intent, showImageJsCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == showImageJsCode){
			if(resultCode == Activity.RESULT_OK){
				try{
					JSONObject json = new JSONObject();
					json.put("action", "del");
					// deleteIndex defaults to 0 when the extra is missing, and it is left out
					// entirely when no data intent came back.
					if(data != null){
					json.put("deleteIndex", data.getIntExtra("deleteIndex", 0));
					}
					jsCallback(json);
				}catch(JSONException e){
					jsCallback();
				}
			}
		}
		
	}
}
