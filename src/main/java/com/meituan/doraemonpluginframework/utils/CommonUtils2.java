/*
 * Static helpers for null-tolerant emptiness checks, merging two maps and rewriting a Uri's query
 * string. Both mergeMaps and appendQueryParameters let their second source win on a key clash.
 * Each clash is reported through PluginMonitor.log before the value is written, and
 * appendQueryParameters reuses isEmptyMap and isEmptyCollection for its guards.
 */
package com.meituan.doraemonpluginframework.utils;

import android.net.Uri;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemonpluginframework.sdk.PluginMonitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CommonUtils2 {
    static {
        PaladinResources.register("b0c133127b8232eefaf00d6bcfa87d2f");
    }

    /**
     * 将两个map合并成一个新的HashMap（不会修改传入的map）
     * 注意：两个map包含相同key时，extraMaps中的value会覆盖originMaps中的value
     *
     * @param originMaps 原始map
     * @param extraMaps  追加的map
     * @param <K>        key type
     * @param <V>        value type
     * @return 合并后的新HashMap
     */
    public static <K, V> Map<K, V> mergeMaps(Map<K, V> originMaps, Map<K, V> extraMaps) {
        // A new HashMap is returned on every path, so when both inputs are null the caller still
        // gets an empty, writable map.
        Map<K, V> allMap = new HashMap<>();
        if (originMaps != null) {
            allMap.putAll(originMaps);
            if (extraMaps != null) {
                for (K key : extraMaps.keySet()) {
                    V value = extraMaps.get(key);
                    // The clash check runs before put so the log can still show the old value; for
                    // example, origin {a=1} with extra {a=2} logs 1 and 2 and yields {a=2}.
                    if (allMap.containsKey(key)) {
                        PluginMonitor.log("Utils",
                                "merge: key(" + key + ")对应旧value(" + allMap.get(key) + ")会被新value(" + value + ")覆盖");
                    }
                    allMap.put(key, value);
                }
            }
        } else if (extraMaps != null) {
            allMap.putAll(extraMaps);
        }

        return allMap;
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 将key-value对合并到现有的uri的queryParameter中
     *
     * @param uri         uri
     * @param queryParams 待添加的key-value对
     * @return 添加key-value对后的uri
     */
    public static Uri appendQueryParameters(Uri uri, Map<String, String> queryParams) {
        // A null uri, or a null or empty queryParams, returns the uri unchanged.
        if (uri != null && !isEmptyMap(queryParams)) {
            if (uri != null) {
                Set<String> queryParamNames = uri.getQueryParameterNames();
                if (!isEmptyCollection(queryParamNames)) {
                    for (String queryParamName : queryParamNames) {
                        // getQueryParameter yields only the first value for a name, so a query
                        // a=1&a=2 is carried over as a single a=1.
                        String queryParamValue = uri.getQueryParameter(queryParamName);
                        // queryParams优先级更高,所以只添加queryParams中没有的项
                        if (!queryParams.containsKey(queryParamName)) {
                            // This writes into the caller's queryParams map, so after the call it
                            // also holds the uri's parameters that it did not override.
                            queryParams.put(queryParamName, queryParamValue);
                        } else {
                            PluginMonitor.log("Utils",
                                    "appendUriQueryParameters: queryParameterName(" + queryParamName + ")对应旧queryParameter("
                                            + queryParamValue + ")会被新queryParameter(" + queryParams.get(
                                            queryParamName) + ")覆盖");
                        }
                    }
                }
                Uri.Builder uriBuilder = uri.buildUpon();
                // The query is cleared and rebuilt from the merged map, so the output order
                // follows queryParams' iteration order rather than the uri's; for example,
                // ?a=1&b=2 with {b=3} gives a=1 and b=3, in the map's order.
                uriBuilder.clearQuery();
                for (String queryParamName : queryParams.keySet()) {
                    uriBuilder.appendQueryParameter(queryParamName, queryParams.get(queryParamName));
                }
                return uriBuilder.build();
            }
        }

        return uri;
    }
}
