/*
 * Gson deserializer that picks the concrete rich-text model from the type field: 1 gives
 * ButterflyImageInfo, and any other value gives ButterflyTextInfo. The type is read from the short
 * key, then from its long name in keyMaps, and defaults to 0 when neither is present.
 */
package com.dianping.richtext;

import com.dianping.richtext.model.ButterflyContentInfo;
import com.dianping.richtext.model.ButterflyImageInfo;
import com.dianping.richtext.model.ButterflyTextInfo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.meituan.android.paladin.b;

import java.lang.reflect.Type;

public class RichTextDeserializer implements JsonDeserializer<ButterflyContentInfo>{
    private static Gson gson;

    static {
        b.a("eef8a6add177d2633c25ee65bf4dc0ac");
        // A plain Gson with no registered adapters, so parsing the concrete class does not route
        // back into this deserializer.
        gson = new Gson();
    }

    public ButterflyContentInfo deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        if (!(je instanceof JsonObject)) {
            // Input that is not an object yields an empty text model instead of failing.
            return new ButterflyTextInfo();
        }
        JsonObject object = je.getAsJsonObject();
        int objectType = 0;
        if (object.has(RichTextKey.TYPE)) {
            objectType = object.get(RichTextKey.TYPE).getAsInt();
        }else{
            objectType = object.has(RichTextKey.keyMaps.get(RichTextKey.TYPE)) ? object.get(RichTextKey.keyMaps.get(RichTextKey.TYPE)).getAsInt() : 0;
        }
        if (objectType == 1) {
            return gson.fromJson(object, ButterflyImageInfo.class);
        } else {
            return gson.fromJson(object, ButterflyTextInfo.class);
        }
    }
}
