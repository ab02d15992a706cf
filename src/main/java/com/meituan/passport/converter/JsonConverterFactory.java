/*
 * Picks Retrofit body converters by target type: Bitmap responses go to BitmapConverter,
 * BaseResult types go to BaseResultConverter, and everything else goes to the plain JSON response
 * converter. Every request body is serialized as JSON with the same Gson instance that backs the
 * response adapters.
 */
package com.meituan.passport.converter;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.meituan.passport.pojo.BaseResult;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class JsonConverterFactory extends Converter.Factory {

    static {
        com.meituan.android.paladin.b.a("73bba893f8ed2d35a5aae450980aa029");
    }

    /**
     * Uses a Gson with default settings; create accepts a configured Gson instead.
     */
    public static JsonConverterFactory createDefault() {
        return create(new Gson());
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }
    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The type is compared by identity with Bitmap.class, so only that exact type gets the
        // bitmap decoder.
        if (type == Bitmap.class) {
            return new BitmapConverter();
        }
        // The raw type strips generics, so BaseResult<User> and plain BaseResult both match, while
        // the adapter is still built from the full parameterized type.
        Type rawType = $Gson$Types.getRawType(type);
        if (rawType == BaseResult.class) {
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new BaseResultConverter<>(gson, adapter, type);
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseConverter<>(gson, adapter, type);
    }

    //将bean对象或String转化成网络请求加过程中所需要的RequestBody对象
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Annotations are not consulted, so every request body parameter type is written as JSON.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }
}
