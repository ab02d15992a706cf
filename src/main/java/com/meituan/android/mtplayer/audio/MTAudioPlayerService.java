/*
 * A started, unbound service that owns one AudioFocusPlayer and is driven entirely by Intent
 * actions. onCreate promotes the service to the foreground and creates the player; each
 * onStartCommand routes its action to a player call through dispatchIntent. Player state and
 * progress are forwarded to OverlayManager, and state also goes to the current
 * NotificationBuilder. A data source with notifications enabled also sets up the media session
 * helper and a fresh notification. onDestroy releases the player, the session and the
 * notification.
 */
package com.meituan.android.mtplayer.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;

import com.meituan.android.mtplayer.audio.audioplayercallback.PlayProgressMessage;
import com.meituan.android.mtplayer.audio.audioplayercallback.PlayStateMessage;
import com.meituan.android.mtplayer.video.AudioFocusPlayer;
import com.meituan.android.mtplayer.video.AudioPlayerParam;
import com.meituan.android.mtplayer.video.BaseVideoPlayer;
import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;
import com.meituan.android.mtplayer.video.proxy.ProxyCacheConfig;
import com.meituan.android.paladin.PaladinResources;

public final class MTAudioPlayerService extends Service {

    static {
        PaladinResources.register("7c41f363477ef14253f0b9a01c8a43ff");
    }

    private AudioFocusPlayer player;
    private NotificationBuilder notificationBuilder;
    private MediaSessionHelper sessionHelper;


