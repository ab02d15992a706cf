/*
 * Maps the three camera command names sent from JavaScript to integer ids and routes an incoming
 * id back to the matching CommandListener method. A view manager returns getCommandIds as its
 * command map and forwards each received id to dispatchCommand, so both sides rely on the same
 * constants.
 */
package com.dianping.bizcomponent.mrn.interfaces;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.meituan.android.paladin.b;

import java.util.Map;

public final class CommandDispatcher {

    static {
        b.a("cd7e359c8ef74a8ef8b1d275378e79f0");
    }

    public interface CommandListener<T> {
        void takePhoto(T view);
        void reTake(T view);
        void confirm(T view);
    }

    private static final int TAKE_PHOTO = 0;
    private static final int RETAKE = 1;
    private static final int CONFIRM = 2;

    public static Map<String, Integer> getCommandIds() {
        Map<String, Integer> f = MapBuilder.newHashMap();
        f.put("takePhoto", TAKE_PHOTO);
        f.put("reTake", RETAKE);
        f.put("confirm", CONFIRM);
        return f;
    }

    public static <T> void dispatchCommand(
            CommandListener<T> listener,
            T view,
            int commandId,
            @Nullable ReadableArray args) {
        // A null listener or view makes the call a no-op; args is not used by any command.
        if (listener == null || view == null) {
            return;
        }
        switch (commandId) {
            case TAKE_PHOTO:
                listener.takePhoto(view);
                break;
            case RETAKE:
                listener.reTake(view);
                break;
            case CONFIRM:
                listener.confirm(view);
                break;
            // Any id other than 0, 1 or 2 throws IllegalArgumentException naming the listener
            // class.
            default:
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        listener.getClass().getSimpleName()));
        }
    }
}
