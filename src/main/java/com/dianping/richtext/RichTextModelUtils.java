/*
 * Keeps one static Gson, built once in the static block, whose hierarchy adapter sends
 * ButterflyContentInfo and every subclass through RichTextDeserializer; fromJson and
 * toRichTextString both go through it.
 */
package com.dianping.richtext;

import com.dianping.richtext.model.ButterflyContentInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.meituan.android.paladin.b;

import java.lang.reflect.Type;

public class RichTextModelUtils {

    private static Gson ricTexthGson;

    static {
        b.a("a067cc12f01f6fa9b457c3f89c62f57f");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(ButterflyContentInfo.class, new RichTextDeserializer());
        ricTexthGson = gsonBuilder.create();
    }

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        Object object = ricTexthGson.fromJson(json, (Type) classOfT);
        // Primitives.wrap turns a primitive class such as int.class into Integer.class, so the
        // cast succeeds on the boxed value Gson returns.
        return Primitives.wrap(classOfT).cast(object);
    }

    public static String toRichTextString(Object src) {
        return ricTexthGson.toJson(src);
    }
}
