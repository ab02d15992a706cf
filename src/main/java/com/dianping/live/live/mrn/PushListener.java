/*
 * Package alias of the SDK push listener, as accepted by LivePusherManager.setPushListener.
 */
package com.dianping.live.live.mrn;

import com.tencent.rtmp.ITXLivePushListener;

public interface PushListener extends ITXLivePushListener {

}
