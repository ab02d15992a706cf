/*
 * Keeps cached values in two tiers: a hash-split in-memory LRU and files on disk, under either a
 * cache or a permanent directory chosen by the requested lifetime. Writes update or evict the
 * memory tier at once, then queue the file work on a single-thread executor and return before it
 * runs. Reads check memory, then read the file under a per-key lock object. Removals mark the
 * grouped key pending, so queued writes skip it and reads return null until the deletion task
 * finishes. init must run first; until then put, get, remove and clear return false or null.
 */
package com.dianping.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.LruCache;

import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiskCache {
    /**
     * Root directories, set only by init; group subdirectories are created beneath them on demand
     * by getDir.
     */
    private static File permanentDir;
    private static File cacheDir;

    static {
        com.meituan.android.paladin.b.a("73f9c699d087d3722bed5bef7dff2511");
    }

    /**
     * Becomes true only after init has created both directories; most public methods bail out
     * while it is false.
     */
    private static boolean initialized = false;

    /**
     * LruCache counts entries here, since sizeOf is not overridden; 50 splits into 25 even-hash
     * and 25 odd-hash slots, and 51 would give 25 and 26.
     */
    private int maxSize = 50;
    private LruCache<String, CacheEntry> cacheEven = new LruCache<String, CacheEntry>(maxSize / 2);
    private LruCache<String, CacheEntry> cacheOdd = new LruCache<String, CacheEntry>(maxSize - (maxSize / 2));
    // Marks keys whose removal is still in progress
    private static final Object pendingToken = new Object();

    /**
     * pendingKeys is a ConcurrentHashMap because the caller's thread marks keys and the executor
     * thread clears them.
     */
    private void markPending(String key) {
        pendingKeys.put(key, pendingToken);
    }

    private void unmarkPending(String key) {
        pendingKeys.remove(key);
    }

    /**
     * Compares by identity with the token; a key that is absent yields null and therefore false.
     */
    private boolean isPending(String key) {
        return pendingToken == pendingKeys.get(key);
    }

    /**
     * One lock object per raw key, group name or file name; guarded by synchronizing on the map
     * itself and emptied once lockCount returns to zero.
     */
    private final HashMap<String, Object> keyLocks = new HashMap<>();
    /**
     * With a single thread and an unbounded LinkedBlockingQueue, disk tasks run one at a time in
     * the order they were submitted.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Number of getKeyLock calls not yet matched by releaseKeyLocks; every path that takes a lock
     * must release it once.
     */
    private int lockCount = 0;

    private final ConcurrentHashMap<String, Object> pendingKeys = new ConcurrentHashMap<>();
    /**
     * Directory names that deleteExpired neither descends into nor deletes.
     */
    private ArrayList<String> keepNames = new ArrayList<>();

    private static m storage;

    private DiskCache() {
    }

    /**
     * Duplicates are harmless because deleteExpired stops at the first matching name.
     */
    public void addKeepName(String name) {
        keepNames.add(name);
    }

    /**
     * Does nothing after the first completed call; mkdir creates only the last path level, so the
     * parent returned for each directory must already exist.
     */
    public static void init(final Context context) {
        if (initialized) {
            return;
        }
        storage = m.a(context, "dpplatform_dpcache");
        cacheDir = m.a(context, "dpplatform_dpcache", "cache", p.a);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        permanentDir = m.a(context, "dpplatform_dpcache", "permanent", p.d);
        if (!permanentDir.exists()) {
            permanentDir.mkdir();
        }
        initialized = true;
    }

    /**
     * The holder class is initialized on first call, so the single instance is created once and
     * lazily.
     */
    public static DiskCache getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Files are named by the key's decimal hashCode, so key "a" becomes file "97"; keys with equal
     * hashCode map to the same file name in one directory.
     */
    private static String hashName(String key) {
        return String.valueOf(key.hashCode());
    }

    /**
     * Memory and pending keys are group-qualified: key "list" in group "home" gives "home_list",
     * and a null group gives "_list".
     */
    private static String buildKey(String key, String group) {
        if (group == null) {
            return "_" + key;
        }
        return group + "_" + key;
    }

    /**
     * Takes the text before the first underscore: "home_list" gives "home", while "_list" gives an
     * empty string rather than null.
     */
    private static String extractGroup(String key) {
        int index = key.indexOf('_');
        if (index != -1) {
            return key.substring(0, index);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null key, a lifetime under one hour, or a missing file; a stale file is
     * deleted here as a side effect before returning null.
     */
    private static File findValidFile(String key, String group, long time) {
        if (key == null) {
            return null;
        }
        File dir = getDir(group, time);
        if (dir != null) {
            File file = new File(dir, hashName(key));
            if (file.exists()) {
                if (isFresh(file.lastModified(), time)) {
                    return file;
                } else {
                    file.delete();
                }
            }
        }
        return null;
    }

    /**
     * Unlike findValidFile this does not check existence, so writers use it to get the target
     * path.
     */
    static File getFile(String key, String group, long time) {
        File dir = getDir(group, time);
        if (dir == null)
            return null;
        return new File(dir, hashName(key));
    }

    /**
     * Lifetime picks the directory: 86400000 (one day) maps to cacheDir, 31539600000 or more maps
     * to permanentDir, and anything under 3600000 returns null, so such entries never reach disk.
     * A non-null group adds a subdirectory, created if missing.
     */
    public static File getDir(String group, long time) {
        File dirPath = null;
        // one year plus one hour or longer counts as permanent
        if (time >= 31539600000L) {
            dirPath = permanentDir;
        } else if (time >= 60 * 60 * 1000L) {
            dirPath = cacheDir;
        } else {
            return null;
        }
        if (group != null) {
            dirPath = new File(dirPath, group);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
        }
        if (!dirPath.exists() || !dirPath.isDirectory()) {
            return null;
        }
        return dirPath;
    }

    /**
     * Three rules: a permanent lifetime is always fresh, exactly one day must fall within the
     * current calendar day, and any other lifetime must satisfy updateTime + time > now. For
     * example, a two-hour entry written at 10:00 is fresh until 12:00.
     */
    private static boolean isFresh(long updateTime, long time) {
        long now = System.currentTimeMillis();
        if (time >= 31539600000L) {
            return true;
        } else if (time == 24 * 60 * 60 * 1000L) {
            // a one-day lifetime means the entry is valid only if written today
            long midnight = getMidnightMillis();
            if (midnight - 24 * 60 * 60 * 1000L <= updateTime && updateTime < midnight) {
                return true;
            }
        } else {
            if ((updateTime + time) > now)
                return true;
        }
        return false;
    }

    /**
     * The parity of hashCode picks the cache: "a" (97, odd) goes to cacheOdd. CacheEntry is
     * stamped now, so memory freshness counts from this put or re-cache, not from the file's time.
     */
    private void putMemory(String key, Object object) {
        if (key != null && object != null) {
            if ((key.hashCode() & 1) == 0) {
                cacheEven.put(key, new CacheEntry(object));
            } else {
                cacheOdd.put(key, new CacheEntry(object));
            }
        }
    }

    /**
     * Looks in the same parity cache putMemory used; an entry that is no longer fresh for the
     * requested lifetime is evicted and reported as a miss.
     */
    private Object getMemory(String key, long time) {
        if (key == null)
            return null;
        CacheEntry entry;
        LruCache<String, CacheEntry> cache;
        if ((key.hashCode() & 1) == 0) {
            entry = cacheEven.get(key);
            cache = cacheEven;
        } else {
            entry = cacheOdd.get(key);
            cache = cacheOdd;
        }
        if (entry != null) {
            if (isFresh(entry.time, time)) {
                return entry.value;
            }
            cache.remove(key);
        }
        return null;
    }

    private void removeMemory(String key) {
        if (key == null)
            return;
        if ((key.hashCode() & 1) == 0) {
            cacheEven.remove(key);
        } else {
            cacheOdd.remove(key);
        }
    }

    /**
     * Skips the initialized and pending checks, and may delete a stale file through findValidFile.
     */
    public boolean exists(String key, String group, long time) {
        return (null != findValidFile(key, group, time));
    }

    /**
     * Clearing the pending mark first means an earlier remove whose task has not yet run will find
     * the key unmarked and skip its deletion. Returns true once the write is queued, not once it
     * is written.
     */
    public boolean put(final String key, final String group, byte[] data, final long time, final boolean sync) {
        if (!initialized)
            return false;
        if (key == null || data == null) {
            return false;
        }
        final String pendingKey = buildKey(key, group);
        unmarkPending(pendingKey);
        // With sync the value is served from memory at once; without it any older memory copy is
        // evicted so reads fall through to disk.
        if (sync) {
            putMemory(pendingKey, data);
        } else {
            removeMemory(pendingKey);
        }
        executor.submit(new Runnable() {
            public void run() {
                // Cheap check before locking: a remove issued after this put marks the key, and
                // the write is dropped.
                if (isPending(pendingKey))
                    return;
                File file = getFile(key, group, time);
                if (file == null)
                    return;
                // The lock is keyed by the raw key, so the same key in different groups shares one
                // lock; the pending state is checked again because it may have changed while
                // waiting.
                synchronized (getKeyLock(key)) {
                    if (isPending(pendingKey)) {
                        // Every exit after getKeyLock calls releaseKeyLocks to keep lockCount
                        // balanced; the earlier returns happen before any lock is taken.
                        releaseKeyLocks();
                        return;
                    }

                    OverlayManager.writeBytes(file, data, group, key);

                    releaseKeyLocks();
                }
            }
        });
        return true;
    }

    /**
     * Defaults to sync, so the bytes are also placed in memory.
     */
    public boolean put(final String key, final String group, byte[] data, final long time) {
        return put(key, group, data, time, true);
    }

    /**
     * Same sequence as the byte[] put, with the disk write done by writeString.
     */
    public boolean put(final String key, final String group, final String data, final long time, final boolean sync) {
        if (!initialized)
            return false;
        if (key == null || data == null) {
            return false;
        }
        final String pendingKey = buildKey(key, group);
        unmarkPending(pendingKey);
        if (sync) {
            putMemory(pendingKey, data);
        } else {
            removeMemory(pendingKey);
        }
        executor.submit(new Runnable() {
            public void run() {
                if (isPending(pendingKey))
                    return;
                File file = getFile(key, group, time);
                if (file == null)
                    return;
                synchronized (getKeyLock(key)) {

                    if (isPending(pendingKey)) {
                        releaseKeyLocks();
                        return;
                    }

                    OverlayManager.writeString(file, data, group, key);
                    releaseKeyLocks();
                }
            }
        });
        return true;
    }

    /**
     * Same sequence as the byte[] put; with sync, the memory tier keeps the passed Parcelable
     * instance itself.
     */
    public boolean put(final String key, final String group, final Parcelable data, final long time, final boolean sync) {
        if (!initialized)
            return false;
        if (key == null || data == null) {
            return false;
        }
        final String pendingKey = buildKey(key, group);
        unmarkPending(pendingKey);
        if (sync) {
            putMemory(pendingKey, data);
        } else {
            removeMemory(pendingKey);
        }
        executor.submit(new Runnable() {
            public void run() {
                if (isPending(pendingKey))
                    return;
                File file = getFile(key, group, time);
                if (file == null)
                    return;
                synchronized (getKeyLock(key)) {

                    if (isPending(pendingKey)) {
                        releaseKeyLocks();
                        return;
                    }

                    OverlayManager.writeParcelable(file, data, group, key);
                    releaseKeyLocks();
                }
            }
        });
        return true;
    }

    /**
     * Defaults to sync.
     */
    public boolean put(String key, String group, Parcelable data, long time) {
        return put(key, group, data, time, true);
    }

    /**
     * Same sequence as the byte[] put, with the disk write done by writeSerializable.
     */
    public boolean put(final String key, final String group, final Serializable object, final long time, final boolean sync) {
        if (!initialized)
            return false;
        if (key == null || object == null) {
            return false;
        }
        final String pendingKey = buildKey(key, group);
        unmarkPending(pendingKey);
        if (sync) {
            putMemory(pendingKey, object);
        } else {
            removeMemory(pendingKey);
        }
        executor.submit(new Runnable() {
            public void run() {
                if (isPending(pendingKey))
                    return;
                File file = getFile(key, group, time);
                if (file == null)
                    return;
                synchronized (getKeyLock(key)) {

                    if (isPending(pendingKey)) {
                        releaseKeyLocks();
                        return;
                    }

                    OverlayManager.writeSerializable(file, object, group, key);
                    releaseKeyLocks();
                }
            }
        });
        return true;
    }

    /**
     * Ignores pending marks and the memory tier; a path is returned only for a file that is
     * present and still fresh.
     */
    public String getFilePath(String key, String group, long time) {
        if (!initialized)
            return null;
        File file = findValidFile(key, group, time);
        return (file != null) ? file.getAbsolutePath() : null;
    }

    /**
     * A pending removal makes this return null even if the file still exists. A memory hit counts
     * only if the stored value is a byte[]; any other type falls through to the disk read, which
     * is re-cached when sync is set.
     */
    public byte[] getBytes(String key, String group, long time, boolean sync) {
        if (!initialized)
            return null;
        if (key == null) {
            return null;
        }
        byte[] bytes = null;
        String _key = buildKey(key, group);
        if (isPending(_key)) {
            return null;
        }
        if (sync) {
            Object object = getMemory(_key, time);
            if (object instanceof byte[]) {
                return (byte[]) object;
            }
        }
        synchronized (getKeyLock(key)) {

            File file = findValidFile(key, group, time);
            if (file != null) {
                bytes = OverlayManager.readBytes(file);
                if (bytes != null && sync) {
                    putMemory(_key, bytes);
                }
            }
            // Released before returning but still inside the synchronized block, so the map clear
            // cannot happen while this thread holds the lock.
            releaseKeyLocks();
            return bytes;
        }
    }

    /**
     * Defaults to sync.
     */
    public byte[] getBytes(String key, String group, long time) {
        return getBytes(key, group, time, true);
    }

    /**
     * Mirrors getBytes, but a memory hit must be a String.
     */
    public String getString(String key, String group, long time, boolean sync) {
        if (!initialized)
            return null;
        if (key == null) {
            return null;
        }
        String str = null;
        String _key = buildKey(key, group);
        if (isPending(_key)) {
            return null;
        }
        if (sync) {
            Object object = getMemory(_key, time);
            if (object instanceof String) {
                return (String) object;
            }
        }
        synchronized (getKeyLock(key)) {

            File file = findValidFile(key, group, time);
            if (file != null) {
                str = OverlayManager.readString(file);
                if (str != null && sync) {
                    putMemory(_key, str);
                }
            }
            releaseKeyLocks();
            return str;
        }
    }

    /**
     * Unlike getBytes and getString, any non-null memory value is returned whatever its type.
     */
    public Object getObject(String key, String group, long time, boolean sync) {
        if (!initialized)
            return null;
        if (key == null) {
            return null;
        }
        Object object = null;
        String _key = buildKey(key, group);
        if (isPending(_key)) {
            return null;
        }
        if (sync) {
            object = getMemory(_key, time);
            if (object != null) {
                return object;
            }
        }
        synchronized (getKeyLock(key)) {

            File file = findValidFile(key, group, time);
            if (file != null) {
                object = OverlayManager.readObject(file);
                if (object != null && sync) {
                    putMemory(_key, object);
                }
            }
            releaseKeyLocks();
            return object;
        }
    }

    /**
     * Defaults to sync.
     */
    public Object getObject(String key, String group, long time) {
        return getObject(key, group, time, true);
    }

    /**
     * The cast to T is unchecked because of erasure, so a caller asking for a different type than
     * was stored gets a ClassCastException where the result is used. creator is only used for the
     * disk read.
     */
    public <T> T getParcelable(String key, String group, long time, boolean sync, Parcelable.Creator<T> creator) {
        if (!initialized)
            return null;
        if (key == null) {
            return null;
        }
        Object object = null;
        String _key = buildKey(key, group);
        if (isPending(_key)) {
            return null;
        }
        if (sync) {
            object = getMemory(_key, time);
            if (object != null) {
                return (T) object;
            }
        }
        synchronized (getKeyLock(key)) {

            File file = findValidFile(key, group, time);
            if (file != null) {
                object = OverlayManager.readParcelable(file, creator);
                if (object != null && sync) {
                    putMemory(_key, object);
                }
            }
            releaseKeyLocks();
            return (T) object;
        }
    }

    /**
     * Defaults to sync.
     */
    public <T> T getParcelable(String key, String group, long time, Parcelable.Creator<T> creator) {
        return getParcelable(key, group, time, true, creator);
    }

    /**
     * Marks the key pending and evicts memory immediately; the queued task deletes the file from
     * both directories whatever lifetime was used to write it. A put issued before the task runs
     * unmarks the key, and the deletion is skipped.
     */
    public boolean remove(final String key, final String group) {
        if (!initialized)
            return false;
        if (key == null) {
            return false;
        }
        final String pendingKey = buildKey(key, group);
        markPending(pendingKey);
        removeMemory(pendingKey);
        executor.submit(new Runnable() {
            public void run() {
                if (!isPending(pendingKey))
                    return;
                synchronized (getKeyLock(key)) {
                    if (!isPending(pendingKey)) {
                        releaseKeyLocks();
                        return;
                    }
                    File[] dirs = new File[]{cacheDir, permanentDir};
                    for (File _dir : dirs) {
                        // A null group means the file sits directly in the root directory.
                        File _file = (group == null) ? _dir : new File(_dir, group);
                        File file = new File(_file, hashName(key));
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                    }

                    releaseKeyLocks();
                    // Unmarked only after deletion, so reads return null until the file is gone.
                    unmarkPending(pendingKey);
                }
            }
        });
        return true;
    }

    /**
     * Only looks in the directory the given lifetime selects. findValidFile deletes a stale file
     * itself and returns null, so a fresh or a stale file there ends up removed either way.
     */
    public boolean removeFile(final String key, final String group, final long time) {
        if (!initialized)
            return false;
        if (key == null) {
            return false;
        }
        final String pendingKey = buildKey(key, group);
        markPending(pendingKey);
        removeMemory(pendingKey);
        executor.submit(new Runnable() {
            public void run() {
                if (!isPending(pendingKey))
                    return;
                synchronized (getKeyLock(key)) {
                    if (!isPending(pendingKey)) {
                        releaseKeyLocks();
                        return;
                    }
                    File file = findValidFile(key, group, time);
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    releaseKeyLocks();
                    unmarkPending(pendingKey);
                }
            }
        });
        return true;
    }


    /**
     * Clears both tiers for the group.
     */
    public void clearGroup(String group) {
        clear(group, true, true);
    }

    /**
     * A null group is ignored, so ungrouped entries cannot be cleared here. Memory entries match
     * when the text before the first underscore of their grouped key equals the group. Disk
     * clearing deletes the group's files and then its directory, in both roots.
     */
    public void clear(final String group, boolean mem, boolean disk) {
        if (!initialized)
            return;
        if (group == null) {
            return;
        }
        if (mem) {
            LruCache[] caches = new LruCache[]{cacheEven, cacheOdd};
            for (LruCache<String, CacheEntry> cache : caches) {
                // Iterates over LruCache's snapshot copy, so removing from the live cache does not
                // disturb the loop.
                for (String key : cache.snapshot().keySet()) {
                    String _group = extractGroup(key);
                    if (group.equals(_group)) {
                        cache.remove(key);
                    }
                }
            }
        }
        if (disk) {
            executor.submit(new Runnable() {
                public void run() {
                    synchronized (getKeyLock(group)) {
                        File[] dirs = new File[]{cacheDir, permanentDir};
                        for (File _dir : dirs) {
                            File dir = new File(_dir, group);
                            File files[] = dir.listFiles();
                            if (files != null) {
                                for (File f : files)
                                    f.delete();
                                dir.delete();
                            }
                        }
                        releaseKeyLocks();
                    }
                }
            });
        }
    }

    /**
     * days is multiplied by long literals, so 7 days gives 604800000 ms without int overflow. The
     * one-hour lifetime makes getDir target cacheDir or its group subdirectory only, leaving
     * permanentDir untouched.
     */
    public void expireOlder(final String group, final int days) {
        if (!initialized)
            return;
        executor.submit(new Runnable() {
            public void run() {
                synchronized (DiskCache.class) {
                    long time = days * 24L * 60L * 60L * 1000L;
                    long now = System.currentTimeMillis();
                    deleteExpired(getDir(group, 60 * 60 * 1000L), now, time);
                }
            }
        });
    }

    /**
     * Setting HOUR_OF_DAY to 24 rolls a lenient Calendar to 00:00 of the next day, so at 15:30
     * this returns the coming midnight in local time.
     */
    public static long getMidnightMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The filter is used to collect regular files directly inside the directory, not files in
     * subdirectories; a null group or a lifetime under one hour yields an empty list.
     */
    public ArrayList<File> listFiles(String group, long time) {
        final ArrayList<File> files = new ArrayList<File>();
        if (group == null) {
            return files;
        }
        File dir = getDir(group, time);
        if (dir != null) {
            dir.listFiles(new FileFilter() {
                public boolean accept(File path) {
                    if (path.isFile()) {
                        files.add(path);
                        return true;
                    }
                    return false;
                }
            });
        }
        return files;
    }

    /**
     * Recursive: a file is deleted once its age by modification time reaches time; a directory not
     * named in keepNames is processed child by child, then deleted if nothing remains. Each level
     * takes and releases its own lock keyed by the file name.
     */
    private void deleteExpired(File path, long now, long time) {
        if (path != null && path.exists()) {
            synchronized (getKeyLock(path.getName())) {
                if (path.isFile()) {
                    if (now - path.lastModified() >= time) {
                        path.delete();
                    }
                } else if (path.isDirectory()) {
                    boolean isNeedDelete = true;
                    for (int i = 0; i < keepNames.size(); ++i) {
                        if (keepNames.get(i).equals(path.getName())) {
                            isNeedDelete = false;
                            break;
                        }
                    }
                    if (isNeedDelete) {
                        File files[] = path.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                deleteExpired(file, now, time);
                            }
                            // Listed again after the recursion so the emptiness check sees what
                            // survived, not the original contents.
                            files = path.listFiles();
                        }
                        if (files == null || files.length == 0) {
                            path.delete();
                        }
                    }
                }
                releaseKeyLocks();
            }
        }
    }

    /**
     * Counts every call, even when an existing lock is reused, so callers asking for the same name
     * share one object while any lock is outstanding.
     */
    Object getKeyLock(String key) {
        synchronized (keyLocks) {
            lockCount++;
            Object lock = keyLocks.get(key);
            if (lock == null) {
                lock = new Object();
                keyLocks.put(key, lock);
            }
            return lock;
        }
    }


    /**
     * The map is cleared only when no lock is outstanding, so later calls get fresh lock objects
     * without splitting current holders.
     */
    void releaseKeyLocks() {
        synchronized (keyLocks) {
            lockCount--;
            if (lockCount == 0) {
                keyLocks.clear();
            }
        }
    }

    private static class SingletonHolder {
        static final DiskCache instance = new DiskCache();
    }

    /**
     * time records when the value entered memory; getMemory passes it to isFresh to expire memory
     * entries.
     */
    public static class CacheEntry {
        public final Object value;
        public final long time;

        public CacheEntry(Object object) {
            value = object;
            time = System.currentTimeMillis();
        }
    }

}
