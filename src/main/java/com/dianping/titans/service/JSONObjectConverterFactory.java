/*
 * Turns a JSONObject request body into UTF-8 JSON text with a JSON content type; for any other
 * body type it answers null, so Retrofit keeps looking.
 */
package com.dianping.titans.service;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Retrofit;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Sends a JSONObject request body (the bundle servers' requests) as its JSON text; other types are
 * left to the next converter.
 */
public final class JSONObjectConverterFactory extends Converter.Factory {
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        // The match is exact, so a subclass of JSONObject is not handled here; the null return
        // passes it to the next converter factory.
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<JSONObject, RequestBody>() {
            @Override
            public RequestBody convert(JSONObject value) {
                // Bytes come from toString(), so an object holding {"a":1} is sent as those seven
                // bytes.
                return RequestBodyBuilder.build(value.toString().getBytes(StandardCharsets.UTF_8),
                        "application/json; charset=UTF-8");
            }
        };
    }
}
