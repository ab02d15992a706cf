/*
 * Exposes audio players to the JS layer, each keyed by a string handle that arrives with every
 * call. invoke routes a method name to a handler. The handler validates the argument map, looks up
 * the player in the shared Hashtable, applies the change, and answers the callback with a params
 * error, a context error or a default success. Only setInnerAudioContextParams creates players;
 * the other handle-based calls give a context error for an unknown handle. Each player reports
 * state changes through a listener bound to its handle, and all players are released when the host
 * is destroyed.
 */
package com.meituan.doraemon.api.modules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.media.audioplayer.IMCAudioPlayerEventListener;
import com.meituan.doraemon.api.media.audioplayer.MCAudioPlayer;
import com.meituan.doraemon.api.media.audioplayer.MCAudioPlayerParam;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class MCAudioPlayerModule extends MCBaseModule {
    static {
        PaladinResources.register("9e5d89027cd4ee703dcd5a34e4effb35");
    }

    /**
     * Single JS message name that every player event is emitted under; the event field written
     * beside it tells the events apart.
     */
    protected static final String ACTION = "MCAudioPlayerAction";
    protected static final String EVENT = "event";
    /**
     * Key read for the player handle in incoming arguments and written back into every outgoing
     * event.
     */
    protected static final String ID_KEY = "handle";
    /**
     * Read when a player is created and each time startPlayer runs; while false, starting one
     * player resets the others. volatile makes writes from one thread visible to readers on
     * another.
     */
    private volatile boolean mixWithOther;
    private volatile boolean backgroundMode;
    /**
     * Maps each handle to its player; Hashtable synchronizes each single get, put and remove.
     * Entries are added only in createAudioPlayer and removed by destroy or by the host-destroy
     * release.
     */
    private Map<String, MCAudioPlayer> audioPlayerMap;
    /**
     * Registered in onCreate and removed in onDestroy; of its four callbacks only onHostDestroy
     * does anything.
     */
    private IContainerLifecycleEventListener containerLifecycleListener = new IContainerLifecycleEventListener() {
        @Override
        public void onHostCreate() {

        }

        @Override
        public void onHostResume() {

        }

        @Override
        public void onHostPause() {

        }

        @Override
        public void onHostDestroy() {
            // Cleared before the release, so players created after a host destroy start with
            // mixing off.
            mixWithOther = false;
            releaseAudioPlayers();
        }
    };

    public MCAudioPlayerModule(MCContext mcContext) {
        super(mcContext);
        audioPlayerMap = new Hashtable<>(2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getMCContext().addLifecycleEventListener(containerLifecycleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMCContext().removeLifecycleEventListener(containerLifecycleListener);
    }

    /**
     * A name not in the switch is answered through notExistFunctionCallBack, not thrown.
     */
    @Override
    public void invoke(@NonNull String methodKey, IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        switch (methodKey) {
            case "setInnerAudioOption":
                setInnerAudioOption(params, callback);
                break;
            case "getAvailableAudioSources":
                getAvailableAudioSources(callback);
                break;
            // The JS name differs from the handler name; this is the only call that can create a
            // player.
            case "setInnerAudioContextParams":
                setAudioPlayerParams(params, callback);
                break;
            case "setLooping":
                setLooping(params, callback);
                break;
            case "setVolume":
                setVolume(params, callback);
                break;
            case "play":
                play(params, callback);
                break;
            case "pause":
                pause(params, callback);
                break;
            case "stop":
                stop(params, callback);
                break;
            case "seek":
                seek(params, callback);
                break;
            case "destroy":
                destroy(params, callback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, callback);
                break;
        }
    }

    /**
     * Each flag is optional, but a flag that is present must be a Boolean. The first wrong type
     * fails the call and returns, and flags checked earlier stay applied. For example,
     * {mixWithOther:true, backgroundMode:"x"} sets mixWithOther and then fails. Null params
     * succeeds with nothing changed. A new mixWithOther value reaches only players created later
     * and later starts; existing players keep the value they were given at creation.
     */
    private void setInnerAudioOption(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        if (params != null) {
            if (params.hasKey("mixWithOther")) {
                if (params.getType("mixWithOther") != ModuleArgumentType.Boolean) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                } else {
                    mixWithOther = params.getBoolean("mixWithOther");
                }
            }
            // Only type-checked; a non-Boolean fails the call.
            if (params.hasKey("obeyMuteSwitch")) {
                if (params.getType("obeyMuteSwitch") != ModuleArgumentType.Boolean) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                }
            }
            if (params.hasKey("backgroundMode")) {
                if (params.getType("backgroundMode") != ModuleArgumentType.Boolean) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                } else {
                    backgroundMode = params.getBoolean("backgroundMode");
                }
            }
        }
        if (callback != null) {
            callback.success(null);
        }
    }

    /**
     * Answers with a fixed array of five source names under "audioSources". Without a callback it
     * returns before building anything.
     */
    private void getAvailableAudioSources(IModuleResultCallback callback) {
        if (callback == null) {
            return;
        }
        IModuleMethodArgumentArray audioSources = getModuleArgumentFactory().createMethodArgumentArrayInstance();
        audioSources.pushString("auto");
        audioSources.pushString("mic");
        audioSources.pushString("camcorder");
        audioSources.pushString("voice_communication");
        audioSources.pushString("voice_recognition");
        IModuleMethodArgumentMap resultParams = getModuleArgumentFactory().createMethodArgumentMapInstance();
        resultParams.putArray("audioSources", audioSources);
        callback.success(resultParams);
    }

    /**
     * Every argument is validated before any player is touched, so a rejected call leaves existing
     * players unchanged. A non-empty string handle and src are required. startTime must be at
     * least 0 seconds, volume must be in [0, 1], and playbackRate must be in [0.5, 2]. Missing
     * optional values default to 0, false, false, 1 and 1.
     */
    private void setAudioPlayerParams(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        String dataSource;
        if (!params.hasKey("src") || params.getType("src") != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            dataSource = params.getString("src");
            if (TextUtils.isEmpty(dataSource)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                dataSource = MCContext.absoluteFilePathMaybeAddFileScheme(dataSource);
            }
        }
        double startTime = 0d;
        if (params.hasKey("startTime")) {
            if (params.getType("startTime") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                startTime = params.getDouble("startTime");
                if (startTime < 0d) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                }
            }
        }
        boolean loop = false;
        if (params.hasKey("loop")) {
            if (params.getType("loop") != ModuleArgumentType.Boolean) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                loop = params.getBoolean("loop");
            }
        }
        boolean autoplay = false;
        if (params.hasKey("autoplay")) {
            if (params.getType("autoplay") != ModuleArgumentType.Boolean) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                autoplay = params.getBoolean("autoplay");
            }
        }
        // Boxed Double, unboxed for the range checks and floatValue; its 1.0 default restores full
        // volume when volume is omitted.
        Double volume = 1d;
        if (params.hasKey("volume")) {
            if (params.getType("volume") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                volume = params.getDouble("volume");
                if (volume < 0.0d || volume > 1.0d) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                }
            }
        }
        Double playbackRate = 1d;
        if (params.hasKey("playbackRate")) {
            if (params.getType("playbackRate") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                playbackRate = params.getDouble("playbackRate");
                if (playbackRate < 0.5d || playbackRate > 2.0d) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                }
            }
        }
        // Returns the existing player for this handle or a new one; null here means no player
        // existed and there was no current activity.
        MCAudioPlayer audioPlayer = createAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        MCAudioPlayerParam dataSourceParam = new MCAudioPlayerParam(dataSource);
        // The player is reset only when customEquals reports a source different from its current
        // one; the data source is set again either way.
        if (!dataSourceParam.customEquals(audioPlayer.getDataSource())) {
            audioPlayer.reset();
        }
        audioPlayer.setDataSource(dataSourceParam);
        audioPlayer.setLooping(loop);
        // Seconds become whole milliseconds, truncated: 1.5 gives 1500 and 0.0004 gives 0. A start
        // of exactly 0 skips the seek, and the seek is issued before prepare.
        if (startTime > 0d) {
            audioPlayer.seekTo(Double.valueOf(startTime * 1000).intValue());
        }
        audioPlayer.setVolume(volume.floatValue(), volume.floatValue());
        audioPlayer.prepare();
        // Speed is applied after prepare and only for rates other than 1.
        if (playbackRate != 1d) {
            audioPlayer.setPlaySpeed(playbackRate.floatValue());
        }
        // Goes through startPlayer so that, unless mixing is on, other players are reset as well.
        if (autoplay) {
            startPlayer(audioPlayer);
        }
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /**
     * An omitted loop turns looping off, because the default is false.
     */
    private void setLooping(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        boolean loop = false;
        if (params.hasKey("loop")) {
            if (params.getType("loop") != ModuleArgumentType.Boolean) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                loop = params.getBoolean("loop");
            }
        }
        MCAudioPlayer audioPlayer = getAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        audioPlayer.setLooping(loop);
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /**
     * An omitted volume sets the player back to 1; the same value goes to both channels.
     */
    private void setVolume(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        Double volume = 1d;
        if (params.hasKey("volume")) {
            if (params.getType("volume") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                volume = params.getDouble("volume");
                if (volume < 0.0d || volume > 1.0d) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                }
            }
        }
        MCAudioPlayer audioPlayer = getAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        audioPlayer.setVolume(volume.floatValue(), volume.floatValue());
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /**
     * An already-playing player is not restarted, and in that case the other players are not reset
     * either; both paths report success.
     */
    private void play(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        MCAudioPlayer audioPlayer = getAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        if (!audioPlayer.isPlaying()) {
            startPlayer(audioPlayer);
        }
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    private void pause(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        MCAudioPlayer audioPlayer = getAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        audioPlayer.pause();
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /**
     * stop resets the player but keeps it in the map, so a later setInnerAudioContextParams or
     * play on the same handle can reuse it.
     */
    private void stop(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        MCAudioPlayer audioPlayer = getAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        audioPlayer.reset();
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /**
     * Seconds are turned into milliseconds before the negative check, then truncated: 2.25 gives
     * 2250 and 0.0009 gives 0. An omitted position seeks to 0.
     */
    private void seek(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        double position = 0d;
        if (params.hasKey("position")) {
            if (params.getType("position") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            } else {
                position = params.getDouble("position") * 1000;
                if (position < 0d) {
                    ErrorCodeMsg.paramsErrorCallBack(callback);
                    return;
                }
            }
        }
        MCAudioPlayer audioPlayer = getAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        audioPlayer.seekTo(Double.valueOf(position).intValue());
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    private void destroy(IModuleMethodArgumentMap params, IModuleResultCallback callback) {
        String id;
        if (params == null || !params.hasKey(ID_KEY) || params.getType(ID_KEY) != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        } else {
            id = params.getString(ID_KEY);
            if (TextUtils.isEmpty(id)) {
                ErrorCodeMsg.paramsErrorCallBack(callback);
                return;
            }
        }
        // The player leaves the map before it is released, so any later call with this handle gets
        // a context error. An unknown handle fails the same way.
        MCAudioPlayer audioPlayer = deleteAudioPlayer(id);
        if (audioPlayer == null) {
            ErrorCodeMsg.contextErrorCallBack(callback);
            return;
        }
        audioPlayer.release();
        audioPlayer.setPlayEventListener(null);
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /**
     * An empty handle gives null. An existing player is returned whether or not there is an
     * activity. A new one is created only when getCurrentActivity is non-null, and it gets the
     * current mixWithOther value and a listener bound to this handle.
     */
    private MCAudioPlayer createAudioPlayer(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        MCAudioPlayer audioPlayer = getAudioPlayer(id);
        if (audioPlayer == null && getCurrentActivity() != null) {
            audioPlayer = new MCAudioPlayer(getContext());
            audioPlayer.setMixWithOther(mixWithOther);
            audioPlayer.setPlayEventListener(new DefaultAudioPlayerEventListener(id));
            audioPlayerMap.put(id, audioPlayer);
        }
        return audioPlayer;
    }

    private MCAudioPlayer deleteAudioPlayer(String id) {
        return audioPlayerMap.remove(id);
    }

    private MCAudioPlayer getAudioPlayer(String id) {
        return audioPlayerMap.get(id);
    }

    /**
     * Releases each stored player and then empties the map. Unlike destroy, it does not clear
     * their event listeners.
     */
    private void releaseAudioPlayers() {
        if (audioPlayerMap.isEmpty()) {
            return;
        }
        Set<String> keySet = audioPlayerMap.keySet();
        for (String key : keySet) {
            MCAudioPlayer audioPlayer = audioPlayerMap.get(key);
            if (audioPlayer != null) {
                audioPlayer.release();
            }
        }
        audioPlayerMap.clear();
    }

    /**
     * Prepares and starts the given player. When mixing is off, it then resets every other player
     * whose getCurrentPlayState is not 0. The reset loop also runs when audioPlayer is null, and
     * then no player is exempt.
     */
    private void startPlayer(MCAudioPlayer audioPlayer) {
        if (audioPlayer != null) {
            audioPlayer.prepare();
            audioPlayer.start();
        }
        if (!mixWithOther) {
            Set<String> keySet = audioPlayerMap.keySet();
            for (String key : keySet) {
                MCAudioPlayer audioPlayer1 = audioPlayerMap.get(key);
                if (audioPlayer1 != null && audioPlayer1 != audioPlayer
                        && audioPlayer1.getCurrentPlayState() != 0) {
                    audioPlayer1.reset();
                }
            }
        }
    }

    @Override
    public int getScheduleMode() {
        return 1;
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCAudioPlayerModule";
    }

    /**
     * Bound to one handle at creation; turns each player callback into a JS event under ACTION.
     * Both buffering callbacks send WaitingEvent, so JS cannot tell them apart.
     */
    private class DefaultAudioPlayerEventListener implements IMCAudioPlayerEventListener {
        private final String audioId;

        DefaultAudioPlayerEventListener(@NonNull String audioId) {
            this.audioId = audioId;
        }

        /**
         * A fresh map for each event, since emitEventMessageToJS writes the handle and event name
         * into it.
         */
        private IModuleMethodArgumentMap newArgMap() {
            return getModuleArgumentFactory().createMethodArgumentMapInstance();
        }

        /**
         * 把事件通过 MCContext 向 JS 层发出，消息的名称使用常量 ACTION ，内容包含了对应一个播放器的 ID 以及事件名称。
         */
        private void emitEventMessageToJS(final IModuleMethodArgumentMap dataMap, String eventName) {
            dataMap.putString(ID_KEY, audioId);
            dataMap.putString(EVENT, eventName);
            getMCContext().emitEventMessageToJS(ACTION, dataMap);
        }

        @Override
        public void onPlayError(int errCode, String errMsg) {
            IModuleMethodArgumentMap dataMap = newArgMap();
            dataMap.putInt("errCode", errCode);
            dataMap.putString("errMsg", errMsg);
            emitEventMessageToJS(dataMap, "ErrorEvent");
        }

        @Override
        public void onPlayIdle() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "StopEvent");
        }

        @Override
        public void onPlayPreparing() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "PreparingEvent");
        }

        @Override
        public void onPlayPrepared() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "CanPlayEvent");
        }

        @Override
        public void onPlayPlaying() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "PlayEvent");
        }

        @Override
        public void onPlayPaused() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "PauseEvent");
        }

        @Override
        public void onPlayBufferingWhenPlaying() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "WaitingEvent");
        }

        @Override
        public void onPlayBufferingWhenPaused() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "WaitingEvent");
        }

        @Override
        public void onPlayCompleted() {
            IModuleMethodArgumentMap dataMap = newArgMap();
            emitEventMessageToJS(dataMap, "EndedEvent");
        }

        /**
         * Milliseconds become fractional seconds: 12345 gives 12.345.
         */
        @Override
        public void onPlayProgressChange(int currentPosition, int totalDuration) {
            IModuleMethodArgumentMap dataMap = newArgMap();
            dataMap.putDouble("currentPosition", currentPosition / 1000.0);
            dataMap.putDouble("totalDuration", totalDuration / 1000.0);
            emitEventMessageToJS(dataMap, "TimeUpdateEvent");
        }
    }
}
