/*
 * Routes view-manager commands from JavaScript to a video player: getCommandsMap gives the JS
 * command names their integer ids, and receiveCommand later takes one of those ids and calls the
 * matching VideoCommandHandler method with the caller's args. The seek and volume commands read
 * one numeric value from the command's array and wrap it in a small immutable data object before
 * handing it over.
 */
package com.meituan.android.mrn.component.video;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

/**
 * 实现自定义组建直接调用函数功能的辅助类
 */

public final class MRNVideoCommandHelper {
    static {
        PaladinResources.register("ebc7a1d039e1451e2bedeb1216d80f5a");
    }

    private MRNVideoCommandHelper() {
    }
    public static final int COMMAND_VIDEO_PREPARE = 0;
    public static final int COMMAND_VIDEO_START = 1;
    public static final int COMMAND_VIDEO_PAUSE = 2;
    public static final int COMMAND_VIDEO_RELEASE = 3;
    public static final int COMMAND_VIDEO_RESET = 4;
    public static final int COMMAND_VIDEO_SEEK_TO = 5;
    public static final int COMMAND_VIDEO_SET_VOLUME = 6;

    /**
     * Builds a new map on each call, and its ids are the constants above, so the name "seekTo"
     * sent from JS arrives in receiveCommand as 5.
     */
    public static Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = MapBuilder.newHashMap();
        commandsMap.put("videoPrepare", COMMAND_VIDEO_PREPARE);
        commandsMap.put("videoStart", COMMAND_VIDEO_START);
        commandsMap.put("videoPause", COMMAND_VIDEO_PAUSE);
        commandsMap.put("videoRelease", COMMAND_VIDEO_RELEASE);
        commandsMap.put("videoReset", COMMAND_VIDEO_RESET);
        commandsMap.put("seekTo", COMMAND_VIDEO_SEEK_TO);
        commandsMap.put("setVolume", COMMAND_VIDEO_SET_VOLUME);
        return commandsMap;
    }

    public static <T> void receiveCommand(VideoCommandHandler<T> handler, T args, int commandId, @Nullable ReadableArray readableArray) {
        // A null handler or null args drops the command silently, before the id is checked, so
        // even an unknown id throws nothing in that case.
        if (null == handler || null == args) {
            return;
        }

        switch (commandId) {
            case COMMAND_VIDEO_PREPARE:
                handler.prepare(args);
                break;
            case COMMAND_VIDEO_START:
                handler.start(args);
                break;
            case COMMAND_VIDEO_PAUSE:
                handler.pause(args);
                break;
            case COMMAND_VIDEO_RELEASE:
                handler.release(args);
                break;
            case COMMAND_VIDEO_RESET:
                handler.reset(args);
                break;
            case COMMAND_VIDEO_SEEK_TO:
                // Seek and volume need their value at index 0, and a missing array or a null first
                // entry drops the command; for example, seekTo with [3000] calls handler.seekTo
                // with mProgress 3000.
                if (null == readableArray || readableArray.isNull(0)) {
                    return;
                }
                int progressValue = readableArray.getInt(0);
                handler.seekTo(args, new SeekToStartCommandData(progressValue));
                break;
            case COMMAND_VIDEO_SET_VOLUME:
                if (null == readableArray || readableArray.isNull(0)) {
                    return;
                }
                // Read as a double, so a JS value of 0.5 reaches the handler as mVolume 0.5.
                double volumeValue = readableArray.getDouble(0);
                handler.setVolume(args, new SetVolumeCommandData(volumeValue));
                break;
            default:
                // Any id outside 0 to 6 ends here, and the message names the handler's class.
                throw new IllegalArgumentException(
                        String.format("Unsupported command %d received by %s.",
                                commandId,
                                handler.getClass().getSimpleName()));
        }
    }

    public static class SeekToStartCommandData {
        public final int mProgress;

        SeekToStartCommandData(int progress) {
            mProgress = progress;
        }
    }

    public static class SetVolumeCommandData {
        public final double mVolume;

        SetVolumeCommandData(double volume) {
            mVolume = volume;
        }
    }

    /**
     * T is whatever receiveCommand was given as args, and it is passed unchanged to each of these
     * methods.
     */
    public interface VideoCommandHandler<T> {
        void prepare(T args);

        void start(T args);

        void pause(T args);

        void release(T args);

        void reset(T args);

        void seekTo(T args, SeekToStartCommandData data);

        void setVolume(T args, SetVolumeCommandData data);
    }
}
