/*
 * Keeps one shared instance that opens the photo picker through a view intent. The intent is built
 * from the configured scheme URL, limited to the app's own package, and carries the UI options and
 * a listener key as extras. The caller's callback waits in a concurrent map under that key until
 * the picker screen calls takeListener, which hands it out once and removes it.
 */
package com.dianping.bizcomponent.photoselect.picasso;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dianping.bizcomponent.photoselect.PhotoSelectConfig;
import com.dianping.bizcomponent.photoselect.bean.UIOptions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PhotoSelectManager {
    private Map<String, SelectCallback> listeners = new ConcurrentHashMap<>();

    static {
        com.meituan.android.paladin.b.a("262e8b28bc07503e0eeed3cf0c52b300");
    }

    private PhotoSelectManager() {

    }

    public static PhotoSelectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void launch(Context context, UIOptions options,
                       @NonNull SelectCallback listener) {
        String schemeUrl = PhotoSelectConfig.getInstance().getSchemeUrl();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(schemeUrl));
        intent.setPackage(context.getPackageName());
        intent.putExtra("options", options);
        // The key is the listener's hash code, so launching twice with the same listener reuses
        // one key and the second put replaces the first entry.
        String key = String.valueOf(listener.hashCode());
        listeners.put(key, listener);
        intent.putExtra("select_photo_listener", key);
        context.startActivity(intent);
    }

    public @Nullable
    SelectCallback takeListener(@NonNull String key) {
        if (listeners.containsKey(key)) {
            SelectCallback listener = listeners.get(key);
            listeners.remove(key);
            return listener;
        }
        return null;
    }

    private static class InstanceHolder {
        private static final PhotoSelectManager INSTANCE = new PhotoSelectManager();
    }
}
