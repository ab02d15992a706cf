/*
 * Gives Retrofit a converter for each body type it asks about: a Gson type adapter is looked up
 * for that type and wrapped in a request or response converter, and the response side also gets
 * the type itself. Instances come only from create, so all converters of one factory share the
 * same default Gson.
 */
package com.meituan.doraemon.api.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converts the Doraemon server's JSON with Gson: request bodies as JSON, and answers unwrapped
 * from their data (or turned into a DoraemonHttpResponseException when they carry an error).
 */
public final class DoraemonGsonConverterFactory extends Converter.Factory {
    /**
     * Shared by both converter kinds; Gson caches adapters, so asking again for the same type is
     * cheap.
     */
    private final Gson gson;

    private DoraemonGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static DoraemonGsonConverterFactory create() {
        return new DoraemonGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // TypeToken.get keeps generic arguments, so a type such as List<Foo> gets an adapter for
        // Foo elements.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DoraemonGsonResponseBodyConverter<>(gson, adapter, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DoraemonGsonRequestBodyConverter<>(gson, adapter);
    }
}
