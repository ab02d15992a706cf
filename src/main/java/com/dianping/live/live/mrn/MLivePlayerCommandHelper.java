/*
 * Routes React Native view commands for a live player to a handler interface. getCommandsMap gives
 * the JS command names with their integer ids. receiveCommand switches on an id and calls the
 * matching VideoCommandHandler method on the given view instance. Only mute reads an argument, a
 * boolean.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.meituan.android.paladin.b;

import java.util.Map;

public class MLivePlayerCommandHelper {

    public static final int COMMAND_LIVE_PLAYER_PLAY = 0;
    public static final int COMMAND_LIVE_PLAYER_STOP = 1;
    public static final int COMMAND_LIVE_PLAYER_PAUSE = 2;
    public static final int COMMAND_LIVE_PLAYER_RESUME = 3;
    public static final int COMMAND_LIVE_PLAYER_MUTE = 4;
    public static final int COMMAND_LIVE_PLAYER_FULLSCREEN = 5;
    public static final int COMMAND_LIVE_PLAYER_EXIT_FULLSCREEN = 6;

    static {
        b.a("6874db91e243c93ce4021fb0ca7a0d61");
    }

    private MLivePlayerCommandHelper() {
    }

    /**
     * Builds a new map on each call. The keys are the names JS uses and the values are the ids
     * receiveCommand switches on, so both must change together.
     */
    public static Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = com.facebook.react.common.MapBuilder.newHashMap();

        commandsMap.put("play", COMMAND_LIVE_PLAYER_PLAY);
        commandsMap.put("stop", COMMAND_LIVE_PLAYER_STOP);
        commandsMap.put("pause", COMMAND_LIVE_PLAYER_PAUSE);
        commandsMap.put("resume", COMMAND_LIVE_PLAYER_RESUME);
        commandsMap.put("mute", COMMAND_LIVE_PLAYER_MUTE);
        commandsMap.put("requestFullScreen", COMMAND_LIVE_PLAYER_FULLSCREEN);
        commandsMap.put("exitFullScreen", COMMAND_LIVE_PLAYER_EXIT_FULLSCREEN);
        return commandsMap;
    }

    /**
     * A null handler or instance makes the command a silent no-op; args are read only by mute.
     */
    public static <T> void receiveCommand(VideoCommandHandler<T> videoPlayer, T instance, int commandId, @Nullable ReadableArray args) {
        if (videoPlayer == null || instance == null) {
            return;
        }
        switch (commandId) {
            case COMMAND_LIVE_PLAYER_PLAY:
                videoPlayer.play(instance);
                break;
            case COMMAND_LIVE_PLAYER_STOP:
                videoPlayer.stop(instance);
                break;
            case COMMAND_LIVE_PLAYER_PAUSE:
                videoPlayer.pause(instance);
                break;
            case COMMAND_LIVE_PLAYER_RESUME:
                videoPlayer.resume(instance);
                break;
            case COMMAND_LIVE_PLAYER_MUTE:
                // Mute needs a non-null first argument. Without one the command is dropped, so
                // mute sent with no arguments does nothing.
                if (args != null && !args.isNull(0)) {
                    boolean mute = args.getBoolean(0);
                    videoPlayer.mute(instance, new MuteData(mute));
                }
                break;
            case COMMAND_LIVE_PLAYER_FULLSCREEN:
                videoPlayer.requestFullScreen(instance);
                break;
            case COMMAND_LIVE_PLAYER_EXIT_FULLSCREEN:
                videoPlayer.exitFullScreen(instance);
                break;
            default:
                // An unknown id throws; for example, id 7 gives "Unsupported command 7 received
                // by" followed by the handler's class name.
                throw new IllegalArgumentException(String.format("Unsupported command %d received by %s.",
                        commandId,
                        videoPlayer.getClass().getSimpleName()));
        }
    }

    /**
     * Carries the mute flag to the handler; its constructor is package-private, so outside code
     * can read it but not create it.
     */
    public static class MuteData {
        public boolean mute;

        MuteData(boolean mute) {
            this.mute = mute;
        }
    }

    /**
     * T is the view instance passed to receiveCommand, which never calls these methods with a null
     * instance.
     */
    public interface VideoCommandHandler<T> {
        void play(T instance);

        void stop(T instance);

        void pause(T instance);

        void resume(T instance);

        void mute(T instance, MuteData muteData);

        void requestFullScreen(T instance);

        void exitFullScreen(T instance);
    }
}
