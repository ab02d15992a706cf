/*
 * Static helpers that turn prefetch configuration into concrete request values. resolveJsonValue
 * walks a JSON config recursively and hands each string to resolveTemplate. resolveTemplate splits
 * the text between the braces with splitRules and returns the first rule that resolveRule maps to
 * a non-null value. resolveRule looks up the model stored for the schema URL and picks a source by
 * the rule's prefix: a PrefetchManager query, a URL query parameter or the web store's expression
 * evaluator. The other helpers extract or prune template entries in nested maps, convert and
 * deep-copy maps through the shared Gson instance, read files or streams into strings, and report
 * the app id.
 */
package com.dianping.prenetwork;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefetchUtils {

    static {
        com.meituan.android.paladin.b.a("72c333c33bd5e23ad6c9651b1ae45925");
    }

    //静态方法：根据表达式获取值
    public static String resolveRule(String rule, String schemaUrl) {

        // The stored model, if any, supplies the page URL whose query string URL rules read and
        // which JS rules receive; with no model both get a null Uri.
        PrefetchModel model = PrefetchModelStore.getInstance().getModel(schemaUrl);
        Uri uri = model == null ? null : Uri.parse(model.schemaUrl);

        // A rule is a lookup only when it has both a known prefix and "=>". Anything else skips
        // every branch and is returned unchanged as a literal. The prefix tests are plain
        // startsWith checks.
        boolean isKNB = rule.startsWith("KNB.") && rule.contains("=>");
        boolean isMC = rule.startsWith("MC.") && rule.contains("=>");
        boolean isURL = rule.startsWith("URL") && rule.contains("=>");
        boolean isCustom = rule.startsWith("CUSTOM") && rule.contains("=>");
        boolean isMB = rule.startsWith("MB") && rule.contains("=>");
        boolean isJs = rule.startsWith("JS") && rule.contains("=>");

        String rulePath = "";
        // Everything after the first "=>", trimmed, is the path or key, e.g. "KNB.user => id"
        // gives "id"; without "=>" it stays empty, but then no branch uses it.
        if (rule.contains("=>")) {
            rulePath = rule.substring(rule.indexOf("=>") + 2).trim();
        }

        if (isKNB) {
            // The caller name lies between the prefix and the first "=>", trimmed: "KNB.user =>
            // id" queries caller "user" with path "id".
            String callerName = rule.substring(rule.indexOf("KNB.") + 4, rule.indexOf("=>")).trim();
            return PrefetchManager.getInstance().queryPageData(callerName, rulePath);
        }

        if (isMC) {
            // Same split as KNB: "MC.city=>cityId" queries provider "city" with path "cityId".
            String providerName = rule.substring(rule.indexOf("MC.") + 3, rule.indexOf("=>")).trim();
            return PrefetchManager.getInstance().queryProvider(providerName, rulePath);
        }

        if (isURL) {
            // Reads the query parameter named by the path, e.g. "URL=>shopId" on a page URL ending
            // "?shopId=12" gives "12"; null when no model is stored or the parameter is absent.
            return uri == null ? null : uri.getQueryParameter(rulePath);
        }

        if (isMB) {
            return PrefetchManager.getInstance().getProviderExtra(rulePath);
        }

        if (isCustom) {
            return PrefetchManager.getInstance().getProviderValue(rulePath);
        }

        if (isJs) {
            return evaluateExpression(rulePath, uri);
        }

        // A rule that matched no prefix is a literal, so resolveTemplate takes it as a non-null
        // result and stops there.
        return rule;
    }

    /**
     * Any exception from the web store is logged and turns into null, which lets resolveTemplate
     * fall through to its next rule.
     */
    public static String evaluateExpression(String expression, Uri uri) {
        String resultStr = null;
        try {
            resultStr = PrefetchManager.getInstance().getWebStore().evaluate(expression, uri);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return resultStr;
    }

    //静态方法：根据template获取解析值
    public static String resolveTemplate(String templString, String schemaUrl) {
        // Only strings starting with "$" or "*" and holding both braces count as templates; "abc"
        // or "${x" without a closing brace are plain values returned as they are.
        boolean isTemplate = (templString.startsWith("$") || templString.startsWith("*")) && templString.contains("{") && templString.contains("}");
        if (!isTemplate) {
            return templString;
        }

        //解析{}内的值
        List<String> rules = splitRules(templString.substring(templString.indexOf("{") + 1, templString.lastIndexOf("}")));
        // The rules are the text from just after the first "{" to just before the last "}", so
        // "${URL=>a, MC.p=>b}" yields "URL=>a" and "MC.p=>b", tried in order as fallbacks. Null
        // comes back only when every rule resolves to null or the list is empty.
        for (String rule : rules) {
            String resolveRule = resolveRule(rule.trim(), schemaUrl);
            if (resolveRule != null) {
                return resolveRule;
            }
        }

        return null;
    }

    //静态方法：解析JsonObject
    public static Object resolveJsonValue(Object value, String schemaUrl) {
        // Rebuilds the JSON tree as plain Java collections: arrays become lists, objects become
        // maps, strings are resolved as templates and any other leaf becomes its toString text.
        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(resolveJsonValue(jsonArray.opt(i), schemaUrl));
            }
            return list;
        } else if (value instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object valueObj = resolveJsonValue(jsonObject.opt(key), schemaUrl);
                // Object keys whose resolved value is null are left out of the map, while a null
                // inside an array stays as a null list entry.
                if (valueObj != null) {
                    map.put(key, valueObj);
                }
            }
            return map;
        } else if (value instanceof String) {
            return resolveTemplate((String) value, schemaUrl);
        }
        return value.toString();
    }

    //静态方法：拆分多个expression
    public static List<String> splitRules(String rules) {
        // A list starting with "JS=>" is kept whole, since a JS expression may itself hold commas.
        // Other lists split on every comma and keep empty pieces (limit -1), so "URL=>a,,MC.p=>b"
        // gives three rules. The empty middle one resolves to itself in resolveRule.
        List<String> ruleList = new ArrayList<>();
        if (!TextUtils.isEmpty(rules)) {
            if (rules.startsWith("JS=>")) {
                ruleList.add(rules);
            } else {
                String[] array = rules.split(",", -1);
                for (String rule : array) {
                    ruleList.add(rule.trim());
                }
            }
        }
        return ruleList;
    }

    /**
     * Unlike splitRules, split without a limit drops trailing empty pieces: "a, b,," gives "a" and
     * "b", while an empty middle piece stays as "". Null or empty text gives an empty list.
     */
    public static List<String> splitCommaList(String text) {
        List<String> ruleList = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            String[] array = text.split(",");
            if (array.length > 0) {
                for (String str : array) {
                    ruleList.add(str.trim());
                }
            }
        }
        return ruleList;
    }

    /**
     * extractTemplateMap always returns a HashMap, so this cast cannot fail.
     */
    public static Object toMap(Object data) {
        return (Map) extractTemplateMap(data);
    }

    /**
     * Keeps only the parts of a JSON object that still need resolving: string values containing
     * "*{" and nested objects, recursed into. Nested objects without templates stay as empty maps.
     * Arrays and other values are skipped, a non-JSONObject input gives an empty map, and a
     * JSONException ends the walk with whatever was collected.
     */
    public static Object extractTemplateMap(Object data) {
        Map<String, Object> templateRequestMap = new HashMap<>();
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            try {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object obj = jsonObject.get(key);
                    if (obj instanceof String && ((String) obj).contains("*{")) {
                        templateRequestMap.put(key, obj);
                    } else if (obj instanceof JSONObject) {
                        templateRequestMap.put(key, extractTemplateMap(jsonObject.get(key)));
                    }
                }
            } catch (JSONException e) {

            }
        }
        return templateRequestMap;
    }

    /**
     * 删除requestMap中与templateMap匹配的key以及value；两边对应的value都是Map时递归处理，处理后为空的Map连同key一并删除
     *
     * @param requestMap  请求数据
     * @param templateMap 模板数据
     */
    public static void removeMatchingEntries(Map<String, Object> requestMap, Map<String, Object> templateMap) {
        // Keys alone decide what goes; the template's values only decide whether to recurse, never
        // whether the values match.
        if (templateMap == null) {
            return;
        }
        Set<String> keys = templateMap.keySet();
        for (String key : keys) {
            Object templateValue = templateMap.get(key);
            Object requestValue = requestMap.get(key);
            if (requestValue != null && (templateValue instanceof Map) && (requestValue instanceof Map)) {
                removeMatchingEntries((Map<String, Object>) requestValue, (Map<String, Object>) templateValue);
                // A nested map emptied by the recursion loses its key too, e.g. request {a:{b:1}}
                // with template {a:{b:"*{...}"}} removes b, then a.
                if (((Map<String, Object>) requestValue).size() == 0) {
                    requestMap.remove(key);
                }
            } else {
                // Any template key not backed by maps on both sides is removed whatever its value;
                // removing an absent key changes nothing.
                requestMap.remove(key);
            }
        }
    }

    /**
     * Converts through a JSON string made by the shared Gson instance; any serialization or parse
     * failure is logged and gives null.
     */
    public static JSONObject toJsonObject(Map<String, Object> map) {
        try {
            String json = PrefetchManager.getInstance().getGson().toJson(map);
            return new JSONObject(json);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Deep copy by a Gson round trip into a raw Map. Gson then rebuilds numbers as Double, so 3
     * comes back as 3.0. Failures are logged and give null.
     */
    public static Map copyMap(Map map) {
        try {
            Gson gson = PrefetchManager.getInstance().getGson();
            return gson.fromJson(gson.toJson(map), Map.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Null, a directory or a missing file gives an empty string; the opened stream is closed
     * inside readStream.
     */
    public static String readFile(File file) {
        if (file == null || file.isDirectory()) {
            return "";
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            return readStream(inputStream);
        } catch (FileNotFoundException e) {
            Logger.logException(e);
        }
        return "";
    }

    public static String readStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        ByteArrayOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            // Copies the stream into memory in 4 KB chunks. A read error is logged, and the bytes
            // read before it are still returned.
            byte[] bufferBytes = new byte[1024 * 4];
            for (int readNum = 0; (readNum = bufferedInputStream.read(bufferBytes)) != -1; ) {//检查数据读取完
                outputStream.write(bufferBytes, 0, readNum);//写入缓冲
            }
            outputStream.flush();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // Closing the buffered wrapper also closes the stream passed in, so callers need not
            // close it.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
        // toString decodes the collected bytes with the platform default charset.
        return outputStream == null ? "" : outputStream.toString();
    }

    /**
     * Returns the text between the first "JS=>" and the first "}", e.g. "*{JS=>a.js}" gives
     * "a.js"; null when either marker is missing or the input is empty.
     */
    public static String extractJsUrl(String jsUrl) {
        if (TextUtils.isEmpty(jsUrl)) {
            return null;
        }
        if (jsUrl.contains("JS=>") && jsUrl.contains("}")) {
            return jsUrl.substring(jsUrl.indexOf("JS=>") + 4, jsUrl.indexOf("}"));
        }
        return null;
    }


    /**
     * App id as text from the registered app provider, or an empty string when none is registered.
     */
    public static String currentAppId() {
        IAppProvider appProvider = AppProvider.instance();
        return appProvider != null ? String.valueOf(appProvider.getAppId()) : "";
    }


}
