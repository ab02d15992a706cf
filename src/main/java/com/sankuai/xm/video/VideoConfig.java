package com.sankuai.xm.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Video capture settings and entry: the longest recording and the folder videos go to; a capture
 * opens RecordVideoActivity and hands its result to the listener.
 */
public class VideoConfig {
    private static final VideoConfig INSTANCE = new VideoConfig();

    private int maxRecordTime = 10000;
    private String videoFolder;
    private VideoResultListener resultListener;

    public static VideoConfig getInstance() {
        return INSTANCE;
    }

    /** Milliseconds. */
    public int getMaxRecordTime() {
        return maxRecordTime;
    }

    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setVideoFolder(String videoFolder) {
        this.videoFolder = videoFolder;
    }

    public VideoResultListener getResultListener() {
        return resultListener;
    }

    public void startVideoCapture(Context context, VideoResultListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.putExtra(RecordVideoActivity.INTENT_VIDEO_PATH, videoFolder);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
