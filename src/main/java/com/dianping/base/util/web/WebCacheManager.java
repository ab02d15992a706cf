package com.dianping.base.util.web;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The pages' key-value cache (the cacheSave/cacheLoad bridge calls): one file per key in the
 * app's cache folder. A stored value carries the time it expires ("EXPIRES|VALUE", 0 for never),
 * so a page can tell a stale value from a fresh one.
 */
public class WebCacheManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char SEPARATOR = '|';
    private static WebCacheManager instance;

    private final File dir;

    private WebCacheManager(Context context) {
        dir = new File(context.getCacheDir(), "webcache");
    }

    public static synchronized WebCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebCacheManager(context.getApplicationContext() == null ? context
                    : context.getApplicationContext());
        }
        return instance;
    }

    private File file(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /** Keeps the value with no expiry. */
    public void put(String key, String value) {
        write(key, "0" + SEPARATOR + (value == null ? "" : value));
    }

    /** Keeps the value for the given seconds. */
    public void put(String key, String value, int expirationSeconds) {
        long expires = expirationSeconds > 0 ? System.currentTimeMillis() + expirationSeconds * 1000L : 0;
        write(key, String.valueOf(expires) + SEPARATOR + (value == null ? "" : value));
    }

    private synchronized void write(String key, String raw) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("no cache folder");
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(raw.getBytes(UTF8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored form of a key's value (with its expiry); null when there is none. */
    public synchronized String getValue(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The value in a stored form. */
    public String decodeValue(String raw) {
        if (raw == null) {
            return null;
        }
        int i = raw.indexOf(SEPARATOR);
        return i < 0 ? raw : raw.substring(i + 1);
    }

    /** Whether a stored form is past its expiry; a missing value counts as expired. */
    public boolean isExpired(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return true;
        }
        int i = raw.indexOf(SEPARATOR);
        if (i <= 0) {
            return false;
        }
        try {
            long expires = Long.parseLong(raw.substring(0, i));
            return expires > 0 && System.currentTimeMillis() > expires;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public synchronized void remove(String key) {
        File file = file(key);
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("cannot remove " + key);
        }
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
