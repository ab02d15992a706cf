/*
 * Callback that receives one UploadVideoData together with a checked flag.
 */
package com.dianping.video.interfaces;

import com.dianping.video.model.UploadVideoData;

public interface OnVideoSelectedListener {
    void onVideoSelected(UploadVideoData videoData, boolean isChecked);
}
