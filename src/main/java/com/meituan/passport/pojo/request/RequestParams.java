/*
 * Base for request parameter objects, holding optional header, extra and field lists of key/value
 * holders that are created lazily on first add. toMap returns null when isValid fails; otherwise
 * it copies the fields and then calls the fillMap hook for subclass entries. releaseAll resolves
 * every holder in the three lists and then calls releaseResources so that subclasses resolve their
 * own holders.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.pojo.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RequestParams {
    /**
     * These lists are null until the first addHeader call; they are read by findHeader and
     * releaseAll but never copied into toMap's result.
     */
    List<KeyValue> headers;

    /**
     * No add method exists for extras here; the list is set directly, for example by the
     * MobileParams Parcel constructor.
     */
    List<KeyValue> extras;

    /**
     * Fields are the only list that toMap copies into its result.
     */
    List<KeyValue> fields;

    static {
        PaladinResources.register("ec38baff50c564d64c12fe384ef5d091");
    }

    /**
     * Matching uses TextUtils.equals and returns the first hit, so with duplicate keys the later
     * entries are shadowed; the result is null when there are no headers or no match.
     */
    public final ParamHolder<String> findHeader(@NonNull String key) {
        if (headers != null) {
            for (KeyValue kv : headers) {
                if (TextUtils.equals(key, kv.key)) {
                    return kv.value;
                }
            }
        }
        return null;
    }

    public final void addHeader(String key, ParamHolder<String> value) {
        // An empty or null key, or a null holder, is dropped silently; a duplicate key is
        // appended, not replaced.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        if (headers == null) {
            headers = new ArrayList<>();
        }
        headers.add(new KeyValue(key, value));
    }

    public final void addField(String key, ParamHolder<String> value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        if (fields == null) {
            fields = new ArrayList<>();
        }
        fields.add(new KeyValue(key, value));
    }

    public boolean isValid() {
        return true;
    }

    public final Map<String, Object> toMap() {
        if (!isValid()) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();

        // Fields go in before fillMap, so a subclass key overwrites a field with the same name.
        // For example, a field "ticket"="a" with TicketParams ticket "b" leaves "b" in the map; a
        // field whose value is null is skipped.
        if (fields != null) {
            for (KeyValue kv : fields) {
                putIfPresent(map, kv.key, kv.value.getValue());
            }
        }

        fillMap(map);

        return map;
    }

    /**
     * Hook for subclass entries; it runs only after isValid has passed and the fields have been
     * copied.
     */
    protected void fillMap(Map<String, Object> map) {
    }

    /**
     * A null value leaves the map unchanged, so the key stays absent instead of being mapped to
     * null.
     */
    protected final void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (map == null || value == null) {
            return;
        }
        map.put(key, value);
    }

    public final void releaseAll() {
        if (headers != null) {
            for (KeyValue kv : headers) {
                kv.value.resolve();
            }
        }
        if (extras != null) {
            for (KeyValue kv : extras) {
                kv.value.resolve();
            }
        }
        if (fields != null) {
            for (KeyValue kv : fields) {
                kv.value.resolve();
            }
        }
        // Subclass holders are resolved last, after all three lists.
        releaseResources();
    }

    protected void releaseResources() {
    }
}
