/*
 * Multi-valued header store keyed by name, with case-sensitive keys and a visitor that walks every
 * key-value pair.
 */
package com.dianping.starman2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Headers2 {

    static {
        com.meituan.android.paladin.b.a("77d0791651e75b34205569d220e54ca4");
    }

    private Map<String, List<String>> headers = new HashMap<>();

    /**
     * Keys come in HashMap order, so the order across keys is not stable; the values for one key
     * keep their list order.
     */
    public void forEachHeader(HeaderVisitor visitor) {
        for (String key : headers.keySet()) {
            List<String> values = headers.get(key);
            if (values != null) {
                for (String value : values) {
                    visitor.visit(key, value);
                }
            }
        }
    }

    /**
     * The first list given for a key is stored itself, not copied, and later values for that key
     * are appended to that same list object.
     */
    public void add(String key, List<String> values) {
        List<String> keyValues = headers.get(key);
        if (keyValues == null) {
            headers.put(key, values);
        } else {
            keyValues.addAll(values);
            headers.put(key, keyValues);
        }
    }

    /**
     * Returns null for an absent key, otherwise the stored list itself.
     */
    public List<String> get(String key) {
        return headers.get(key);
    }


    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        forEachHeader(new HeaderVisitor() {
            @Override
            public void visit(String key, String value) {
                builder.append(key).append(":").append(value).append(" / ");
            }
        });
        return builder.toString();
    }


    public interface HeaderVisitor {
        void visit(String key, String value);
    }

}
