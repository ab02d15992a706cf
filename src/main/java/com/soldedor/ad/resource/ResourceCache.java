/*
 * Keeps two process-wide stores. The first is a list of ResourceEntry objects searched by ad key
 * and cell name. The second is a string map that memoises a context string per index. queryCells
 * and clearEntries lock on the list, while the map and getOrBuildContext are not synchronized.
 */
package com.soldedor.ad.resource;

import android.text.TextUtils;

import com.soldedor.ad.resource.model.ResourceEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResourceCache {
    /**
     * Shared list; every read and clear here locks on this instance, so any other writer must lock
     * on it too.
     */
    private static List<ResourceEntry> entries = new ArrayList<ResourceEntry>();
    private static String version;

    private static StringBuilder builder = null;

    public static String getVersion() {
        return version;
    }

    public static void clearEntries() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Returns one map per match, with keys cell_name and js_string, ordered first by requested
     * name and then by list order. A name that matches several entries yields several maps, and an
     * unmatched name yields none. For example, names [a, b] with entries b, a, a for this ad key
     * give a, a, b.
     */
    public static List<Map<String, String>> queryCells(String adkey, List<String> cellNames) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        synchronized (entries) {
            for (int i = 0; i < cellNames.size(); i++) {
                for (int j = 0; j < entries.size(); j++) {
                    // Throws NullPointerException if an entry has a null cell name or ad key.
                    if (entries.get(j).getCellName().equals(cellNames.get(i))
                            && entries.get(j).getAdKey().equals(adkey)) {
                        Map<String, String> tmp = new HashMap<String, String>();
                        tmp.put("cell_name", cellNames.get(i));
                        tmp.put("js_string", entries.get(j).getJsString());
                        result.add(tmp);
                    }
                }
            }
            return result;
        }
    }

    public static Map<String, String> cache = new HashMap<String, String>();

    /**
     * Returns context followed by a newline and index.context= plus {type:data} as JSON, memoised
     * by index. A cached value wins even if context, type or data differ on a later call. For
     * example, index 3, context x, type img and data u give x, a newline, then
     * 3.context={"img":"u"}. Returns null only when building the JSON throws, for example on a
     * null type.
     */
    public static String getOrBuildContext(String index, String context, String type, String data) {
        String contextString;
        // An empty cached string counts as a miss and is rebuilt.
        if (cache == null || TextUtils.isEmpty(cache.get(index))) {
            StringBuilder builder = new StringBuilder(context);
            try {
                JSONObject ad = new JSONObject();
                ad.put(type, data);
                builder.append("\n").append(index).append(".context=").append(ad.toString());
                contextString = builder.toString();
                builder.delete(0, builder.length());
                if (cache != null) {
                    cache.put(index, contextString);
                }
                return contextString;
            } catch (Exception e) {
                builder.delete(0, builder.length());
            }
            return null;
        } else {
            contextString = cache.get(index);
            return contextString;
        }
    }

    public static void clearCache() {
        if (cache != null)
            cache.clear();
    }
}
