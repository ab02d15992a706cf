/*
 * Bridges React Native view commands for a camera view to a typed handler. getCommandsMap exports
 * the name to id table ("takePhoto" 0, "reTake" 1, "confirm" 2). receiveCommand maps an incoming
 * id back to the matching CameraCommandHandler method. Both rely on the same three private
 * constants, so a new command needs an entry in each.
 */
package com.dianping.bizcomponent.mrn.interfaces;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.meituan.android.paladin.b;

import java.util.Map;

public final class BizCameraViewCommandHelper {

    static {
        b.a("cd7e359c8ef74a8ef8b1d275378e79f0");
    }
    private static final int CAMERA_TAKE_PHOTO = 0;
    private static final int CAMERA_RE_TAKE = 1;
    private static final int CAMERA_CONFIRM = 2;

    public static Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = com.facebook.react.common.MapBuilder.newHashMap();
        commandsMap.put("takePhoto", CAMERA_TAKE_PHOTO);
        commandsMap.put("reTake", CAMERA_RE_TAKE);
        commandsMap.put("confirm", CAMERA_CONFIRM);
        return commandsMap;
    }

    /**
     * A null handler or root is ignored without error. An id outside 0 to 2, such as 3, throws
     * IllegalArgumentException naming the handler's class. args is accepted but not read.
     */
    public static <T> void receiveCommand(
            CameraCommandHandler<T> handler,
            T root,
            int commandId,
            @Nullable ReadableArray args) {
        if (handler == null || root == null) {
            return;
        }
        switch (commandId) {
            case CAMERA_TAKE_PHOTO:
                handler.takePhoto(root);
                break;
            case CAMERA_RE_TAKE:
                handler.reTake(root);
                break;
            case CAMERA_CONFIRM:
                handler.confirm(root);
                break;
            default: {
                throw new IllegalArgumentException(
                        String.format(
                                "Unsupported command %d received by %s.",
                                commandId,
                                handler.getClass().getSimpleName()));
            }
        }
    }

    private void BizCameraViewCommandHelper() {
    }

    /**
     * T is the concrete view type; it is passed back unchanged as root to each command method.
     */
    public interface CameraCommandHandler<T> {

        void takePhoto(T root);

        void reTake(T root);

        void confirm(T root);

    }
}
