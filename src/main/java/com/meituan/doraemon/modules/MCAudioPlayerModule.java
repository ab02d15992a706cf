/*
 * Exposes audio playback to the JS side: invoke maps a method key to an operation on one
 * MCAudioPlayer, chosen by the string under "handle". Players live in a concurrent map keyed by
 * that handle. setInnerAudioContextParams and the setters create a player on first use, while
 * play, pause, stop, seek and destroy act only on a player that already exists. Each player
 * reports its state through a listener that sends an MCAudioPlayerAction event tagged with its
 * handle. The lifecycle listener registered in onCreate releases every player and restores mixing
 * when the host is destroyed.
 */
package com.meituan.doraemon.modules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.media.audioplayer.IMCAudioPlayerEventListener;
import com.meituan.doraemon.media.audioplayer.MCAudioPlayer;
import com.meituan.doraemon.media.audioplayer.MCAudioPlayerParam;
import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;

import java.util.concurrent.ConcurrentHashMap;

public class MCAudioPlayerModule extends MCBaseModule {
    /**
     * Action name under which every player event is sent to JS.
     */
    protected static final String ACTION = "MCAudioPlayerAction";
    /**
     * Event Key
     */
    protected static final String ID_KEY = "handle";
    /**
     * Key of the event name, such as "PlayEvent", in each emitted payload.
     */
    protected static final String EVENT = "event";
    /**
     * Read only in createAudioPlayer, so a new value affects players created afterwards, not
     * existing ones. It is volatile so a write is seen by other threads.
     */
    private volatile boolean mixWithOther = true;
    /**
     * Maps each handle string to its player. Entries are added in createAudioPlayer and removed by
     * destroy or releaseAudioPlayers.
     */
    private ConcurrentHashMap<String, MCAudioPlayer> audioPlayerMap;
    private IContainerLifecycleEventListener containerLifecycleListener = new IContainerLifecycleEventListener() {
        @Override
        public void onHostCreate() {
        }

        @Override
        public void onHostPause() {

        }

        @Override
        public void onHostResume() {

        }

        // Restores the default before dropping all players, so players created after this start
        // with mixing enabled.
        @Override
        public void onHostDestroy() {
            mixWithOther = true;
            releaseAudioPlayers();
        }
    };

    static {
        b.a("ecdf4f949928c2510a24ec4657bd2907");
    }

    public MCAudioPlayerModule(MCContext mcContext) {
        super(mcContext);
        audioPlayerMap = new ConcurrentHashMap<>();
    }

    /**
     * Unknown keys fall through the switch and are ignored without calling the callback. Only
     * setInnerAudioOption and getAvailableAudioSources ever answer it.
     */
    @Override
    public void invoke(@NonNull String methodKey, IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        switch (methodKey) {
            case "setInnerAudioOption":
                setInnerAudioOption(args, callback);
                break;
            case "getAvailableAudioSources":
                getAvailableAudioSources(callback);
                break;
            case "setInnerAudioContextParams":
                setAudioPlayerParams(args);
                break;
            case "setLooping":
                setLooping(args);
                break;
            case "setVolume":
                setVolume(args);
                break;
            case "play":
                play(args);
                break;
            case "pause":
                pause(args);
                break;
            case "stop":
                stop(args);
                break;
            case "seek":
                seek(args);
                break;
            case "destroy":
                destroy(args);
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here pairs with the removal in onDestroy, so the module hears host events
        // only while it is alive.
        getMCContext().addLifecycleEventListener(containerLifecycleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMCContext().removeLifecycleEventListener(containerLifecycleListener);
    }

    private void setInnerAudioOption(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // Without the flag the call returns early and the callback is never invoked.
        if (args == null || !args.hasKey("mixWithOther")) {
            // nothing to do
            return;
        }

        mixWithOther = args.getBoolean("mixWithOther");
        if (callback != null) {
            callback.success(null);
        }
    }

    /**
     * Returns a fixed list of five names under "audioSources". Nothing is queried from the device.
     */
    private void getAvailableAudioSources(IModuleResultCallback callback) {
        if (callback == null) return;

        IModuleMethodArgumentArray arr = getModuleArgumentFactory().createMethodArgumentArrayInstance();
        arr.pushString("auto")
                .pushString("mic")
                .pushString("camcorder")
                .pushString("voice_communication")
                .pushString("voice_recognition");

        IModuleMethodArgumentMap resultArgs = getModuleArgumentFactory().createMethodArgumentMapInstance();
        resultArgs.putArray("audioSources", arr);

        callback.success(resultArgs);
    }

    /**
     * Creates the player on first use, then applies source, looping, start position and volume,
     * and prepares it. It needs the handle, a non-empty src and, for a new player, a current
     * activity; otherwise it returns silently without any event.
     */
    private void setAudioPlayerParams(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY) || !args.hasKey("src")) {
            return;
        }

        MCAudioPlayer audioPlayer = createAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }

        String src = args.getString("src");
        if (TextUtils.isEmpty(src)) {
            return;
        }

