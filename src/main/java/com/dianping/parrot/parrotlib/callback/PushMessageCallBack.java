/*
 * Receives pushed events: new or refreshed message data, state syncs by message-id string, and
 * reads by session.
 */
package com.dianping.parrot.parrotlib.callback;

import com.dianping.models.ImMessageData;

public interface PushMessageCallBack {
	public void onReceive(ImMessageData data);

	public void onRefresh(ImMessageData data);

	public void onStateSync(String msgIds);

	public void onRead(String sessionId);
}
