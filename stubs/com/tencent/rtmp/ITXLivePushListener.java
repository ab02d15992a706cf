package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for the Tencent live-streaming SDK's push listener (vendor SDK, absent here): the
 * pusher's events and network status.
 */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
