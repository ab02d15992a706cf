/*
 * Opens the in-app photo edit screen for one picture and tells the page to refresh once editing
 * succeeds. exec copies picId, albumType, albumId and shopId into a view intent for the
 * photopreviewedit route and starts it for a result. onActivityResult answers only when
 * REQ_EDIT_IMAGE comes back with RESULT_OK.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.LogUtils3;
import com.meituan.android.paladin.Paladin;

import org.json.JSONObject;

/**
 * 图片编辑
 */
public class EditPhotoJsHandler extends BaseJsHandler {

	/** 请求图片编辑 */
	public static final int REQ_EDIT_IMAGE = 103;

	@Override
	public void exec() {
		try {
            // optInt yields 0 for missing or non-numeric keys, so an absent id is sent on as 0.
            int picId  =jsBean().argsJson.optInt("picId");
            int albumType=jsBean().argsJson.optInt("albumType");
            int albumId=jsBean().argsJson.optInt("albumId");
            int shopId=jsBean().argsJson.optInt("shopId");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("dpmer://photopreviewedit")
					.buildUpon().build());
			intent.putExtra("position", 0);
			intent.putExtra("isRotate", false);
            intent.putExtra("picId",picId);
            intent.putExtra("albumType",albumType);
            intent.putExtra("albumId",albumId);
            intent.putExtra("shopId",shopId);
			intent.putExtra("type","edit");
			// The result comes back to onActivityResult under this request code.
			jsHost().startActivityForResult(intent, REQ_EDIT_IMAGE);
		} catch (Exception e) {
			LogUtils3.error(e.getLocalizedMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == REQ_EDIT_IMAGE
					&& resultCode == Activity.RESULT_OK) {
				// Cancelled edits produce no callback at all. Success sends {"refresh": true}.
				JSONObject result =new JSONObject();
                result.put("refresh",true);
                jsCallback(result);
            }
		} catch (Exception e) {
			LogUtils3.error(e.getLocalizedMessage());
		}
	}
    static {
        Paladin.record("81e78d95ac591ebcfc77aaf9c4ca4cc2");
    }
}
