/*
 * Multi-valued header store backed by a HashMap from name to value list. Additions append rather
 * than replace, headerTravel visits each name/value pair, and toString is built on headerTravel.
 * Names are case-sensitive strings and the order of names is unspecified, while values under one
 * name keep insertion order.
 */
package com.dianping.starman2;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header map in which each name can hold several values.
 */
public class HttpHeader {
    private Map<String, List<String>> headerMap = new HashMap<>();

    static {
        b.a("77d0791651e75b34205569d220e54ca4");
    }

    /**
     * Null lists, which setHeaderMap can bring in, are skipped instead of failing.
     */
    public void headerTravel(Traveler traveler) {
        for (String key : headerMap.keySet()) {
            List<String> values = headerMap.get(key);
            if (values != null) {
                for (String value : values) {
                    traveler.onHeader(key, value);
                }
            }
        }
    }

    /**
     * The put is needed only for a newly created list; for an existing list it stores the same
     * object again.
     */
    public void addRequestProperty(String key, String value) {
        List<String> values = headerMap.get(key);
        if (values == null) {
            values = new ArrayList<String>();
        }

        values.add(value);
        headerMap.put(key, values);
    }

    /**
     * When the name is new, the caller's list object itself is stored, so later additions for that
     * name append into it; pass a mutable list if that can happen.
     */
    public void addRequestProperty(String key, List<String> values) {
        List<String> oldValues = headerMap.get(key);
        if (oldValues == null) {
            headerMap.put(key, values);
        } else {
            oldValues.addAll(values);
            headerMap.put(key, oldValues);
        }
    }

    /**
     * Replaces the whole map by reference and drops earlier values; null leaves the current map
     * untouched.
     */
    public void setHeaderMap(Map<String, List<String>> headers) {
        if (headers != null) {
            headerMap = headers;
        }
    }

    /**
     * Returns the stored list itself, or null for an unknown name.
     */
    public List<String> get(String key) {
        return headerMap.get(key);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        headerTravel(new Traveler() {
            @Override
            public void onHeader(String name, String value) {
                // E.g. accept → [a, b] yields "accept:a / accept:b / ".
                builder.append(name).append(":").append(value).append(" / ");
            }
        });
        return builder.toString();
    }

    public interface Traveler {
        void onHeader(String key, String value);
    }
}
