/*
 * Keeps one shared registry that maps string tags to weakly held listeners, and forwards appear
 * and disappear events, with the view controller and JSON params, to the listener for a tag. Both
 * dispatch methods follow the same path: an empty or null tag, a tag with no entry, or a referent
 * that has been collected makes them return without doing anything.
 */
package com.dianping.picassocommonmodules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class CallbackRegistry {

    static {
        b.a("56cee4e2b47f421978cbc7f7c64ea0ab");
    }

    /**
     * Weak values let a listener be garbage-collected while still keyed here; dispatch then finds
     * a cleared reference and skips it.
     */
    private HashMap<String, WeakReference<Callback2>> callbacks = new HashMap<>();

    /**
     * volatile makes the double-checked lazy creation in getInstance hand other threads a fully
     * constructed object.
     */
    private volatile static CallbackRegistry instance = null;

    private CallbackRegistry() {

    }

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                // Checked again under the class lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    public interface Callback2 {
        void onAppear(PicassoViewController picassoViewController, JSONObject params);

        void onDisappear(PicassoViewController picassoViewController, JSONObject params);
    }

    public void dispatchAppear(@NonNull String tag, PicassoViewController picassoViewController, JSONObject params) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        WeakReference<Callback2> weakReference = callbacks.get(tag);

        if (weakReference == null) {
            return;
        }

        Callback2 callback2 = weakReference.get();

        if (callback2 == null) {
            return;
        }

        callback2.onAppear(picassoViewController, params);
    }

    public void dispatchDisappear(@NonNull String tag, PicassoViewController picassoViewController, JSONObject params) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        WeakReference<Callback2> weakReference = callbacks.get(tag);

        if (weakReference == null) {
            return;
        }

        Callback2 callback2 = weakReference.get();

        if (callback2 == null) {
            return;
        }

        callback2.onDisappear(picassoViewController, params);
    }
}
