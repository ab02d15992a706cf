/*
 * Adds no members; implementations are ITXLivePlayListener instances passed directly to
 * TXLivePlayer.
 */
package com.dianping.live.live.mrn;

import com.tencent.rtmp.ITXLivePlayListener;

public interface PlayListener extends ITXLivePlayListener {
}
