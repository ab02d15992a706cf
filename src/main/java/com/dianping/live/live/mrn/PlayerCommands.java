/*
 * Names the player commands that JS can send and routes an incoming integer id to the matching
 * method of a CommandHandler for the target view. The ids built by getCommandMap are the same
 * numbers dispatchCommand switches on, so adding or renumbering a command means changing both.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public class PlayerCommands {
    static {
        com.meituan.android.paladin.b.a("6874db91e243c93ce4021fb0ca7a0d61");
    }

    /**
     * 构造函数私有，禁止实例化
     */
    private PlayerCommands() {
    }

    public static Map<String, Integer> getCommandMap() {
        // Builds a new mutable map on every call, so a caller may change its copy without
        // affecting others.
        Map<String, Integer> commandMap = com.facebook.react.common.MapBuilder.newHashMap();
        commandMap.put("play", 0);
        commandMap.put("stop", 1);
        commandMap.put("pause", 2);
        commandMap.put("resume", 3);
        commandMap.put("mute", 4);
        commandMap.put("requestFullScreen", 5);
        commandMap.put("exitFullScreen", 6);
        return commandMap;
    }


    /**
     * Implemented by a view manager whose view type is T; every method receives the target view,
     * and mute also receives the parsed flag.
     */
    public interface CommandHandler<T> {
        void play(T t);

        void stop(T t);

        void pause(T t);

        void resume(T t);

        void mute(T t, MuteArgs args);

        void requestFullScreen(T t);

        void exitFullScreen(T t);
    }

    /**
     * Carries the boolean read from the first command argument; the constructor is
     * package-private, so instances come from this package, as in dispatchCommand.
     */
    public static class MuteArgs {
        public boolean muted;

        MuteArgs(boolean mute) {
            muted = mute;
        }
    }


    // Command ids match the values in getCommandMap()
    public static <T> void dispatchCommand(
            CommandHandler<T> viewManager,
            T view,
            int commandId,
            @Nullable ReadableArray args) {
        // A missing handler or view makes any command a silent no-op, even an unknown id that
        // would otherwise throw.
        if (viewManager == null || view == null) return;

        switch (commandId) {
            case 0:
                viewManager.play(view);
                return;

            case 1:
                viewManager.stop(view);
                return;

            case 2:
                viewManager.pause(view);
                return;

            case 3:
                viewManager.resume(view);
                return;

            case 4:
                // mute is called only when args has a non-null first element; with args null or
                // its first element null the command is dropped without error. For example args
                // [true] calls mute with muted set to true.
                if (args != null && !args.isNull(0)) {
                    boolean muted = args.getBoolean(0);
                    viewManager.mute(view, new MuteArgs(muted));
                }
                return;

            case 5:
                viewManager.requestFullScreen(view);
                return;

            case 6:
                viewManager.exitFullScreen(view);
                return;

            default:
                // Any id outside 0 to 6, such as 7, throws IllegalArgumentException naming the
                // handler's class.
                throw new IllegalArgumentException(
                        String.format(
                                "Unsupported command %d received by %s.",
                                commandId,
                                viewManager.getClass().getSimpleName()));
        }
    }
}
