/*
 * Gson deserializer that turns a short-url response into a ShareShortUrlResult whose params map
 * holds the data object's entries as strings. A response without code 0 or without data yields a
 * result with null params rather than an error.
 */
package com.sankuai.android.share.request;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 返回体形如：{"code":0,"data":{}}
 * 仅在code为0时把data中的键值解析出来
 */
public class ShareResponseDeserializer implements JsonDeserializer {

    static {
        com.meituan.android.paladin.b.a("82f3992d8d832c9a1d198ec31a7f662f");
    }

    @Override
    public Object deserialize(JsonElement rawResponse, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Delegates so the typed parser can also be called directly with a ShareShortUrlResult
        // return type.
        return parseShareShortUrlResult(rawResponse, typeOfT, context);
    }

    public ShareShortUrlResult parseShareShortUrlResult(JsonElement rawResponse, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ShareShortUrlResult result = new ShareShortUrlResult();
        // A response that is not a JSON object makes getAsJsonObject throw.
        JsonObject object = rawResponse.getAsJsonObject();
        // Example: {"code":0,"data":{"a":"1","b":2}} gives params {a=1, b=2};
        // {"code":1,"data":{...}} skips this block and returns a result with null params.
        if (object.has("code") && object.get("code").getAsInt() == 0 && object.has("data")) {
            JsonObject dataObject = object.get("data").getAsJsonObject();
            if (dataObject != null) {
                Set<Map.Entry<String, JsonElement>> entrySet = dataObject.entrySet();
                if (entrySet != null) {
                    Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
                    Map<String, String> params = new HashMap<>();
                    while (iterator.hasNext()) {
                        Map.Entry<String, JsonElement> entry = iterator.next();
                        // A JsonObject holds each key once, so each put adds a new entry; numeric
                        // values come out in their string form.
                        params.put(entry.getKey(), entry.getValue().getAsString());
                    }
                    result.params = params;
                }
            }
        }
        return result;
    }
}
