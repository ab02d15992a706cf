package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * The video bubble's player: plays the local video in place (muted when silent), with its cover
 * picture shown until the video plays and again when it stops.
 */
public class ChatVideoView extends VideoView {

    private boolean silent;
    private Uri videoUri;
    private ImageView image;

    public ChatVideoView(Context context) {
        this(context, null);
    }

    public ChatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                float volume = silent ? 0f : 1f;
                mp.setVolume(volume, volume);
                mp.setLooping(true);
            }
        });
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The cover shown over the player while the video does not play. */
    public void setImage(ImageView image) {
        this.image = image;
    }

    @Override
    public void setVideoPath(String path) {
        videoUri = Uri.parse(path);
        super.setVideoPath(path);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void startVideo() {
        start();
        if (image != null) {
            image.setVisibility(View.GONE);
        }
    }

    public void pauseVideo() {
        pause();
        if (image != null) {
            image.setVisibility(View.VISIBLE);
        }
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }
}
