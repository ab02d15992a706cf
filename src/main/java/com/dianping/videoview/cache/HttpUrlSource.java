/*
 * Reads a remote video over HTTP for the proxy cache and remembers its length and MIME type. Both
 * come from the SourceInfo stored for the url, or else from a HEAD request on the first length()
 * or getMime() call. Each successful open or HEAD replaces sourceInfo and writes it back to
 * sourceInfoStorage. Calls go open(offset), then read as often as needed, then close(), because
 * read() works only on the stream that open() set up.
 */
package com.dianping.videoview.cache;

import android.text.TextUtils;

import com.dianping.videocache.cache.SourceInfo;
import com.dianping.videoview.cache.sourcestorage.SourceInfoStorage;
import com.dianping.videoview.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The video's own url as the proxy's source: it learns the length and type once (a HEAD request,
 * kept in the source info storage) and reads the video from a given byte with a Range request.
 */
class HttpUrlSource {
    private static final String TAG = "HttpUrlSource";
    private static final int TIMEOUT = 15 * 1000;

    private final SourceInfoStorage sourceInfoStorage;
    private SourceInfo sourceInfo;
    private HttpURLConnection connection;
    private InputStream inputStream;

    HttpUrlSource(String url, SourceInfoStorage sourceInfoStorage) {
        this.sourceInfoStorage = Preconditions.checkNotNull(sourceInfoStorage);
        SourceInfo stored = sourceInfoStorage.get(url);
        // An Integer.MIN_VALUE length and a null mime mark both values as unknown, so length() and
        // getMime() fetch them on first use.
        this.sourceInfo = stored != null ? stored : new SourceInfo(url, Integer.MIN_VALUE, null);
    }

    public synchronized int length() throws ProxyCacheException {
        if (sourceInfo.length == Integer.MIN_VALUE) {
            fetchContentInfo();
        }
        return sourceInfo.length;
    }

    public void open(int offset) throws ProxyCacheException {
        try {
            connection = openConnection(offset, "GET");
            String mime = connection.getContentType();
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ProxyCacheException("Error opening connection for " + getUrl() + " with offset " + offset
                        + ": response code " + code);
            }
            inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
            int length = readSourceAvailableBytes(connection, offset, code);
            // Storing it lets a later source for the same url answer length() without a HEAD
            // request.
            sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            sourceInfoStorage.put(sourceInfo.url, sourceInfo);
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection for " + getUrl() + " with offset " + offset, e);
        }
    }

    /**
     * Total video length from a GET reply. A 200 carries the whole body, so its content length is
     * the total. A 206 carries only the tail, so offset 1000 with content length 4000 gives 5000.
     * Any other code keeps the length already known.
     */
    private int readSourceAvailableBytes(HttpURLConnection connection, int offset, int responseCode) {
        int contentLength = connection.getContentLength();
        return responseCode == HttpURLConnection.HTTP_OK ? contentLength
                : responseCode == HttpURLConnection.HTTP_PARTIAL ? contentLength + offset : sourceInfo.length;
    }

    public void close() throws ProxyCacheException {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (IllegalArgumentException | NullPointerException e) {
                throw new ProxyCacheException("Error closing connection for " + getUrl(), e);
            }
            // With both cleared, read() fails with the connection-absent error until open() runs
            // again.
            connection = null;
            inputStream = null;
        }
    }

    public int read(byte[] buffer, int length) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + getUrl() + ": connection is absent!");
        }
        try {
            return inputStream.read(buffer, 0, length);
        } catch (InterruptedIOException e) {
            throw new InterruptedProxyCacheException("Reading source " + getUrl() + " is interrupted", e);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + getUrl(), e);
        }
    }

    private void fetchContentInfo() throws ProxyCacheException {
        Log.d(TAG, "Read content info from " + getUrl());
        HttpURLConnection urlConnection = null;
        try {
            // Offset 0 sends no Range header, so the HEAD describes the whole video.
            urlConnection = openConnection(0, "HEAD");
            int length = urlConnection.getContentLength();
            String mime = urlConnection.getContentType();
            // The code is checked only after length and type are read. On failure nothing is
            // stored, and the finally block still disconnects.
            if (urlConnection.getResponseCode() >= 400) {
                throw new ProxyCacheException("Error fetching info from " + getUrl() + ": response code "
                        + urlConnection.getResponseCode());
            }
            sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            sourceInfoStorage.put(sourceInfo.url, sourceInfo);
        } catch (IOException e) {
            throw new ProxyCacheException("Error fetching info from " + getUrl(), e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(int offset, String method) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(sourceInfo.url).openConnection();
        urlConnection.setRequestMethod(method);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
        // Range is sent only past the first byte: offset 1048576 gives bytes=1048576-, an
        // open-ended range to the end.
        if (offset > 0) {
            urlConnection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return urlConnection;
    }

    public synchronized String getMime() throws ProxyCacheException {
        // isEmpty covers both the null mime of a new source and an empty one, and either triggers
        // a HEAD request.
        if (TextUtils.isEmpty(sourceInfo.mime)) {
            fetchContentInfo();
        }
        return sourceInfo.mime;
    }

    public String getUrl() {
        return sourceInfo.url;
    }

    @Override
    public String toString() {
        return "HttpUrlSource{sourceInfo=" + sourceInfo + "}";
    }
}
