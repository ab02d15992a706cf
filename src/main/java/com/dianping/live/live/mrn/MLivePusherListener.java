package com.dianping.live.live.mrn;

import com.tencent.rtmp.ITXLivePushListener;

/**
 * 推流器返回的监听器
 */

public interface MLivePusherListener extends ITXLivePushListener {
}
