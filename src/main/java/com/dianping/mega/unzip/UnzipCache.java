/*
 * Keeps a list of Unzip records in memory and mirrors it to a serialized file named mega_serial in
 * the app cache directory. init loads that file once, guarded by the AtomicBoolean, and falls back
 * to an empty list when the file is absent or unreadable. addCache and deleteCache change the list
 * and then rewrite the whole file through encode, so the file always matches the last change.
 * getCache finds a record by id and drops records whose checkValid fails, deleting their file on
 * disk as well. The single instance comes from the nested holder class.
 */
package com.dianping.mega.unzip;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.mega.core.Mega;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnzipCache {
    /**
     * volatile so a thread calling getCache sees the list assigned in init; it stays null until
     * init has run.
     */
    private volatile List<Unzip> caches;
    private String serializationPath;
    /**
     * Flips to true once; init loads only on the first call, and getCache also reads it.
     */
    private AtomicBoolean init = new AtomicBoolean();

    static {
        b.a("c96cf4d36ae4ad06f4e94817420c395e");
    }

    private UnzipCache() {
    }

    public static UnzipCache getInstance() {
        return holder.instance;
    }

    /**
     * The instance is built when holder is first loaded, which is the first getInstance call.
     */
    static class holder {
        static UnzipCache instance = new UnzipCache();
    }

    public void init() {
        // Only the first caller loads; later callers return at once, even while that first load is
        // still running.
        if (init.compareAndSet(false, true)) {
            serializationPath = Mega.appContext.getCacheDir().getAbsolutePath() + File.separator + "mega_serial";
            File file = new File(serializationPath);
            if (file.exists()) {
                // decode returns null on any read failure, which the next check turns into an
                // empty list.
                caches = decode(file);
            }
            if (caches == null) {
                caches = new ArrayList<>();
            }
        }
    }

    public void addCache(Unzip unzip) {
        caches.add(unzip);
        // The whole list is written out after every addition rather than appending a single entry.
        encode();
    }

    public void deleteCache(Unzip unzip) {
        caches.remove(unzip);
        // A null or empty path skips the disk step and only the list entry and the file are
        // updated.
        if (!TextUtils.isEmpty(unzip.getPath())) {
            File file = new File(unzip.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
        encode();
    }

    /*包含了一次删除操作*/
    @Nullable
    public Unzip getCache(String id) {
        // Until init has finished loading, lookups miss instead of touching a null list.
        List<Unzip> current = caches;
        if (!init.get() || current == null) {
            return null;
        }
        // iterate over a copy, since deleteCache modifies the list
        for (Unzip instance : new ArrayList<>(current)) {
            // Every entry with a matching id is checked in order: for two entries with id "a", the
            // first expired and the second valid, the first is deleted and the second is returned.
            if (instance.getId().equals(id)) {
                if (instance.checkValid()) {
                    return instance;
                } else {
                    //the cache is expire, delete
                    deleteCache(instance);
                }
            }
        }
        return null;
    }


    /**
     * synchronized so two writers do not interleave on the same file. A null list is
     * never written.
     */
    private synchronized void encode() {
        if (caches == null) {
            return;
        }
        // serializationPath is assigned only in init, so encode depends on init having run first.
        File file = new File(serializationPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file.exists()) {
            ObjectOutputStream stream = null;
            try {
                stream = new ObjectOutputStream(new FileOutputStream(file));
                // The list is written as an Unzip array, which is the type decode casts back to.
                Unzip[] instances = new Unzip[caches.size()];
                caches.toArray(instances);
                stream.writeObject(instances);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened, read or resolved to a class; a good read is
     * copied into an ArrayList because Arrays.asList gives a fixed-size list that add and remove
     * could not change.
     */
    private synchronized List<Unzip> decode(File file) {
        ObjectInputStream pis = null;
        List<Unzip> instances = null;
        try {
            pis = new ObjectInputStream(new FileInputStream(file));
            Unzip[] objects = (Unzip[]) pis.readObject();
            instances = new ArrayList<>(Arrays.asList(objects));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pis != null) {
                try {
                    pis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return instances;
    }
}
