/*
 * Launches a photo-selection screen through an intent and hands the result listener across by a
 * string key. select parks the listener in a concurrent map under its hash code and puts that key
 * in the intent. The opened screen is then expected to call getOnImageSelectListener with the key,
 * which returns the listener once and drops it. The single instance is built lazily through a
 * holder class.
 */
package com.dianping.bizcomponent.photoselect.picasso;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dianping.bizcomponent.photoselect.PhotoSelectFacade;
import com.dianping.bizcomponent.photoselect.bean.UIOptions;
import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SelectManager {

    /**
     * Keyed by listener hash code, so two listeners with equal hash codes share a key and the
     * later one replaces the earlier.
     */
    private Map<String, OnImageSelectListener> mListenerCache = new ConcurrentHashMap<>();

    static {
        b.a("262e8b28bc07503e0eeed3cf0c52b300");
    }

    private SelectManager() {
    }

    public static SelectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void select(Context context, UIOptions options, @NonNull OnImageSelectListener listener) {
        String scheme = PhotoSelectFacade.getInstance().getScheme();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        // Limits the view intent to this app's own package, so the scheme resolves to an activity
        // inside it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("options", options);
        // The key is the string form of hashCode, e.g. "12345", so selecting twice with the same
        // listener reuses its entry.
        String key = String.valueOf(listener.hashCode());
        mListenerCache.put(key, listener);
        intent.putExtra("select_photo_listener", key);
        context.startActivity(intent);
    }

    @Nullable
    public OnImageSelectListener getOnImageSelectListener(@NonNull String key) {
        if (mListenerCache.containsKey(key)) {
            OnImageSelectListener listener = mListenerCache.get(key);
            mListenerCache.remove(key);
            return listener;
        } else {
            return null;
        }
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * loading makes that creation thread safe.
     */
    private static class InstanceHolder {

        private static final SelectManager INSTANCE = new SelectManager();

    }

}
