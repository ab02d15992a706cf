/*
 * A singleton that wraps the system AudioManager and takes and releases audio focus in two
 * independent ways. On the id path, requestFocus records each caller id in a shared set and asks
 * for transient focus only for a new id. abandonFocus removes the id and releases focus only once
 * the set is empty, so several callers share one grant. On the listener path,
 * requestFocusWithListener asks for full focus with a change listener, and
 * abandonFocusWithListener releases it. The AudioManager is fetched from the first context passed
 * to a request method, so abandon calls made before any request do nothing.
 */
package com.meituan.android.mtplayer.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.Paladin;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 管理音频焦点<br/>
 * 当播放器启动、音频状态切换到播放状态时，进行音频焦点的抢占。音频焦点会影响音频的播放。
 */
public final class AudioFocusHelper {

    private static final AudioFocusHelper INSTANCE;
    /**
     * Ids that currently share the transient grant. As a set it ignores duplicates, so each id
     * counts once.
     */
    private Set<Integer> activeRequestIds = new LinkedHashSet<>();
    private AudioManager audioManager;
    private AudioAttributes audioAttributes;
    /**
     * Built once and reused by both requestFocus and abandonFocus, so the abandon call names the
     * same request object that was granted.
     */
    private AudioFocusRequest transientFocusRequest;
    /**
     * Holds at most one listener request at a time; it is null when none is active or below
     * Android O.
     */
    private AudioFocusRequest listenerFocusRequest;

    static {
        Paladin.record("7a5ff7b97c35dcfd1b73866e30c97ba9");
        INSTANCE = new AudioFocusHelper();
    }

    @SuppressLint("NewApi")
    private AudioFocusHelper() {
        // Below Android O these fields stay null, and the methods use the older stream-based calls
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            transientFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
    }

    public static AudioFocusHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 开启播放前需要调用此方法进行抢占音频焦点
     * 并用requestId记录一次请求，之后在关闭播放时需要用此requestId来释放音频焦点
     * @param context 用于获取AudioManager
     * @param requestId 请求key
     */
    @SuppressLint("NewApi")
    public void requestFocus(@NonNull Context context, int requestId){
        if (audioManager == null) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }

        // A repeated id does nothing, so one abandonFocus balances any number of requests with
        // that id. Example: ids 1 and 2 request; abandonFocus(1) keeps focus, then abandonFocus(2)
        // empties the set and releases it.
        if (!activeRequestIds.contains(requestId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(transientFocusRequest);
            } else {
                audioManager.requestAudioFocus(null,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            activeRequestIds.add(requestId);
        }
    }

    /**
     * 停止播放时需调用此方法进行音频焦点的释放，不然会影响别的播放
     * 并注销requestId对应的一次请求，当不存在正在播放请求时进行释放音频焦点
     * @param requestId 请求key
     */
    @SuppressLint("NewApi")
    public void abandonFocus(int requestId){
        if (audioManager != null && activeRequestIds.contains(requestId)) {
            activeRequestIds.remove(requestId);
            if (activeRequestIds.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocusRequest(transientFocusRequest);
                } else {
                    // The null listener matches the null listener passed by the legacy request
                    // above.
                    audioManager.abandonAudioFocus(null);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void requestFocusWithListener(@NonNull Context context, @NonNull AudioManager.OnAudioFocusChangeListener l) {
        if (audioManager == null) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The earlier request is abandoned before it is replaced, so its listener stops
            // receiving changes.
            if (listenerFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(listenerFocusRequest);
            }
            listenerFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(l)
                    .build();
            audioManager.requestAudioFocus(listenerFocusRequest);
        } else {
            audioManager.requestAudioFocus(l, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @SuppressLint("NewApi")
    public void abandonFocusWithListener(AudioManager.OnAudioFocusChangeListener l) {
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (listenerFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(listenerFocusRequest);
                    listenerFocusRequest = null;
                }
            } else {
                // Below O the listener identifies the request, so the caller must pass the same
                // listener it requested with.
                audioManager.abandonAudioFocus(l);
            }
        }
    }
}
