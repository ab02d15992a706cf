/*
 * A TextureView subclass for video playback that adds only a tag string and a single-context
 * constructor.
 */
package com.dianping.imagemanager.video;

import android.content.Context;
import android.view.TextureView;

/**
 * 视频播放用的TextureView
 */

public class VideoTextureView extends TextureView {


    private String TAG = "VideoTextureView";

    public VideoTextureView(Context context) {
        super(context);
    }
}
