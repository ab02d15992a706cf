/*
 * Declares the cache contract: byte-array and stream writes, synchronous and callback reads,
 * file-path lookup, removal, existence checks and clearing. Every operation is addressed by a
 * string key that subclasses may rewrite through generateKey.
 */
package com.dianping.gryphon;

import java.io.InputStream;
import java.util.List;

public abstract class GPCache {
    public abstract byte[] getDataForKey(String key);
    public abstract void getDataForKeyAsync(String key, GetCacheCallback cacheCallback);
    public abstract String getFilePath(String key);

    public abstract boolean setDataForKey(byte[] data, String key);
    public abstract boolean setDataForKey(InputStream data, String key);
    public abstract boolean removeDataForKey(String key);
    public abstract boolean existsWithKey(String key);

    public abstract List<String> listKeys();
    public abstract boolean clearAll();
    protected abstract boolean clear();

    protected abstract String generateKey(String key);
}
