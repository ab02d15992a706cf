/*
 * Stores Java-serialized objects in a DiskLruCache under string keys, using only value slot 0 of
 * each entry. The cache is opened once in the constructor; if that fails the field stays null and
 * every method does nothing: put returns quietly, get returns null, and clearCache returns or
 * gives false. In put and get, I/O and class-loading errors are printed and swallowed, so callers
 * see a miss rather than an exception. Only the clearCache methods pass IOException on.
 */
package com.dianping.parrot.parrotlib.cache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class CacheFactory {

    static {
        b.a("870f56c043485f42bbd94606541048cc");
    }

    DiskLruCache cache;
    public CacheFactory(File dir,int appVersion, int valueCount,long maxSize){
        try {
            // valueCount must be at least 1, because put and get read and write index 0.
            cache = DiskLruCache.open(dir, appVersion, valueCount, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void put(String s, Object o){
        if(cache == null)
            return;
        try {
            // edit returns null while another edit of the same key is open, and the write is then
            // skipped without notice.
            DiskLruCache.Editor editor = cache.edit(s);
            if (editor != null) {
                try {
                    OutputStream outputStream = editor.newOutputStream(0);
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                    objectOutputStream.writeObject(o);
                    // Closing the object stream flushes the serialized bytes before commit
                    // publishes them.
                    objectOutputStream.close();
                    editor.commit();
                } finally {
                    // Discards the partial entry if writeObject or close threw before commit;
                    // after a commit it does nothing.
                    editor.abortUnlessCommitted();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Deprecated
    public Object get(String s){
        if(cache == null)
            return null;
        Object t = null;
        try {
            DiskLruCache.Snapshot snapshot = cache.get(s);
            if (snapshot != null) {
                try {
                    InputStream inputStream = snapshot.getInputStream(0);
                    ObjectInputStream objectInputStream =  new ObjectInputStream(inputStream);
                    t = objectInputStream.readObject();
                } finally {
                    // Closes the snapshot's streams even when readObject throws.
                    snapshot.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return t;
    }

    public void clearCache() throws IOException {
        if(cache == null)
            return;
        cache.delete();
    }

    public boolean clearCache(String key) throws IOException {
        if(cache == null)
            return false;
        // Returns false when the key has no entry or is being edited.
        return cache.remove(key);
    }
}
