/*
 * Wraps one shared, preconfigured Gson instance for converting between objects and JSON. The
 * conversion methods catch every exception, log it through EpassportPrint, and return null instead
 * of throwing. parseStrToJsonObj is the exception: it does not catch anything.
 */
package com.meituan.epassport.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.meituan.android.paladin.b;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {
    static {
        b.a("dda4f67a64823298a4c55f39cdb1fab2");
    }

    private static final String TAG = "GsonUtil";

    /**
     * Built once and shared by all methods, and also exposed through gson(). It writes null fields
     * explicitly and parses leniently. A Date is written as a JSON string of its epoch
     * milliseconds, so Date(1500) becomes "1500". It is read back with getAsLong, which accepts
     * either that string or a bare number.
     */
    private static final Gson sGson = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    return new JsonPrimitive(String.valueOf(src.getTime()));
                }
            })
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsLong());
                }
            })
            .setLenient()
            .create();

    /**
     * Returns null when serialization fails. The failure is visible only while
     * EpassportPrint.LOG_DEBUG is true.
     */
    public static String toJson(Object obj) {
        String json = null;
        try {
            json = sGson.toJson(obj);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return json;
    }

    /**
     * fromJson.
     *
     * @param json  json str
     * @param clazz clazz
     * @param <T>   type
     * @return java bean
     * @throws JsonSyntaxException json syntax exception
     */
    public static <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
        // Despite the throws clause, every exception is caught here, so callers see null for
        // malformed input rather than a JsonSyntaxException.
        T obj = null;
        try {
            obj = sGson.fromJson(json, clazz);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return obj;
    }

    /**
     * fromJson.
     *
     * @param json  jsonObject
     * @param clazz clazz
     * @param <T>   type
     * @return java bean
     * @throws JsonSyntaxException json syntax exception
     */
    public static <T> T fromJson(JsonElement json, Class<T> clazz) throws JsonSyntaxException {
        // Same contract as the String overload: any failure is logged and yields null.
        T obj = null;
        try {
            obj = sGson.fromJson(json, clazz);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return obj;
    }

    /**
     * fromJson for json array.
     *
     * @param json json str
     * @param type type of obj
     * @param <T>  detail type
     * @return java bean
     * @throws JsonSyntaxException json syntax exception
     */
    public static <T> T fromJson(String json, Type type) throws JsonSyntaxException {
        // Use this overload with a Type, such as one from a TypeToken, for generic targets like
        // lists, which a Class cannot describe. Failures yield null.
        T obj = null;
        try {
            obj = sGson.fromJson(json, type);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return obj;
    }

    public static Gson gson() {
        return sGson;
    }

    /**
     * Unlike the other helpers, this one is not guarded. Malformed JSON, or JSON whose root is not
     * an object, throws to the caller.
     */
    public static JsonObject parseStrToJsonObj(String jsonStr) {
        JsonParser parser = new JsonParser();
        return parser.parse(jsonStr).getAsJsonObject();
    }
}
