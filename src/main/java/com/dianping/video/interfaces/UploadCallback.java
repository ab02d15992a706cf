/*
 * Reports an uploaded video's data together with whether the upload succeeded.
 */
package com.dianping.video.interfaces;

import com.dianping.video.model.UploadVideoData;

public interface UploadCallback {

    public void onVideoUploaded(UploadVideoData uploadVideoData, boolean success);
}
