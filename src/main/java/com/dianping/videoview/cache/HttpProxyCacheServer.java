package com.dianping.videoview.cache;

import android.content.Context;
import android.net.Uri;

import com.dianping.videocache.cache.CacheListener;
import com.dianping.videoview.cache.file.FileNameGenerator;
import com.dianping.videoview.cache.file.Md5FileNameGenerator;
import com.dianping.videoview.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local proxy the video players open instead of the video's own url: it listens on the loopback
 * address, fetches the video and hands it on to the player, writing a whole download (one that
 * starts at byte 0) into the cache folder, so a cached video is then played from its file.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";
    private static final Pattern RANGE_HEADER = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, List<Socket>> clients = new ConcurrentHashMap<>();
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
     * Ends the transfers of this url that are running now; what they wrote is dropped.
     */
    public void forceTerminateCacheByUrl(String url) {
        // a view that has no video yet stops with a null url
        List<Socket> sockets = url == null ? null : clients.remove(url);
        if (sockets != null) {
            for (Socket socket : sockets) {
                closeQuietly(socket);
            }
        }
    }

    public void shutdown() {
        for (String url : clients.keySet()) {
            forceTerminateCacheByUrl(url);
        }
        waitConnectionThread.interrupt();
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "Error shutting down proxy server", e);
        }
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
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            url = ProxyCacheUtils.decode(requestLine.split(" ")[1].substring(1));
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                Matcher matcher = RANGE_HEADER.matcher(line);
                if (matcher.find() && matcher.group(1).length() > 0) {
                    offset = Long.parseLong(matcher.group(1));
                }
            }
            addClient(url, socket);
            respond(url, offset, socket.getOutputStream());
        } catch (IOException e) {
            Log.d(TAG, "Proxy request for " + url + " ended: " + e.getMessage());
        } finally {
            if (url != null) {
                List<Socket> sockets = clients.get(url);
                if (sockets != null) {
                    sockets.remove(socket);
                }
            }
            closeQuietly(socket);
        }
    }

    private void addClient(String url, Socket socket) {
        List<Socket> sockets = clients.get(url);
        if (sockets == null) {
            sockets = new CopyOnWriteArrayList<>();
            clients.put(url, sockets);
        }
        sockets.add(socket);
    }

    private void respond(String url, long offset, OutputStream out) throws IOException {
        File cacheFile = getCacheFile(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        File tempFile = null;
        try {
            int code = connection.getResponseCode();
            long length = connection.getContentLengthLong();
            StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(code).append(' ')
                    .append(connection.getResponseMessage()).append("\r\nAccept-Ranges: bytes\r\n");
            appendHeader(headers, "Content-Type", connection.getContentType());
            appendHeader(headers, "Content-Length", length >= 0 ? String.valueOf(length) : null);
            appendHeader(headers, "Content-Range", connection.getHeaderField("Content-Range"));
            out.write(headers.append("\r\n").toString().getBytes("UTF-8"));
            if (code >= 400) {
                return;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream cacheOut = null;
            if (offset == 0 && code == HttpURLConnection.HTTP_OK) {
                tempFile = new File(cacheRoot, cacheFile.getName() + ".download." + Thread.currentThread().getId());
                cacheOut = new FileOutputStream(tempFile);
            }
            try {
                byte[] buffer = new byte[8 * 1024];
                long read = 0;
                int lastPercents = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    if (cacheOut != null) {
                        cacheOut.write(buffer, 0, count);
                        read += count;
                        int percents = length > 0 ? (int) (read * 100 / length) : 0;
                        if (percents != lastPercents && percents < 100) {
                            lastPercents = percents;
                            notifyListeners(url, tempFile, percents);
                        }
                    }
                }
                out.flush();
            } finally {
                if (cacheOut != null) {
                    cacheOut.close();
                }
            }
            if (tempFile != null && (length < 0 || tempFile.length() == length) && tempFile.renameTo(cacheFile)) {
                tempFile = null;
                notifyListeners(url, cacheFile, 100);
            }
        } finally {
            connection.disconnect();
            if (tempFile != null) {
                tempFile.delete();
            }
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

    private static void appendHeader(StringBuilder headers, String name, String value) {
        if (value != null) {
            headers.append(name).append(": ").append(value).append("\r\n");
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
