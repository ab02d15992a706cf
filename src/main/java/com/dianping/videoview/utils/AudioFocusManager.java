/*
 * Coordinates system audio focus for video players through one shared instance. Each integer key
 * whose focus request the system grants is recorded in a set. Focus is given back only once that
 * set is empty again. System focus changes arrive at one inner listener. It turns them into a
 * boolean and passes it to every registered AudioFocusListener still reachable through its weak
 * reference.
 */
package com.dianping.videoview.utils;

import android.content.Context;
import android.media.AudioManager;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 视频与音频冲突的解决方案：
 * <p>
 * 当播放界面启动音频播放或结束音频播放时，发出音频焦点获取或释放请求；系统收到请求后会向播音器发出焦点变更回调，指定是否有获取/丢失了音频焦点
 * <p>
 * 播音器收到丧失音频焦点的回调时（e.g. {@link AudioManager#AUDIOFOCUS_LOSS}），即暂停音频播放，待获得焦点回调时， 恢复播放
 * <p>
 * <p>
 * requestAudioFocus(int type, int durationHint):
 * <p>
 * <p>
 * type - use STREAM_MUSIC for music playback, e.g.
 * <p>
 * durationHint - use AUDIOFOCUS_GAIN_TRANSIENT for temporary playback such as message noises, turn-by-turn or navigation.
 */
public class AudioFocusManager {
    private static final String TAG = "AudioFocusManager";
    private AudioManager mAudioManager;

    static {
        b.a("a80e04cce0cf6d88ebc77902b6eb7c26");
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AudioFocusManager instance = new AudioFocusManager();
    /**
     * One listener object is created and reused for every request, so abandonAudioFocus receives
     * the same object that was registered with the system.
     */
    private MyAudioFocusListener audioFocusListener;
    /**
     * Keyed by the listener's hash code as a string and held weakly, so registering does not keep
     * a listener alive. An entry whose referent has been collected stays in the map and is skipped
     * when events are dispatched.
     */
    private HashMap<String, WeakReference<AudioFocusListener>> listeners;
    /**
     * Only keys whose request was granted are added here.
     */
    private Set<Integer> keySet;//哪些视频在请求焦点

    public static AudioFocusManager getInstance() {
        return instance;
    }


    /**
     * Asks the system for transient focus on the music stream for this key, unless the key already
     * holds it.
     */
    public void requestAudioFocus(Context context, int key) {
        Log.i(TAG, "RequestAudioFocus key:" + key);
        // The key set and the AudioManager are created together on the first call, and the
        // application context is used so that no Activity is retained.
        if (mAudioManager == null) {
            keySet = new HashSet<>();
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new MyAudioFocusListener();
        }
        // A key that is already in the set causes no second system request, so repeated calls with
        // the same key are idempotent.
        if (mAudioManager != null && !keySet.contains(key)) {
            // Request audio focus for playback
            int result = mAudioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Transient focus for the foreground playback
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // On failure the key is not recorded, so a later call with the same key tries again.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.e(TAG, "requestAudioFocus failed,status = " + result);
                return;
            }
            keySet.add(key);
        }
        Log.i(TAG, "RequestAudioFocus done:" + (keySet != null ? keySet.toString() : ""));
    }


    public void releaseAudioFocus(int key) {
        Log.i(TAG, "releaseAudioFocus key:" + key);
        if (keySet != null) {
            keySet.remove(key);
            // Focus is abandoned only when no key remains. For example, with keys {1, 2},
            // releasing 1 keeps focus and releasing 2 then abandons it. Releasing any key while
            // the set is already empty calls abandonAudioFocus again.
            if (keySet.size() == 0) {
                if (mAudioManager != null) {
                    mAudioManager.abandonAudioFocus(audioFocusListener);
                }
            }
        }
        Log.i(TAG, "releaseAudioFocus done:" + (keySet != null ? keySet.toString() : ""));
    }

    public void addAudioFocusListener(AudioFocusListener listener) {
        Log.i(TAG, "addListener a " + (listeners != null ? listeners.size() : 0));
        // Listeners with equal hash codes map to one key, so the first one registered is kept and
        // later ones are ignored.
        String key = genKey(listener);
        if (listeners == null) {
            listeners = new HashMap<>();
            listeners.put(key, new WeakReference<>(listener));
        } else if (!listeners.containsKey(key)) {
            listeners.put(key, new WeakReference<>(listener));
        }
        Log.i(TAG, "addListener b " + (listeners != null ? listeners.size() : 0));
    }

    public void removeAudioFocusListener(AudioFocusListener listener) {
        Log.i(TAG, " removeListener a " + (listeners != null ? listeners.size() : 0));
        if (listeners != null) {
            listeners.remove(genKey(listener));
        }
        Log.i(TAG, " removeListener b " + (listeners != null ? listeners.size() : 0));
    }

    private String genKey(AudioFocusListener item) {
        return String.valueOf(item.hashCode());
    }

    public interface AudioFocusListener {
        /**
         * AUDIOFOCUS_LOSS_TRANSIENT
         * 暂时丧失了音频焦点 可以继续播放只是音频需要静音
         * AUDIOFOCUS_LOSS 长期丧失焦点
         * AUDIOFOCUS_GAIN 获得焦点
         * 回调 发生焦点变化
         *
         * @param isSucceed 是否获得焦点
         */
        void onAudioFocusChange(boolean isSucceed);
    }


    private class MyAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // AUDIOFOCUS_GAIN - 获得焦点
            // AUDIOFOCUS_GAIN_TRANSIENT - 临时获得焦点 eg msg/turn by turn navigation
            // AUDIOFOCUS_LOSS - 长期丧失焦点,可以break播放
            // AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK - 临时性获得焦点 but允许channel buck
            // AUDIOFOCUS_LOSS_TRANSIENT - 临时性丧失焦点 pause or mute
            Log.i(TAG, "onAudioFocusChange focusChange:" + focusChange);
            // Only these three codes are forwarded. Other codes, such as transient gains, are
            // ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // AUDIOFOCUS_GAIN becomes true, and both kinds of loss become false.
                boolean isSucceed = focusChange == AudioManager.AUDIOFOCUS_GAIN;
                if (listeners != null) {
                    for (String key : listeners.keySet()) {
                        WeakReference<AudioFocusListener> refer = listeners.get(key);
                        if (refer != null) {
                            AudioFocusListener listener = refer.get();
                            if (listener != null) {
                                listener.onAudioFocusChange(isSucceed);
                            }
                        }
                    }
                }
            }
        }
    }
}
