package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for the Tencent live-streaming SDK's play listener (vendor SDK, absent here): the
 * player's events and network status.
 */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
