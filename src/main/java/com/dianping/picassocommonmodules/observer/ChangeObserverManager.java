/*
 * Sends app-state and network-type changes as broadcast Intents. Each Intent carries an action
 * string and an "info" extra holding the string form of a PicassoBroadcastInfo built from the old
 * and new values. The enum-based senders convert AppState or NetworkType to ordinals, so receivers
 * decode by enum declaration order. The generic sendMessage takes the action and integer values
 * directly from the caller.
 */
package com.dianping.picassocommonmodules.observer;

import android.content.Context;
import android.content.Intent;

import com.dianping.picassocommonmodules.model.AppState;
import com.dianping.picassocommonmodules.model.NetworkType;
import com.dianping.picassocommonmodules.model.PicassoBroadcastInfo;
import com.meituan.android.paladin.b;

/**
 * 当网络状态或 APP 状态改变的时候，发送广播消息
 */

public class ChangeObserverManager {
    // 常量
    private static final String ACTION_APPSTATE = "PICASSO_ACTION_APPSTATE_CHANGED";
    /**
     * Receivers must filter on these exact action strings to get the matching messages.
     */
    private static final String ACTION_NETWORK = "PICASSO_ACTION_NETWORK_CHANGED";

    static {
        b.a("422b7f45c6ee6b86f2417228cc50c33f");
    }

    /**
     * 方法接口，用于发送信息
     *
     * @param context
     * @param action
     * @param oldValue 旧type
     * @param newValue 新type
     */
    public static void sendMessage(Context context, String action, int oldValue, int newValue) {
        Intent intent = new Intent();
        intent.setAction(action);
        PicassoBroadcastInfo info = new PicassoBroadcastInfo(oldValue, newValue);
        // The info object is sent as text via toString, not as a Parcelable or Serializable.
        // Receivers therefore parse the string form.
        intent.putExtra("info",info.toString());
        // Sending needs a non-null Context. The broadcast has no target package, so any receiver
        // registered for the action can get it.
        context.sendBroadcast(intent);
    }

    /**
     * @param context
     * @param oldState 旧状态
     * @param newState 新状态
     */
    public static void sendAppstateMessage(Context context, AppState oldState, AppState newState) {
        Intent intent = new Intent();
        intent.setAction(ACTION_APPSTATE);
        // Ordinals depend on declaration order. For example, with BACKGROUND declared before
        // FOREGROUND, a foreground switch sends the pair (0, 1) only if those are the first two
        // constants. Reordering AppState changes the numbers receivers see.
        PicassoBroadcastInfo info = new PicassoBroadcastInfo(oldState.ordinal(), newState.ordinal());
        intent.putExtra("info",info.toString());
        context.sendBroadcast(intent);
    }


    /**
     * @param context
     * @param oldType 旧type
     * @param newType 新type
     */
    public static void sendNetworkMessage(Context context, NetworkType oldType, NetworkType newType) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NETWORK);
        // The same ordinal encoding applies to NetworkType, so its constant order is part of the
        // message format.
        PicassoBroadcastInfo info = new PicassoBroadcastInfo(oldType.ordinal(), newType.ordinal());
        intent.putExtra("info",info.toString());
        context.sendBroadcast(intent);
    }
}