    /**
     * Runs on player events. Each pooled message is recycled right after it is posted, and state
     * changes also redraw or remove the notification when one exists.
     */
    private IPlayerStateCallback playerCallback = new IPlayerStateCallback() {
        @Override
        public void onPlayStateChanged(int state) {
            PlayStateMessage msg = PlayStateMessage.obtain(state);
            OverlayManager.getInstance().postState(msg);
            PlayStateMessage.recycle(msg);
            if (notificationBuilder != null) {
                notificationBuilder.updatePlaybackState(state);
            }
        }

        @Override
        public void onPlayProgressChange(int currentPosition, int duration, int bufferPercent) {
            // Only position and duration are passed on; bufferPercent is not forwarded.
            PlayProgressMessage msg = PlayProgressMessage.obtain(currentPosition, duration);
            OverlayManager.getInstance().postProgress(msg);
            PlayProgressMessage.recycle(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //保持前台服务
        ForegroundHelper.promoteToForeground(this);

        // Runs after the foreground promotion above, which a service launched through
        // startForegroundService on Android O and later must do promptly. The player and its
        // callback exist before the first onStartCommand arrives.
        initPlayer();
    }

    private void initPlayer() {
        player = new AudioFocusPlayer(this);
        player.setPlayerStateCallback(playerCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system may pass when it restarts the service, is ignored by
        // dispatchIntent.
        dispatchIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void dispatchIntent(Intent intent) {
        // Unknown actions reach the default branch and do nothing. Only the data source, seek,
        // volume, looping and speed actions read extras.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras();

        String action = intent.getAction();
        switch (action) {
            case "MUSIC_ACTICON_SET_DATASOURCE":
                setDataSource(extras);
                break;
            case "MUSIC_ACTICON_START_PREPARE":
                player.prepare();
                break;
            case "MUSIC_ACTICON_START":
                player.start();
                break;
            case "MUSIC_ACTICON_PAUSE":
                player.pause();
                break;
            case "MUSIC_ACTICON_SEEK":
                seek(extras);
                break;
            case "MUSIC_ACTICON_PLAY_RESET":
                player.reset();
                break;
            case "MUSIC_ACTICON_PLAY_RELEASE":
                // stopSelf leads to onDestroy, which releases the player, the session helper and
                // the notification.
                stopSelf();
                break;
            case "MUSIC_ACTICON_SET_VOLUMN":
                setVolume(extras);
                break;
            case "MUSIC_ACTICON_SET_LOOPING":
                setLooping(extras);
                break;
            case "MUSIC_ACTICON_PLAY_PRE":
                playPrevious();
                break;
            case "MUSIC_ACTICON_PLAY_NEXT":
                playNext();
                break;
            case "MUSIC_ACTICON_SET_SPEED":
                setSpeed(extras);
                break;
            default:
                break;
        }
    }

    /**
     * Expects an AudioPlayerParam parcelable under extra_key_set_datasource. A missing bundle, key
     * or value leaves the player untouched.
     */
    private void setDataSource(Bundle extras) {
        if (null == extras || !extras.containsKey("extra_key_set_datasource")) {
            return;
        }
        AudioPlayerParam param = extras.getParcelable("extra_key_set_datasource");
        if (param == null) {
            return;
        }
        //需要缓存时配置代理缓存
        if (param.isUseCache()) {
            // The cache config is attached to the param before the param reaches the player, so it
            // is in place when the source is set. It is tagged "music" and uses the app cache
            // directory.
            param.setCacheConfig("music", new ProxyCacheConfig.Builder(getApplicationContext())
                    .useAppCacheDir(true)
                    .build());
        }
        player.setDataSource(param);

        //需要控制控制通知栏等
        if (param.isShowNotification()) {
            MediaMetadataCompat mediaMetadata = param.getMediaMetadata();
            //初始化锁屏界面相关服务
            if (sessionHelper == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sessionHelper = new MediaSessionHelper(this);
            }
            if (sessionHelper != null) {
                sessionHelper.setMetadata(mediaMetadata);
                UrlFilter.getInstance().setMediaSessionHelper(sessionHelper);
            }

            //初始化通知管理服务
            if (notificationBuilder != null) {
                // The previous builder is unregistered first, so its receiver and notification are
                // removed before the new one registers.
                notificationBuilder.unregister();
            }
            notificationBuilder = new NotificationBuilder(this, mediaMetadata);
            if (sessionHelper != null) {
                notificationBuilder.setCallback(sessionHelper.sessionCallback);
            }
            notificationBuilder.register();
        }
    }

    private void seek(Bundle extras) {
        if (null != extras) {
            // An absolute position takes precedence over a percent when both keys are present.
            if (extras.containsKey("extra_key_seek_integer")) {
                int position = extras.getInt("extra_key_seek_integer");
                player.seekTo(position);
            } else if (extras.containsKey("extra_key_seek_percent")) {
                float position = extras.getInt("extra_key_seek_percent");
                player.seekToPercent(position);
            }
        }
    }

    private void setVolume(Bundle extras) {
        // Both channel volumes are required; with only one key present nothing changes.
        if (null != extras && extras.containsKey("extra_key_set_volumn_left") && extras.containsKey("extra_key_set_volumn_right")) {
            float leftVolume = extras.getFloat("extra_key_set_volumn_left");
            float rightVolume = extras.getFloat("extra_key_set_volumn_right");
            // The cast relies on AudioFocusPlayer being a BaseVideoPlayer.
            BaseVideoPlayer baseplayer = (BaseVideoPlayer) player;
            baseplayer.setVolume(leftVolume, rightVolume);
        }
    }

    private void setLooping(Bundle extras) {
        if (null != extras && extras.containsKey("extra_key_set_looping")) {
            boolean looping = extras.getBoolean("extra_key_set_looping");
            player.setLooping(looping);
        }
    }

    private void setSpeed(Bundle extras) {
        if (null != extras && extras.containsKey("extra_key_set_speed")) {
            float mSpeed = extras.getFloat("extra_key_set_speed");
            player.setSpeed(mSpeed);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through start intents.
        return null;
    }

    private void playPrevious() {

    }

    private void playNext() {

    }

    @Override
    public void onDestroy() {
        // Each resource is released and its field nulled. Unregistering the notification builder
        // also cancels its notification.
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (null != sessionHelper) {
            sessionHelper.release();
            sessionHelper = null;
        }
        if (notificationBuilder != null) {
            notificationBuilder.unregister();
            notificationBuilder = null;
        }
    }
}
