/*
 * Gson deserializer that unwraps a response envelope, parsing only the object under the 'data' key
 * into ImageUploadServiceData with a fresh Gson. It returns null when the key is missing or that
 * parse throws; an element that is not a JSON object makes getAsJsonObject throw.
 */
package com.sankuai.meituan.android.knb.http;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.image.ImageUploadServiceData;

import java.lang.reflect.Type;

public class ImageUploadServiceDataDeserializer implements JsonDeserializer<ImageUploadServiceData> {
    static {
        b.a("f87cd51b01755abdd7e19fe219c27afe");
    }

    @Override
    public ImageUploadServiceData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = jsonElement.getAsJsonObject();
        if (obj.has("data")) {
            try {
                return new Gson().fromJson(obj.get("data"), ImageUploadServiceData.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
