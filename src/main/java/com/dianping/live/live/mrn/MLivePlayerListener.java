/*
 * Adds nothing to ITXLivePlayListener, so MLivePlayer passes it to the SDK directly.
 */
package com.dianping.live.live.mrn;

import com.tencent.rtmp.ITXLivePlayListener;

public interface MLivePlayerListener extends ITXLivePlayListener {

}
