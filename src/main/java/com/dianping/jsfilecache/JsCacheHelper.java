/*
 * Fetches Picasso scripts through PicassoClient and looks up cached script files through
 * PicassoCache behind a lazily created singleton. fetchJs sends the script for a key to the
 * listener in a ListenerHolder, and reports errors there too. getJsFromCache returns the cached
 * file path at once. On a miss it returns an empty string and posts a background load to the main
 * thread, so callers must ask again later.
 */
package com.dianping.jsfilecache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;

import java.util.ArrayList;

import rx.functions.Action1;

@Deprecated
public class JsCacheHelper {

    /**
     * Volatile is needed for the double-checked locking below, so other threads never see a partly
     * built instance.
     */
    private static volatile JsCacheHelper instance = null;

    static {
        com.meituan.android.paladin.b.a("00b39712cfa44cab08c8628706366e51");
    }

    private JsCacheHelper() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two racing
     * threads from each creating one.
     */
    public static JsCacheHelper getInstance() {
        if (instance == null) {
            synchronized (JsCacheHelper.class) {
                if (instance == null) {
                    instance = new JsCacheHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Runnables posted here run on the main thread, whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void warmUp(final Context context, final MApiService mApiService) {
        // No-op.
    }

    /**
     * Both callbacks receive the requested key, so one listener can tell several requests apart.
     */
    public interface Listener {
        void onSuccess(String key, String result);

        void onError(String key, String errMsg);
    }

    @Deprecated
    public void fetchJs(final String key, final ListenerHolder listenerHolder) {
        // Only the key is set on the request; the other two parameters are null.
        PicassoClient.getInstance().loadPicassoJs(new PicassoRequestParameter(key, null, null))
                .subscribe(new Action1() {
                          @Override
                          public void call(Object o) {
                              handleResult((PicassoJsResultModel) o);
                          }

                          // The value for the key is read from the result's js map; it is null if
                          // the map lacks that key.
                          public void handleResult(PicassoJsResultModel r) {
                              if (listenerHolder != null) {
                                  listenerHolder.getListener().onSuccess(key, r.js.get(key));
                              }
                          }
                      }
                , new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // The message passed on is the throwable's toString, which holds its class
                    // name and message.
                    public void handleError(Throwable e) {
                        if (listenerHolder != null) {
                            listenerHolder.getListener().onError(key, e.toString());
                        }
                    }
                });
    }

    /**
     * moduleName is used only on a cache miss, to build the load request.
     */
    @Deprecated
    public String getJsFromCache(final String moduleName, final String key) {
        PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(key);
        if (entry != null) {
            return entry.path;
        }
        // Posting makes sure loadJsAsync, marked @MainThread, runs on the main thread even when
        // this method is called from another thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadJsAsync(moduleName, key, new ArrayList<String>());
            }
        });
        return "";
    }

    @MainThread
    private void loadJsAsync(final String moduleName, final String key, final ArrayList<String> pathList) {
        // This uses getPicassoJs with both module name and key, unlike fetchJs, which calls
        // loadPicassoJs with the key alone.
        PicassoClient.getInstance().getPicassoJs(new PicassoRequestParameter(moduleName, key, null)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleResult((PicassoJsResultModel) o);
            }

            public void handleResult(PicassoJsResultModel r) {
                // Guards against a null result, a null map or a missing key, so only real entries
                // reach pathList.
                if (r != null && r.js != null && r.js.containsKey(key)) {
                    pathList.add(r.js.get(key));
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable e) {

            }
        });
    }

    /**
     * Checks the cache only and, unlike getJsFromCache, never starts a load.
     */
    public boolean isCached(String key) {
        PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(key);
        return entry != null;
    }

    /**
     * The listener field is package-private and is returned unchanged.
     */
    public static class ListenerHolder {
        Listener listener;

        public Listener getListener() {
            return listener;
        }
    }
}
