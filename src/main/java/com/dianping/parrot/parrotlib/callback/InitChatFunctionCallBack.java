/*
 * Reports the send-group load result: the array on success, nothing on failure.
 */
package com.dianping.parrot.parrotlib.callback;

import com.dianping.models.ImSendGroupDo;

public interface InitChatFunctionCallBack {
	public void onSuccess(ImSendGroupDo[] imSendGroups);
	public void onFailure();
}
