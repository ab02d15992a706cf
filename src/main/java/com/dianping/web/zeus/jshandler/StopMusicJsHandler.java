/*
 * Stops the shared media player and answers the script whether or not stopping threw, logging any
 * failure.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.utils.DSLog;
import com.dianping.utils.MediaPlayerManager;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class StopMusicJsHandler extends BaseJsHandler {
	@Override
	public void exec() {

		try {
			MediaPlayerManager.getInstance().stopPLay();
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}

		jsCallback();

	}

}
