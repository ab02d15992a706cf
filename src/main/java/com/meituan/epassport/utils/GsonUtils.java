/*
 * Wraps one shared, preconfigured Gson instance so callers can convert to and from JSON without
 * handling exceptions. Both methods log a warning and return null on any failure.
 */
package com.meituan.epassport.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtils {
    private static final Gson GSON;

    static {
        com.meituan.android.paladin.b.a("dda4f67a64823298a4c55f39cdb1fab2");
        // serializeNulls writes null fields explicitly. A Date is written as a string of epoch
        // milliseconds and read back with getAsLong, which accepts that numeric string. Lenient
        // mode also accepts loosely formed JSON.
        GSON = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(String.valueOf(src.getTime()));
                    }
                })
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        return new Date(json.getAsLong());
                    }
                })
                .setLenient()
                .create();
    }

    public static String toJson(Object src) {
        try {
            return GSON.toJson(src);
        } catch (Exception e) {
            EpassportPrint.w("GsonUtil", e.getMessage());
            return null;
        }
    }

    /**
     * Despite the throws clause, no exception escapes. A parse failure returns null, as does empty
     * input, so callers must check for null.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            EpassportPrint.w("GsonUtil", e.getMessage());
            return null;
        }
    }

}
