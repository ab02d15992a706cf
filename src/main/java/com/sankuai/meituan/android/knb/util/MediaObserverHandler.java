/*
 * Keeps one process-wide list of media callbacks and watches the external and internal image
 * tables of the media store for them. The first registration starts a background looper thread,
 * creates two ContentObservers that run on it, and registers them through that callback's
 * ContentResolver. While the list holds a callback with a resolver, further registrations only
 * join the list. Each accepted change has its query string cut off and is passed to a copy of the
 * list. Removing the last callback unregisters both observers and quits the thread, so the next
 * registration builds everything again.
 */
package com.sankuai.meituan.android.knb.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

/**
 * Media Observer Handler
 * 媒体库变化时通知全部的已注册观察者媒体变化信息.
 * 最后一个观察者被注销时, 同时移除媒体库监听 以节省资源.
 */

public class MediaObserverHandler {
    private static final String TAG;

    static {
        b.a("1e42da3aea721c2b74bcf54265b2a996");
        TAG = MediaObserverHandler.class.getSimpleName();
    }

    ContentObserver externalObserver;
    ContentObserver internalObserver;
    /**
     * The one fan-out callback given to both ContentObservers; its getResolver result tells
     * register whether the media store is already being watched.
     */
    IMediaContentObserver gListener;

    /**
     * Adds, removes and the dispatch snapshot are done inside synchronized blocks on this list.
     */
    ArrayList<IMediaContentObserver> observers = new ArrayList<>();

    HandlerThread handlerThread;
    Handler handler;

    private MediaObserverHandler() {
        externalObserver = null;
        internalObserver = null;
        gListener = null;
    }

    /**
     * 初始化handlerThread与媒体监听器
     */
    private void checkInit() {
        // A non-null thread means setup is done; destory sets it back to null so a later call
        // rebuilds the thread and observers.
        if (handlerThread != null) {
            return;
        }

        handlerThread = new HandlerThread("");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // 将媒体变化分发给全部已注册的观察者
        gListener = new IMediaContentObserver() {
            @Override
            public void onReceiver(Uri uri) {
                ArrayList<IMediaContentObserver> snapshot;
                synchronized (observers) {
                    // The list is copied under the lock so callbacks run outside it, and a
                    // callback that registers or unregisters does not change the loop it is called
                    // from.
                    snapshot = new ArrayList<>(observers);
                }
                for (IMediaContentObserver one : snapshot) {
                    try {
                        one.onReceiver(uri);
                    } catch (Exception e) {
                        // A failing callback is only logged, so the callbacks after it still get
                        // the uri.
                        Log.e(TAG, "checkInit onReceiver uri=" + uri + ";msg=" + e.getMessage());
                    }
                }
            }

            @Override
            public ContentResolver getResolver() {
                // Returns null while the list is empty, which register reads as no media store
                // registration yet.
                return observers.isEmpty() ? null : observers.get(0).getResolver();
            }
        };

        // Both observers share the handler, so onChange runs on the background thread rather than
        // the thread that registered.
        externalObserver = new MediaContentObserver(handler, gListener);
        internalObserver = new MediaContentObserver(handler, gListener);
    }

    /**
     * 销毁handlerThread资源, 清空媒体监听器引用
     */
    private void destory() {
        if (handlerThread != null) {
            try {
                // quitSafely lets change messages already in the queue run before the looper
                // stops.
                handlerThread.quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handlerThread = null;
            externalObserver = null;
            internalObserver = null;
            gListener = null;
        }
    }

    /**
     * 注册
     *
     * @param observer 该注册事件的回调
     */
    private void register(IMediaContentObserver observer) {
        // Null and duplicate callbacks are ignored, so each callback appears at most once and one
        // unregister removes it.
        if (observer == null || observers.contains(observer)) {
            return;
        }

        checkInit();

        // This is checked before the add. For the first callback the list is empty, so both
        // observers are registered with this callback's resolver on the two table URIs, with
        // notifyForDescendants set to false.
        if (gListener.getResolver() == null) {
            if (externalObserver != null) {
                observer.getResolver().registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
            }
            if (internalObserver != null) {
                observer.getResolver().registerContentObserver(
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
            }
        }

        synchronized (observers) {
            observers.add(observer);
        }
    }

    /**
     * 注销
     *
     * @param observer 注册时传进来的回调
     */
    private void unregister(IMediaContentObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            observers.remove(observer);
        }

        // 销毁资源
        if (observers.isEmpty()) {
            if (externalObserver != null) {
                observer.getResolver().unregisterContentObserver(externalObserver);
            }
            if (internalObserver != null) {
                observer.getResolver().unregisterContentObserver(internalObserver);
            }
            destory();
        }
    }

    /**
     * Both static entry points go through the singleton in Holder, which is created on first use.
     */
    public static void registerObserver(final IMediaContentObserver observer) {
        Holder.instance.register(observer);
    }

    public static void unregisterObserver(final IMediaContentObserver observer) {
        Holder.instance.unregister(observer);
    }

    /**
     * 定义媒体回调
     * 需要提供ContentResolver参数
     */
    public interface IMediaContentObserver {
        /**
         * ContentObserver回调
         *
         * @param uri 变更的图片表uri
         */
        void onReceiver(Uri uri);

        ContentResolver getResolver();
    }

    class MediaContentObserver extends ContentObserver {
        IMediaContentObserver listener;

        public MediaContentObserver(Handler handler, IMediaContentObserver listener) {
            super(handler);
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                if (listener == null) {
                    return;
                }

                // 去掉uri中的查询参数
                if (uri != null && (TextUtils.equals(uri.getPath(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())
                        || TextUtils.equals(uri.getPath(), MediaStore.Images.Media.INTERNAL_CONTENT_URI.getPath()))) {
                    String v = uri.toString();
                    int pos = v.indexOf("?");
                    // The string is cut at the first '?', so a table URI ending in "?k=v" is
                    // forwarded without "?k=v". A '?' at index 0, or no '?', leaves the uri as it
                    // is.
                    Uri valid = pos > 0 ? Uri.parse(v.substring(0, pos)) : uri;
                    listener.onReceiver(valid);
                }
            } catch (Exception e) {
                Log.e(TAG, "onChange msg=" + e.getMessage());
            }
        }
    }

    static class Holder {
        static MediaObserverHandler instance = new MediaObserverHandler();
    }
}
