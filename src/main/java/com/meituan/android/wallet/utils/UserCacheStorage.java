package com.meituan.android.wallet.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A wallet page's answers kept on disk, one per user, in the file "data" of the cache folder the
 * page names: read each time the folder is set, written again on each change.
 */
public abstract class UserCacheStorage<T extends Serializable> {

    private static final String FILE = "data";

    private String cacheDir;
    private List<T> items = new ArrayList<>();

    /** The user an item was stored for. */
    protected abstract String userIdOf(T item);

    /** Points the storage at the page's cache folder and reads what it holds there. */
    public synchronized void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        items = read();
    }

    /** Where the user's item stands in the list, or -1. */
    public synchronized int lastCachedPosition(String userId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(userIdOf(items.get(i)), userId)) {
                return i;
            }
        }
        return -1;
    }

    protected synchronized List<T> items() {
        return items;
    }

    protected synchronized void set(int position, T item) {
        items.set(position, item);
        write();
    }

    protected synchronized void append(T item) {
        items.add(item);
        write();
    }

    @SuppressWarnings("unchecked")
    private List<T> read() {
        File file = new File(cacheDir, FILE);
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<T>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return new ArrayList<>();
        }
    }

    private void write() {
        if (cacheDir == null) {
            return;
        }
        File dir = new File(cacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, FILE)))) {
            out.writeObject(new ArrayList<>(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
