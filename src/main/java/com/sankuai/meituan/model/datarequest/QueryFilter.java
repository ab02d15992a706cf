/*
 * Keeps string query parameters in insertion order and tells registered observers after every put,
 * putAll, remove or clear. Observers are attached through addObserver and removeObserver, and
 * appendQueryParameter copies the current entries onto a Uri.Builder.
 */
package com.sankuai.meituan.model.datarequest;

import android.net.Uri;

import com.meituan.android.paladin.b;
import com.sankuai.model.NoProguard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

@NoProguard
public class QueryFilter extends LinkedHashMap<String, String> {

    static {
        b.a("383c96b671031a1abc690ba83aa551d1");
    }

    // Always reports a change so that every notifyObservers() call reaches the observers.
    private transient Observable observable = new Observable() {
        @Override
        public synchronized boolean hasChanged() {
            return true;
        }
    };

    public QueryFilter(Map<? extends String, ? extends String> map) {
        super(map);
    }

    public QueryFilter() {
        super();
    }

    /**
     * Entries go onto the builder in the map's insertion order, and a key that is put again keeps
     * its first position.
     */
    public void appendQueryParameter(Uri.Builder builder) {
        for (Map.Entry<String, String> entry : this.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }

    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }
    @Override
    public String remove(Object key) {
        // Observers are notified even when the key was absent and nothing changed.
        String value = super.remove(key);
        observable.notifyObservers();
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        observable.notifyObservers();
    }

    @Override
    public String put(String key, String value) {
        // Returns the previous value or null, and notifies even when the new value equals the old
        // one.
        String result = super.put(key, value);
        observable.notifyObservers();
        return result;
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        // Observers are notified only after the whole map has been copied in.
        super.putAll(map);
        observable.notifyObservers();
    }
}
