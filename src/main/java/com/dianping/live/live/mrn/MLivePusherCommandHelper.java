/*
 * Turns view commands coming from JavaScript into calls on a handler object. getCommandsMap
 * supplies the table from command name to id. receiveCommand later takes one of those ids together
 * with its argument array. When a command needs an argument, it reads the first element, wraps it
 * in a small data holder and calls the matching handler method. Every id from 0 to 16 has a case
 * and any other id throws. Commands that need an argument are silently skipped when the array or
 * its first element is null.
 */
package com.dianping.live.live.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.meituan.android.paladin.b;

import java.util.Map;

/**
 * Holds only static members; the private constructor stops anyone from creating an instance.
 */
public class MLivePusherCommandHelper {
    /**
     * Each id is both a value in getCommandsMap and a case label in receiveCommand, so the two
     * must stay in step; the ids run from 0 to 16 with no gaps or duplicates.
     */
    public static final int COMMAND_LIVE_PLAYER_START = 0;
    public static final int COMMAND_LIVE_PLAYER_STOP = 1;
    public static final int COMMAND_LIVE_PLAYER_PAUSE = 2;
    public static final int COMMAND_LIVE_PLAYER_RESUME = 3;
    public static final int COMMAND_LIVE_PLAYER_SWITCH_CAMERA = 4;
    public static final int COMMAND_LIVE_PLAYER_SNAPSHOT = 5;
    public static final int COMMAND_LIVE_PLAYER_TOGGLETORCH = 6;
    public static final int COMMAND_LIVE_PLAYER_PLAYBGM = 7;
    public static final int COMMAND_LIVE_PLAYER_STOPBGM = 8;
    public static final int COMMAND_LIVE_PLAYER_PAUSEBGM = 9;
    public static final int COMMAND_LIVE_PLAYER_RESUMEBGM = 10;
    public static final int COMMAND_LIVE_PLAYER_SETMICVOLUME = 11;
    public static final int COMMAND_LIVE_PLAYER_SETBGMVOLUME = 12;
    public static final int COMMAND_LIVE_PLAYER_STARTPREVIEW = 13;
    public static final int COMMAND_LIVE_PLAYER_STOPPREVIEW = 14;
    public static final int COMMAND_LIVE_PLAYER_SENDMESSAGE = 15;
    public static final int COMMAND_LIVE_PLAYER_SETMUTE = 16;

    static {
        b.a("66d8dc5ac0e868c738dc297f0eaf6403");
    }

    private MLivePusherCommandHelper() {
    }

