package com.sankuai.xm.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.xm.ui.PlayVideoActivity;

import java.io.File;

/**
 * Plays a video file full screen in the chat's player screen.
 */
public class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the player on the local file videoPath; screenshotPath (may be empty) is shown until it
     * plays, durationMs (may be null) times its hint.
     */
    public void play(Context context, String videoPath, String screenshotPath, Integer durationMs) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(PlayVideoActivity.INTENT_VIDEO_PATH, videoPath);
        if (!TextUtils.isEmpty(screenshotPath)) {
            intent.putExtra(PlayVideoActivity.INTENT_SCREENSHOT_URI, Uri.fromFile(new File(screenshotPath)));
        }
        if (durationMs != null) {
            intent.putExtra(PlayVideoActivity.INTENT_VIDEO_DUR, durationMs.intValue());
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
