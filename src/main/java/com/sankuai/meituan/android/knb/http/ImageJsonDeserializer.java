/*
 * Turns a JSON object into an ImageData by reading only its "data" member. It returns null when
 * that member is absent or cannot be parsed.
 */
package com.sankuai.meituan.android.knb.http;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.android.knb.image.ImageData;

import java.lang.reflect.Type;

public class ImageJsonDeserializer implements JsonDeserializer {
    static {
        com.meituan.android.paladin.b.a("f87cd51b01755abdd7e19fe219c27afe");
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeImage(json, typeOfT, context);
    }

    public ImageData deserializeImage(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws when the element is not a JSON object, so an array or primitive
        // is not turned into null here and the exception reaches the caller.
        JsonObject jsonObj = json.getAsJsonObject();
        if (jsonObj.has("data")) {
            try {
                // A fresh Gson without this adapter parses the inner object, so ImageData is read
                // by plain reflection and this deserializer is not entered again. Any parse error
                // becomes null.
                return new Gson().fromJson(jsonObj.get("data"), ImageData.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
