/*
 * The constructor binds the server socket and starts a daemon thread that accepts connections and
 * hands each one to a pool of 8 threads. There, processSocket parses the request, decodes the url,
 * records the socket under that url, reports start to the ProxyCacheManager listener and lets the
 * url's cache answer. The caches monitor guards clients and caches together, so adding and
 * removing sockets and making and shutting caches do not interleave. When a url's last socket
 * ends, or the url is force-terminated, its cache is removed and shut and stop is reported;
 * progress from a cache is passed to the CacheListeners registered for that url.
 */
package com.dianping.videoview.cache;

import android.content.Context;
import android.net.Uri;

import com.dianping.videocache.base.ProxyCacheManager;
import com.dianping.videocache.cache.CacheListener;
import com.dianping.videoview.cache.file.FileCache;
import com.dianping.videoview.cache.file.FileNameGenerator;
import com.dianping.videoview.cache.file.Md5FileNameGenerator;
import com.dianping.videoview.cache.sourcestorage.NoSourceInfoStorage;
import com.dianping.videoview.cache.sourcestorage.SourceInfoStorage;
import com.dianping.videoview.utils.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local proxy the video players open instead of the video's own url: it listens on the loopback
 * address and hands each player's request to the url's {@link HttpProxyCache}, which fetches the
 * missing ranges into the cache folder; a wholly cached video is then played from its file.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final ServerSocket serverSocket;
    private final int port;
    /**
     * At most 8 requests are served at once; further connections wait in the pool's queue.
     */
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    /**
     * Keyed by the url as given, which is also the key processSocket uses after decoding the
     * request path.
     */
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, List<Socket>> clients = new ConcurrentHashMap<>();
    private final Map<String, HttpProxyCache> caches = new ConcurrentHashMap<>();
    private final SourceInfoStorage sourceInfoStorage = new NoSourceInfoStorage();
    private final Thread waitConnectionThread;

    public HttpProxyCacheServer(Context context) throws IOException {
        cacheRoot = new File(context.getCacheDir(), "video-cache");
        cacheRoot.mkdirs();
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        port = serverSocket.getLocalPort();
        waitConnectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForRequest();
            }
        }, "videoview-proxy");
        // A daemon thread does not keep the process alive.
        waitConnectionThread.setDaemon(true);
        waitConnectionThread.start();
    }

    /**
     * The cached file when the whole video is there, else the proxy's url for it.
     */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        return String.format("http://%s:%d/%s", PROXY_HOST, port, ProxyCacheUtils.encode(url));
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            // CopyOnWriteArrayList lets notifyListeners iterate while listeners are added or
            // removed on other threads.
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(cacheListener);
    }

    public void unregisterCacheListener(CacheListener cacheListener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            list.remove(cacheListener);
        }
    }

    /**
     * Ends the transfers of this url that are running now; what they cached is kept.
     */
    public void forceTerminateCacheByUrl(String url) {
        // a view that has no video yet stops with a null url
        if (url == null) {
            return;
        }
        synchronized (caches) {
            // Closing the sockets makes their transfers fail; processSocket's finally then calls
            // releaseClient, which finds no list and calls shutdownCache, whose remove finds no
            // cache.
            List<Socket> sockets = clients.remove(url);
            if (sockets != null) {
                for (Socket socket : sockets) {
                    closeQuietly(socket);
                }
            }
            shutdownCache(url);
        }
    }

    public void shutdown() {
        // Urls with open sockets are ended first, then caches left with no socket; both key sets
        // can be iterated while entries are removed.
        for (String url : clients.keySet()) {
            forceTerminateCacheByUrl(url);
        }
        for (String url : caches.keySet()) {
            forceTerminateCacheByUrl(url);
        }
        // The interrupt alone does not wake a blocked accept; closing the server socket makes
        // accept throw and ends the loop.
        waitConnectionThread.interrupt();
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "Error shutting down proxy server", e);
        }
        // shutdownNow interrupts the running requests and drops the queued ones.
        socketProcessor.shutdownNow();
    }

    File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void waitForRequest() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            }
        } catch (IOException e) {
            Log.d(TAG, "Proxy server stopped: " + e.getMessage());
        }
    }

    private void processSocket(Socket socket) {
        String url = null;
        try {
            GetRequest request = GetRequest.read(socket.getInputStream());
            // Decoding reverses the encoding in getProxyUrl, so every map here is keyed by the url
            // itself.
            url = ProxyCacheUtils.decode(request.uri);
            // The socket is recorded before serving, so forceTerminateCacheByUrl can close it
            // mid-transfer.
            addClient(url, socket);
            ProxyCacheManager.getInstance().getListener().start(url);
            getCache(url).processRequest(request, socket);
        } catch (IOException | ProxyCacheException | IllegalArgumentException e) {
            Log.d(TAG, "Proxy request for " + url + " ended: " + e.getMessage());
        } finally {
            // url stays null when the request could not be read or parsed, and then the socket was
            // never recorded.
            if (url != null) {
                releaseClient(url, socket);
            }
            closeQuietly(socket);
        }
    }

    private void addClient(String url, Socket socket) {
        synchronized (caches) {
            List<Socket> sockets = clients.get(url);
            if (sockets == null) {
                sockets = new CopyOnWriteArrayList<>();
                clients.put(url, sockets);
            }
            sockets.add(socket);
        }
    }

    /**
     * The url's cache is shut (its file closed, what is held kept) once its last player is gone.
     */
    private void releaseClient(String url, Socket socket) {
        synchronized (caches) {
            List<Socket> sockets = clients.get(url);
            if (sockets != null) {
                sockets.remove(socket);
                // Other players still reading this url keep its cache open.
                if (!sockets.isEmpty()) {
                    return;
                }
                clients.remove(url);
            }
            shutdownCache(url);
        }
    }

    private void shutdownCache(String url) {
        HttpProxyCache cache = caches.remove(url);
        if (cache != null) {
            cache.shutdown();
        }
        // ends what processSocket started, also when the download stopped before its end
        ProxyCacheManager.getInstance().getListener().stop(url);
    }

    /**
     * The first check under the lock returns a cache already made; the length lookup runs outside
     * the lock so other urls are not held up, and the second check keeps the first cache made when
     * two requests for one url race.
     */
    private HttpProxyCache getCache(final String url) throws ProxyCacheException {
        synchronized (caches) {
            HttpProxyCache cache = caches.get(url);
            if (cache != null) {
                return cache;
            }
        }
        File cacheFile = getCacheFile(url);
        HttpUrlSource source = new HttpUrlSource(url, sourceInfoStorage);
        // A file already on disk gives the length; otherwise it comes from the source.
        int length = cacheFile.exists() ? (int) cacheFile.length() : source.length();
        synchronized (caches) {
            HttpProxyCache cache = caches.get(url);
            if (cache == null) {
                cache = new HttpProxyCache(source, new FileCache(cacheFile, length));
                cache.registerCacheListener(new CacheListener() {
                    @Override
                    public void onCacheAvailable(File file, String sourceUrl, int percentsAvailable) {
                        // The url captured here, not sourceUrl, is passed on, so listeners hear
                        // under the key they registered with.
                        notifyListeners(url, file, percentsAvailable);
                    }
                });
                caches.put(url, cache);
            }
            return cache;
        }
    }

    private void notifyListeners(String url, File file, int percents) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percents);
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            // A socket that fails to close is left as it is.
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
