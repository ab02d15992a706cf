/*
 * Plays a local video file full screen, with an optional first-frame image shown through the video
 * view. When the file exists, it takes audio focus and saves the ringer mode in mode. If that mode
 * is not normal, it switches the ringer to normal and mutes the ring, notification and system
 * streams. onPause undoes this and marks mode as -1, and onResume reapplies it, so mode links all
 * three methods. A timer shows a "touch to exit" hint after the video's duration. Tapping the
 * container or the video finishes the screen.
 */
package com.sankuai.xm.ui;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.OnVideoLongClickListener;
import com.sankuai.xm.ui.util.PhoneHelper;
import com.sankuai.xm.ui.util.ProtoLog;
import com.sankuai.xm.chatkit.widget.ChatVideoView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PlayVideoActivity extends BaseActivity {
    /** 全屏播放view */
    ChatVideoView videoView;
    /** 触摸返回 */
    TextView tvTouchExit;
    /** 视频路径 */
    String path;
    /** 视频第一针 */
    ImageView imageView;
    /** 视频第一针的Uri */
    Uri imgUri;
    /** 视频框 */
    RelativeLayout rlPlayVideo;
    /** 音频控制器 */
    AudioManager mAudioManager;
    /** 静音模式 */
    int mode;
    /** 视频时长 */
    int dur;
    /** 显示触摸返回提示的定时器id */
    public static final int TIMER_PLAY_VIDEO_NOTIFY = 201;

    /** 视频本地路径的Tag */
    public static final String INTENT_VIDEO_PATH = "videoPath";
    /** 视频第一针地址的Tag */
    public static final String INTENT_SCREENSHOT_URI = "screenShotUri";
    /** 视频时长的Tag */
    public static final String INTENT_VIDEO_DUR = "videoDur";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uisdk_activity_play_video);
        videoView = (ChatVideoView) findViewById(R.id.video_view_play_video);
        tvTouchExit = (TextView) findViewById(R.id.tv_play_video_touch);
        rlPlayVideo = (RelativeLayout) findViewById(R.id.rl_play_video);
        imageView = (ImageView) findViewById(R.id.xmui_img_play_video);
        path = getIntent().getStringExtra(INTENT_VIDEO_PATH);
        imgUri = (Uri) getIntent().getParcelableExtra(INTENT_SCREENSHOT_URI);
        // If no duration is given, this is 10 * 1000 = 10000 ms; it sets the delay before the exit
        // hint appears.
        dur = getIntent().getIntExtra(INTENT_VIDEO_DUR, 10 * 1000);
        tvTouchExit.setVisibility(View.GONE);

        rlPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The image is loaded with fit(), so it is scaled to the view's size, and then handed to
        // the video view.
        if(imgUri != null) {
            Picasso.with(this).load(imgUri).fit().into(imageView);
            videoView.setImage(imageView);
        }

        // The sizes are set before playback starts; the same layout params are applied to the
        // video view and to the image view.
        resizeSurfaceSize();

        // path must be present in the intent, because the File constructor needs a non-null path.
        File file = new File(path);
        if (file.exists()) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                try {
                    // Focus is requested as a transient gain on the music stream, with no listener
                    // for focus changes.
                    mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    // The ringer mode from before any change is kept so that onPause can restore
                    // it.
                    mode = mAudioManager.getRingerMode();
                    if (mode != AudioManager.RINGER_MODE_NORMAL) {
                        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);//静音
                        mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);//静音
                        mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);//静音
                        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }
                } catch (Exception ex) {
                    ProtoLog.e("PlayVideoActivity.onCreate,requestAudioFocus,ex=" + ex.toString());
                }
            }
            // If the branch above ran, the ringer is already normal here, so isSilence reflects
            // the mode after that change.
            videoView.setSilent(isSilence());
            videoView.setVideoPath(path);
            videoView.start();
            // When the timer fires, onTimer shows the hint and deletes the timer, so the hint
            // appears once.
            addTimer(TIMER_PLAY_VIDEO_NOTIFY, dur, false);
        } else {
            Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
            finish();
        }

        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnVideoLongClickListener listener = ActionManager.getInstance().getOnVideoLongClickListener();
                if(listener != null) {
                    listener.onLongClick();
                }
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling may still follow.
                return false;
            }
        });
    }

    @Override
    public void onTimer(final int tag) {
        super.onTimer(tag);
        switch (tag) {
            case TIMER_PLAY_VIDEO_NOTIFY:
                tvTouchExit.setVisibility(View.VISIBLE);
                deleteTimer(TIMER_PLAY_VIDEO_NOTIFY);
                break;
        }
    }

    /**
     * 重新设置播放框大小
     */
    private void resizeSurfaceSize() {
        // Fits a fixed 288x352 frame inside the screen. Example on a 1080x1920 screen:
        // 1080/288*352 = 1320, which is not more than 1920; 1920/352*288 ≈ 1571, which is more
        // than 1080; so the result is 1080 wide and 1320 high. If neither branch matches, the
        // params stay unchanged.
        final ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        float width = PhoneHelper.getPhoneWidth(this);
        float height = PhoneHelper.getPhoneHeight(this);
        float videoWidth = 288;
        float videoHeight = 352;
        if (width / videoWidth == height / videoHeight) {
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
        } else {
            if ((width / videoWidth * videoHeight) > height) {
                layoutParams.width = (int) (height / videoHeight * videoWidth);
                layoutParams.height = (int) height;
            } else {
                if ((height / videoHeight * videoWidth) > width) {
                    layoutParams.width = (int) width;
                    layoutParams.height = (int) (width / videoWidth * videoHeight);
                }
            }
        }
        videoView.setLayoutParams(layoutParams);
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 is set only by onPause after it restored the saved ringer mode. The ringer is then
        // read again and forced back to normal with music unmuted.
        if (mode == -1) {
            mode = mAudioManager.getRingerMode();
            if (mode != AudioManager.RINGER_MODE_NORMAL) {
                mode = mAudioManager.getRingerMode();
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);// 静音
                mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);// 静音
                mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);// 静音
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
        // Playback restarts on every resume, including the first one after onCreate.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the saved mode was not normal, leaving unmutes the streams, restores the saved
        // ringer mode and marks mode -1 for onResume.
        if (AudioManager.RINGER_MODE_NORMAL != mode) {
            mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            // The mode saved in onCreate, or read again in onResume, is put back.
            mAudioManager.setRingerMode(mode);
            mode = -1;
        }
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The audio manager is only obtained when the file existed, so focus is given up only in
        // that case.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
        }
        videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Returns true for vibrate and silent ringer modes and false for every other mode.
     */
    public boolean isSilence() {
        AudioManager nAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int i = nAudioManager.getRingerMode();
        switch (i) {
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
            case AudioManager.RINGER_MODE_SILENT:
                return true;
        }
        return false;
    }
}
