/*
 * Turns prefetch parameter templates parsed from JSON into plain Java lists and HashMaps.
 * Placeholder strings are swapped for live values from MainBoard (prefix "${m:") or from the page
 * URI's query (prefix "${s:"). The results can be flattened into a sorted canonical string, pruned
 * by a nested blacklist and converted back to a JSONObject through Gson.
 */
package com.dianping.prefetch;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.mainboard.MainBoard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefetchUtils {
    static {
        com.meituan.android.paladin.b.a("8da103d51b7c249d0770ed3f6051bece");
    }

    /**
     * Example: "${s:id|shopid}" with a URI holding shopid=5 but no id tries id (empty), then
     * shopid, and returns "5". When no candidate matches, a MainBoard placeholder or a query
     * placeholder with a URI becomes "", while a query placeholder with a null URI is returned
     * unchanged.
     */
    private static String transformParam(String str, Uri uriParam) {
        boolean main = str.startsWith("${m:");
        boolean src = str.startsWith("${s:");
        if ((main || src) && str.endsWith("}")) {
            // Drops the four-character prefix and the closing brace, then splits the candidate
            // keys on the literal pipe.
            String[] params = str.substring(4, str.length() - 1).split("\\|");
            if (params != null && params.length > 0) {
                // 按"|"分隔的候选key依次取值,取到第一个有效值即返回
                for (String p : params) {
                    if (main) {
                        final Object o = MainBoard.getInstance().getData(p);
                        if (o != null) {
                            return o.toString();
                        }
                    } else if (src && uriParam != null) {
                        String value = uriParam.getQueryParameter(p);
                        if (!TextUtils.isEmpty(value)) {
                            return value;
                        }
                    }
                }
                if (main || uriParam != null) {
                    return "";
                }
            }
            return str;
        }
        return str;
    }

    /**
     * Keys are sorted, so maps with the same entries give the same string whatever their insertion
     * order. Nested maps recurse inside braces, e.g. {b=2, a={c=1}} gives "{a={c=1}&b=2}". Other
     * values use string concatenation, so a null prints as "null".
     */
    public static String generateUrl(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder("{");
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        List<String> paramList = new ArrayList<>();
        for (String key : keys) {
            Object value = params.get(key);
            if (value instanceof Map) {
                paramList.add(key + "=" + generateUrl((Map<String, Object>) value));
            } else {
                paramList.add(key + "=" + value);
            }
        }
        sb.append(TextUtils.join("&", paramList));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Recursively converts JSONArray to List and JSONObject to HashMap, resolves placeholder
     * strings through transformParam and returns numbers, booleans and JSONObject.NULL as they
     * are.
     */
    public static Object formatParams(Object obj, Uri uri) throws JSONException {
        if (obj instanceof JSONArray) {
            JSONArray array = (JSONArray) obj;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(formatParams(array.opt(i), uri));
            }
            return list;
        } else if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, formatParams(json.get(key), uri));
            }
            return map;
        } else if (obj instanceof String) {
            return transformParam((String) obj, uri);
        } else {
            return obj;
        }
    }

    /**
     * Prunes params in place. A key is removed outright unless both its blacklist value and its
     * real value are HashMaps; in that case only the nested blacklisted keys go, and the parent is
     * dropped if it ends up empty. Example: params {a={x=1,y=2}, b=3} with blacklist {a={x=0},
     * b=0} leaves {a={y=2}}.
     */
    public static void filterBlack(HashMap<String, Object> params, Map<String, Object> blackArgsFilter) {
        for (String blackKey : blackArgsFilter.keySet()) {
            Object blackArgs = blackArgsFilter.get(blackKey);
            Object realArgs = params.get(blackKey);
            if (realArgs != null && blackArgs instanceof HashMap && realArgs instanceof HashMap) {
                HashMap<String, Object> real = (HashMap<String, Object>) realArgs;
                filterBlack(real, (HashMap<String, Object>) blackArgs);
                if (real.size() == 0) {
                    //如果真正的参数被全部卸载了,把真正的参数给干掉
                    params.remove(blackKey);
                }
            } else {
                params.remove(blackKey);
            }
        }
    }

    /**
     * Round-trips through a Gson JSON string so nested maps and lists become org.json types; any
     * exception yields null.
     */
    public static JSONObject transformToJson(HashMap<String,Object> transformMap) {

        try {
            Gson gson = new GsonBuilder().create();
            String mapString = gson.toJson(transformMap);
            JSONObject jsonObject = new JSONObject(mapString);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }
}
