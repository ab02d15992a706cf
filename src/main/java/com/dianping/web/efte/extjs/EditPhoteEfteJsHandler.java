/*
 * Opens the native photo preview screen in edit mode for one picture. The picture, album type,
 * album and shop ids come from the page arguments, and the request code is 1086.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.dputils.DSLog;

public class EditPhoteEfteJsHandler extends BaseEfteJsHandler {

	public EditPhoteEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {

		try {
			// optInt returns 0 for a missing or non-numeric key, so any absent id reaches the
			// screen as 0.
			int picId = argsJson.optInt("picId");
			int albumType = argsJson.optInt("albumType");
			int albumId = argsJson.optInt("albumId");
			int shopId = argsJson.optInt("shopId");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("dpmer://photopreviewedit").buildUpon().build());
			// Always opens at position 0 with rotation turned off.
			intent.putExtra("position", 0);
			intent.putExtra("isRotate", false);

			intent.putExtra("picId", picId);
			intent.putExtra("albumType", albumType);
			intent.putExtra("albumId", albumId);
			intent.putExtra("shopId", shopId);
			
			intent.putExtra("type", "edit");
			startActivityForResult(intent, 1086);
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}
	}

}