        double startTime = 0;
        if (args.hasKey("startTime")) {
            startTime = args.getDouble("startTime");
        }

        boolean loop = false;
        if (args.hasKey("loop")) {
            loop = args.getBoolean("loop");
        }

        boolean autoplay = false;
        if (args.hasKey("autoplay")) {
            autoplay = args.getBoolean("autoplay");
        }

        Double volume = 1.0;
        if (args.hasKey("volume")) {
            // Clamped to 0..1 below: -0.5 becomes 0, 1.7 becomes 1, and 0.4 stays as it is.
            volume = args.getDouble("volume");
            volume = volume < 0 ? 0 : volume > 1 ? 1 : volume; // fit to range
        }

        MCAudioPlayerParam audioParam = new MCAudioPlayerParam(src);

        // customEquals compares against the player's current source. When they match, reset is
        // skipped, so the player keeps its state and only the settings below are reapplied.
        if (!audioParam.customEquals(audioPlayer.getDataSource())) {
            // reset if previous is not equal to the new
            audioPlayer.reset();
        }
        audioPlayer.setDataSource(audioParam);
        audioPlayer.setLooping(loop);

        // startTime is in seconds, so 1.5 gives seekTo(1500). Zero or negative leaves the position
        // alone. The seek is issued before prepare.
        if (startTime > 0) {
            Double seekToMs = Double.valueOf(startTime * 1000.0);
            audioPlayer.seekTo(seekToMs.intValue());
        }