    /**
     * Builds a new mutable map on every call. Some names differ from their constants, for example
     * "mute" maps to COMMAND_LIVE_PLAYER_SETMUTE (16) and "setMICVolume" maps to 11.
     */
    public static Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsmap = com.facebook.react.common.MapBuilder.newHashMap();
        commandsmap.put("start", COMMAND_LIVE_PLAYER_START);
        commandsmap.put("stop", COMMAND_LIVE_PLAYER_STOP);
        commandsmap.put("pause", COMMAND_LIVE_PLAYER_PAUSE);
        commandsmap.put("resume", COMMAND_LIVE_PLAYER_RESUME);
        commandsmap.put("switchCamera", COMMAND_LIVE_PLAYER_SWITCH_CAMERA);
        commandsmap.put("snapshot", COMMAND_LIVE_PLAYER_SNAPSHOT);
        commandsmap.put("toggleTorch", COMMAND_LIVE_PLAYER_TOGGLETORCH);
        commandsmap.put("playBGM", COMMAND_LIVE_PLAYER_PLAYBGM);
        commandsmap.put("stopBGM", COMMAND_LIVE_PLAYER_STOPBGM);
        commandsmap.put("pauseBGM", COMMAND_LIVE_PLAYER_PAUSEBGM);
        commandsmap.put("resumeBGM", COMMAND_LIVE_PLAYER_RESUMEBGM);
        commandsmap.put("setMICVolume", COMMAND_LIVE_PLAYER_SETMICVOLUME);
        commandsmap.put("setBGMVolume", COMMAND_LIVE_PLAYER_SETBGMVOLUME);
        commandsmap.put("startPreview", COMMAND_LIVE_PLAYER_STARTPREVIEW);
        commandsmap.put("stopPreview", COMMAND_LIVE_PLAYER_STOPPREVIEW);
        commandsmap.put("sendMessage", COMMAND_LIVE_PLAYER_SENDMESSAGE);
        commandsmap.put("mute", COMMAND_LIVE_PLAYER_SETMUTE);
        return commandsmap;
    }

    /**
     * A null handler or view returns at once without error. For commands that take no argument,
     * args is never read, so null is accepted there.
     */
    public static <T> void receiveCommand(VideoCommandHandler<T> handler, T view, int commandId, @Nullable ReadableArray args) {
        if (handler == null || view == null) {
            return;
        }
        switch (commandId) {
            case COMMAND_LIVE_PLAYER_START:
                handler.start(view);
                break;
            case COMMAND_LIVE_PLAYER_STOP:
                handler.stop(view);
                break;
            case COMMAND_LIVE_PLAYER_PAUSE:
                handler.pause(view);
                break;
            case COMMAND_LIVE_PLAYER_RESUME:
                handler.resume(view);
                break;
            case COMMAND_LIVE_PLAYER_SWITCH_CAMERA:
                handler.switchCamera(view);
                break;
            case COMMAND_LIVE_PLAYER_SNAPSHOT:
                handler.snapshot(view);
                break;
            case COMMAND_LIVE_PLAYER_TOGGLETORCH:
                // Only the first element is read and any extra elements are ignored; a null array
                // or a null first element makes this command a no-op.
                if (args != null && !args.isNull(0)) {
                    boolean value = args.getBoolean(0);
                    handler.toggleTorch(view, new TorchData(value));
                }
                break;
            case COMMAND_LIVE_PLAYER_PLAYBGM:
                if (args != null && !args.isNull(0)) {
                    String url = args.getString(0);
                    handler.playBGM(view, new BgmData(url));
                }
                break;
            case COMMAND_LIVE_PLAYER_STOPBGM:
                handler.stopBGM(view);
                break;
            case COMMAND_LIVE_PLAYER_PAUSEBGM:
                handler.pauseBGM(view);
                break;
            case COMMAND_LIVE_PLAYER_RESUMEBGM:
                handler.resumeBGM(view);
                break;
            case COMMAND_LIVE_PLAYER_SETMICVOLUME:
                if (args != null && !args.isNull(0)) {
                    // ReadableArray gives numbers back as double, so the cast narrows them to
                    // float. For example, JS 0.8 becomes 0.8f inside VolumeData before
                    // handler.setMICVolume is called.
                    float volume = (float) args.getDouble(0);
                    handler.setMICVolume(view, new VolumeData(volume));
                }
                break;
            case COMMAND_LIVE_PLAYER_SETBGMVOLUME:
                if (args != null && !args.isNull(0)) {
                    float volume = (float) args.getDouble(0);
                    handler.setBGMVolume(view, new VolumeData(volume));
                }
                break;
            case COMMAND_LIVE_PLAYER_STARTPREVIEW:
                handler.startPreview(view);
                break;
            case COMMAND_LIVE_PLAYER_STOPPREVIEW:
                handler.stopPreview(view);
                break;
            case COMMAND_LIVE_PLAYER_SENDMESSAGE:
                if (args != null && !args.isNull(0)) {
                    String message = args.getString(0);
                    handler.sendMessage(view, new MsgData(message));
                }
                break;
            case COMMAND_LIVE_PLAYER_SETMUTE:
                if (args != null && !args.isNull(0)) {
                    boolean value = args.getBoolean(0);
                    handler.mute(view, new MuteData(value));
                }
                break;
            default:
                // Reached for any id outside 0–16, such as 17. The message names the handler's
                // class, and the handler cannot be null here because of the early return.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        handler.getClass().getSimpleName()));
        }
    }

    /**
     * Declares one method per command id. Commands that take an argument receive a typed holder,
     * so implementations never have to parse ReadableArray themselves.
     */
    public interface VideoCommandHandler<T> {
        void start(T view);

        void stop(T view);

        void pause(T view);

        void resume(T view);

        void switchCamera(T view);

        void snapshot(T view);

        void toggleTorch(T view, TorchData args);

        void playBGM(T view, BgmData args);

        void stopBGM(T view);

        void pauseBGM(T view);

        void resumeBGM(T view);

        void setMICVolume(T view, VolumeData args);

        void setBGMVolume(T view, VolumeData args);

        void startPreview(T view);

        void stopPreview(T view);

        void sendMessage(T view, MsgData args);

        void mute(T view, MuteData args);
    }

    /**
     * The constructor is package-private, so holders like this one are created inside this
     * package, as receiveCommand does; the field is public and mutable so the handler can read it
     * directly.
     */
    public static class TorchData {
        public boolean torch;

        TorchData(boolean mTorch) {
            this.torch = mTorch;
        }
    }

    public static class VolumeData {
        public float volume;

        VolumeData(float volume) {
            this.volume = volume;
        }
    }

    public static class BgmData {
        public String url;

        BgmData(String mUrl) {
            this.url = mUrl;
        }
    }

    public static class MuteData {
        public boolean mute;

        MuteData(boolean mMute) {
            this.mute = mMute;
        }
    }

    public static class MsgData {
        public String msg;

        MsgData(String mMsg) {
            this.msg = mMsg;
        }
    }
}
