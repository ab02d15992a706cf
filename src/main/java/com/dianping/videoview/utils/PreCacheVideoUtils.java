/*
 * Fills the video proxy cache in advance by streaming a URL through the local proxy on a Jarvis
 * background task and discarding the bytes. The task stops once the cache reports the target
 * percentage, the stream ends, or a stop is requested. A static map from URL to stop flag is
 * shared between callers and worker tasks, and every access goes through class-synchronized
 * methods. The worker also listens for cache progress to decide when it has read enough. Callbacks
 * run on the worker thread.
 */
package com.dianping.videoview.utils;

import com.dianping.videocache.base.ProxyCacheManager;
import com.dianping.videocache.cache.CacheListener;
import com.dianping.videoview.cache.HttpProxyCacheServer;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class PreCacheVideoUtils {
    private static final String TAG = "PreCacheVideo";
    private static HashMap<String,Boolean> threadStateMap;

    static {
        b.a("94741a1f7e273237c3e5ecd3f52fe5c9");
    }

    public static void preCacheVideo(String url){
        preCacheVideo(url,null);
    }

    public static void preCacheVideo(String url, PreCacheVideoCallback callback){
        // The default target of 100 percent means reading continues until the file is fully cached
        // or the stream ends.
        preCacheVideo(url,callback,100);
    }

    public static synchronized void preCacheVideo(String url, PreCacheVideoCallback callback, int persents){
        if (url == null){
            return;
        }
        if (threadStateMap == null){
            threadStateMap = new HashMap<>();
        }

        // Calling again for a URL that is already tracked resets its stop flag and starts another
        // task. Both tasks share the single map entry.
        threadStateMap.put(url,false);
        Jarvis.a().execute(new PreCacheVideoRunnable(url,callback,persents));
    }

    public static synchronized void stopPreCacheVideo(String url){
        // Only a URL that is currently tracked can be marked, so a stop request before
        // preCacheVideo has no effect.
        if (threadStateMap != null && threadStateMap.keySet().contains(url)) {
            threadStateMap.put(url, true);
        }
    }

    /**
     * True from scheduling until the worker removes the entry, including while a stop is still
     * pending.
     */
    public static synchronized boolean isVideoPreCaching(String url){
        if (threadStateMap != null){
            return threadStateMap.keySet().contains(url);
        }else{
            return false;
        }
    }

    /**
     * Called only from a task that preCacheVideo scheduled, so the map already exists here.
     */
    private static synchronized boolean isStopRequested(String url){
        return Boolean.TRUE.equals(threadStateMap.get(url));
    }

    private static synchronized void removeState(String url){
        threadStateMap.remove(url);
    }

    private static class PreCacheVideoRunnable implements CacheListener,Runnable {

        private String url;
        private PreCacheVideoCallback callback;
        private int persents;
        /**
         * Volatile so that a write from the cache listener callback is seen by the read loop,
         * whichever thread delivers it.
         */
        private volatile boolean satisfied;//whether the target percent is already cached
        public PreCacheVideoRunnable(String url, PreCacheVideoCallback callback, int persents){
            this.url = url;
            this.callback = callback;
            this.persents = persents;
            this.satisfied = false;
        }

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            // For example, with a target of 30, a report of 35 sets satisfied and a report of 25
            // does not.
            if (percentsAvailable >= persents){
                satisfied = true;
            }
            Log.d(TAG, "percentsAvailable=" + percentsAvailable + " cacheFile=" + cacheFile.getAbsolutePath() + " url=" + url);
        }

        @Override
        public void run() {

            // Without a proxy server nothing can be cached, so the task reports an interruption
            // and clears its state.
            HttpProxyCacheServer videoProxyCacheServer = ProxyCacheManager.getInstance().getProxyServer();
            if (videoProxyCacheServer == null){
                removeState(url);
                if (callback != null){
                    callback.onPreCacheInterrupted(url);
                }
                return;
            }
            // If the URL is already fully cached, the task finishes immediately without opening a
            // stream.
            satisfied = videoProxyCacheServer.isCached(url);
            if (satisfied) {
                removeState(url);
                if (callback != null) {
                    callback.onPreCacheDone(url);
                }
                return;
            }

            // Registered before the stream opens so that progress during reading can set
            // satisfied.
            videoProxyCacheServer.registerCacheListener(PreCacheVideoRunnable.this, url);

            InputStream in = null;
            try {
                in = new URL(videoProxyCacheServer.getProxyUrl(url)).openStream();
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                // The read happens before the flags are checked, so one more buffer may be read
                // after satisfied turns true. Reaching -1 also ends the loop.
                while (in.read(buffer, 0, buffer.length) != -1 && !satisfied && !isStopRequested(url)) {
                    Log.d(TAG,"PreCaching");
                }
                // The stop flag takes priority. Otherwise both the end of the stream and reaching
                // the target count as done.
                if(isStopRequested(url)){
                    if (callback != null) {
                        callback.onPreCacheInterrupted(url);
                    }
                }else if ( callback!= null) {
                    callback.onPreCacheDone(url);
                }

            } catch (Exception e) {
                Log.d(TAG, "Failed while reading bytes from " + url);
                if (callback != null){
                    callback.onPreCacheInterrupted(url);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
                // Runs on every path after registration, so tracking is cleared and the listener
                // is detached even after an exception.
                removeState(url);
                videoProxyCacheServer.unregisterCacheListener(PreCacheVideoRunnable.this, url);
            }
        }
    }

    /**
     * Read buffer of 8 KiB.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    public interface PreCacheVideoCallback{
        void onPreCacheDone(String url);
        void onPreCacheInterrupted(String url);
    }
}
