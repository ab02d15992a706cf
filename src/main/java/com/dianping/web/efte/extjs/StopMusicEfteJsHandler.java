/*
 * Stops playback through the shared MediaPlayerManager when the page asks. Any exception is logged
 * and otherwise ignored.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;

import com.dianping.dputils.DSLog;
import com.dianping.utils.MediaPlayerManager;

public class StopMusicEfteJsHandler extends BaseEfteJsHandler {

	public StopMusicEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		try {
			MediaPlayerManager.getInstance().stopPLay();
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}
	}

}