        // The same value is used for the left and right channels.
        audioPlayer.setVolume(volume.floatValue(), volume.floatValue());
        audioPlayer.prepare();
        // Without autoplay the player is only prepared and waits for a play call.
        if (autoplay) {
            audioPlayer.start();
        }
    }

    /**
     * Unlike setAudioPlayerParams, this sets the source without a reset and prepares only when
     * autoplay is true.
     */
    private void setSrc(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY) || !args.hasKey("src")) {
            return;
        }

        MCAudioPlayer audioPlayer = createAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }
        String src = args.getString("src");
        if (TextUtils.isEmpty(src)) {
            return;
        }

        boolean autoplay = false;
        if (args.hasKey("autoplay")) autoplay = args.getBoolean("autoplay");

        MCAudioPlayerParam audioParam = new MCAudioPlayerParam(src);
        audioPlayer.setDataSource(audioParam);

        if (autoplay) {
            audioPlayer.prepare();
            audioPlayer.start();
        }
    }

    /**
     * Seeks a player, creating it if needed, to startTime seconds converted to milliseconds. A
     * missing or non-positive value does nothing.
     */
    private void setStartTime(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        MCAudioPlayer audioPlayer = createAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }

        double startTime = 0;
        if (args.hasKey("startTime")) {
            startTime = args.getDouble("startTime");
        }

        if (startTime > 0) {
            Double seekToMs = Double.valueOf(startTime * 1000.0);
            audioPlayer.seekTo(seekToMs.intValue());
        }
    }

    /**
     * A missing "loop" key turns looping off rather than leaving it unchanged.
     */
    private void setLooping(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        MCAudioPlayer audioPlayer = createAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }

        boolean looping = false;
        if (args.hasKey("loop")) {
            looping = args.getBoolean("loop");
        }
        audioPlayer.setLooping(looping);
    }

    /**
     * A missing "volume" key sets full volume 1.0. A given value is clamped to 0..1, so 2 becomes
     * 1.
     */
    private void setVolume(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        MCAudioPlayer audioPlayer = createAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }
        Double volume = 1.0;
        if (args.hasKey("volume")) {
            volume = args.getDouble("volume");
            volume = volume < 0 ? 0 : (volume > 1) ? 1 : volume; // fit to range
        }

        audioPlayer.setVolume(volume.floatValue(), volume.floatValue());
    }

    private void play(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        // Uses getAudioPlayer, not createAudioPlayer, so play before any params call does nothing.
        MCAudioPlayer audioPlayer = getAudioPlayer(args.getString(ID_KEY));
        // An already playing player is left alone, so prepare and start run only on one that is
        // not playing.
        if (audioPlayer == null || audioPlayer.isPlaying()) {
            // nothing to do
            return;
        }

        audioPlayer.prepare();
        audioPlayer.start();
    }

    private void pause(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        MCAudioPlayer audioPlayer = getAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.pause();
    }

    /**
     * Implemented as a reset on the player. The entry stays in the map, so the handle can be used
     * again.
     */
    private void stop(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        MCAudioPlayer audioPlayer = getAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.reset();
    }

    private void seek(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        MCAudioPlayer audioPlayer = getAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }

        double pos = 0;
        if (args.hasKey("position")) {
            pos = args.getDouble("position");
        }
        // position is in seconds, so 2.25 becomes 2250 ms. Zero or negative positions are ignored.
        pos = pos * 1000.0;
        if (pos > 0) {
            // intValue truncates, so 1.0005 s seeks to 1000 ms.
            audioPlayer.seekTo(Double.valueOf(pos).intValue());
        }
    }

    private void destroy(IModuleMethodArgumentMap args) {
        if (args == null || !args.hasKey(ID_KEY)) {
            return;
        }

        // Removed from the map first, so later calls with this handle no longer find it. A later
        // params call with the same handle creates a fresh player.
        MCAudioPlayer audioPlayer = deleteAudioPlayer(args.getString(ID_KEY));
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.release();
        // Clearing the listener stops any further events for this handle.
        audioPlayer.setPlayEventListener(null);
    }

    /**
     * Returns the existing player for the id, or builds one bound to the current activity with the
     * current mixWithOther and a listener tagged with the id, and stores it. Returns null for an
     * empty id, or when no player exists and there is no current activity.
     */
    private MCAudioPlayer createAudioPlayer(String id) {
        MCAudioPlayer audioPlayer = null;
        if (!TextUtils.isEmpty(id)) {
            audioPlayer = getAudioPlayer(id);
            if (audioPlayer == null && getCurrentActivity() != null) {
                audioPlayer = new MCAudioPlayer(getCurrentActivity());
                audioPlayer.setMixWithOther(mixWithOther);
                audioPlayer.setPlayEventListener(new DefaultAudioPlayerEventListener(id));
                audioPlayerMap.put(id, audioPlayer);
            }
        }
        return audioPlayer;
    }

    private MCAudioPlayer deleteAudioPlayer(String id) {
        MCAudioPlayer audioPlayer = audioPlayerMap.remove(id);
        return audioPlayer;
    }

    private MCAudioPlayer getAudioPlayer(String id) {
        return audioPlayerMap.get(id);
    }

    /**
     * Removing entries inside the keySet loop is allowed, because ConcurrentHashMap iterators do
     * not throw ConcurrentModificationException. clear afterwards drops anything added meanwhile.
     * Unlike destroy, listeners are not detached here.
     */
    private void releaseAudioPlayers() {
        if (audioPlayerMap.isEmpty()) return;
        for (String id : audioPlayerMap.keySet()) {
            MCAudioPlayer audioPlayer = audioPlayerMap.remove(id);
            if (audioPlayer != null) {
                audioPlayer.release();
            }
        }
        audioPlayerMap.clear();
    }

    @Override
    @NonNull
    public String getModuleName() {
        return "MCAudioPlayerModule";
    }

    @Override
    public int getScheduleMode() {
        return 1;
    }

    /**
     * One listener per player, built with that player's handle so JS can tell which player an
     * event came from.
     */
    private class DefaultAudioPlayerEventListener implements IMCAudioPlayerEventListener {
        private final String audioId;

        DefaultAudioPlayerEventListener(@NonNull String id) {
            audioId = id;
        }

        @Override
        public void onPlayError(int errCode, String errMsg) {
            IModuleMethodArgumentMap params = newArgMap();
            params.putInt("errCode", errCode);
            params.putString("errMsg", errMsg);
            emitEventMessageToJS(params, "ErrorEvent");
        }

        @Override
        public void onPlayIdle() {
            emitEventMessageToJS(newArgMap(), "StopEvent");
        }

        @Override
        public void onPlayPreparing() {
            emitEventMessageToJS(newArgMap(), "PreparingEvent");
        }

        @Override
        public void onPlayPrepared() {
            emitEventMessageToJS(newArgMap(), "CanPlayEvent");
        }

        @Override
        public void onPlayPlaying() {
            emitEventMessageToJS(newArgMap(), "PlayEvent");
        }

        @Override
        public void onPlayPaused() {
            emitEventMessageToJS(newArgMap(), "PauseEvent");
        }

        @Override
        public void onPlayBufferingWhenPlaying() {
            emitEventMessageToJS(newArgMap(), "WaitingEvent");
        }

        /**
         * Buffering while paused sends the same WaitingEvent as buffering while playing.
         */
        @Override
        public void onPlayBufferingWhenPaused() {
            emitEventMessageToJS(newArgMap(), "WaitingEvent");
        }

        @Override
        public void onPlayCompleted() {
            emitEventMessageToJS(newArgMap(), "EndedEvent");
        }

        /**
         * Positions arrive in milliseconds and go to JS in seconds: 2500 and 180000 become 2.5 and
         * 180.0.
         */
        @Override
        public void onPlayProgressChange(int currentPosition, int totalDuration) {
            IModuleMethodArgumentMap params = newArgMap();
            params.putDouble("currentPosition", currentPosition / 1000.0);
            params.putDouble("totalDuration", totalDuration / 1000.0);
            emitEventMessageToJS(params, "TimeUpdateEvent");
        }

        private IModuleMethodArgumentMap newArgMap() {
            return getModuleArgumentFactory().createMethodArgumentMapInstance();
        }

        /**
         * Adds the handle and event name to every payload, overwriting any keys of the same name,
         * then sends it under MCAudioPlayerAction.
         */
        private void emitEventMessageToJS(IModuleMethodArgumentMap params, String event) {
            params.putString(ID_KEY, audioId);
            params.putString(EVENT, event);
            getMCContext().emitEventMessageToJS(ACTION, params);
        }
    }
}
