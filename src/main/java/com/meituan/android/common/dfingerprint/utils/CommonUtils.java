/*
 * Static helpers for the fingerprint code: closing streams quietly, merging two Gson objects,
 * registering and unregistering broadcast receivers, and checking connectivity. The helpers turn
 * null arguments into a no-op or a neutral result, and they swallow the exceptions they catch
 * instead of passing them up.
 */
package com.meituan.android.common.dfingerprint.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.meituan.android.paladin.PaladinResources;

import java.io.Closeable;
import java.io.IOException;

@SuppressLint("NewApi")
public class CommonUtils {
    static {
        PaladinResources.register("476525f754eb059ee2f8acb6cdcb6cb2");
    }

    /**
     * Only IOException from close is swallowed; a null target is a no-op.
     */
    public static void safeClose(Closeable target) {
        if (target == null)
            return;

        try {
            target.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Merges into a fresh object, old keys first and then new keys. JsonObject.add replaces an
     * existing member, so on a clash the new value wins: {a:1,b:2} merged with {b:3} gives
     * {a:1,b:3}. If either input is null the result is null, not the other input.
     */
    public static JsonObject jion(JsonObject oldJsonObject,
            JsonObject newJsonObject) {
        if (oldJsonObject == null || newJsonObject == null)
            return null;

        JsonObject jsonObject = new JsonObject();
        try {
            for (String key : oldJsonObject.keySet()) {
                jsonObject.add(key, oldJsonObject.get(key));
            }
            for (String key : newJsonObject.keySet()) {
                jsonObject.add(key, newJsonObject.get(key));
            }
        } catch (Exception e) {
            // ignored
        }

        return jsonObject;
    }

    /**
     * A null filter is passed straight to registerReceiver. Any exception it throws is dropped, so
     * the caller cannot tell whether registration happened.
     */
    public static void registerBroadCast(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null)
            return;
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e){
            // ignored
        }
    }

    /**
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered. That exception is swallowed here, so a second call is harmless.
     */
    public static void unregisterBroadCast(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null)
            return;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e){
            // ignored
        }
    }


    /**
     * Returns false when ACCESS_NETWORK_STATE is not granted, the connectivity service is absent,
     * or there is no active network. Otherwise the active network's isAvailable result decides.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;
        // Checked first because getActiveNetworkInfo requires this permission and throws a
        // SecurityException without it.
        if (!Permissions.isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE,context))
            return false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
            return false;
        return ni.isAvailable();
    }

}
