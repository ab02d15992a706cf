/*
 * Builds Gson-backed converters: response bodies are parsed from UTF-8 JSON into the requested
 * type, and request values are serialized into UTF-8 JSON bodies. Each converter looks up its Gson
 * type adapter once, when it is created, and reuses it for every value it converts. A response
 * must hold exactly one JSON value.
 */
package com.sankuai.meituan.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Converts JSON response bodies to the declared types, and request bodies to JSON, with Gson.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null means this factory supplies no converter for ResponseBody, so the raw
        // body is not parsed.
        if (type == ResponseBody.class) {
            // the raw body is handed out as it is
            return null;
        }
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // Always decoded as UTF-8; a charset named in the body's content type is not
                // consulted.
                Reader reader = new InputStreamReader(value.source(), StandardCharsets.UTF_8);
                try {
                    JsonReader jsonReader = gson.newJsonReader(reader);
                    Object result = adapter.read(jsonReader);
                    // Rejects trailing content: for a body such as {"a":1}{"b":2} the first object
                    // is read, peek then finds another BEGIN_OBJECT instead of END_DOCUMENT, and
                    // the conversion fails.
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                    return result;
                } finally {
                    // Closing the reader also closes the body's stream, whether parsing succeeded
                    // or threw.
                    reader.close();
                }
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        // Cast to an Object adapter so that the converter can take any value; a value of a
        // different type fails inside the adapter at write time.
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                JsonWriter writer = gson.newJsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                adapter.write(writer, value);
                // Closing flushes the writer's buffered characters into out; without it the byte
                // array below could be empty or cut short.
                writer.close();
                // The content type is fixed to JSON in UTF-8, matching the writer's encoding.
                return RequestBodyBuilder.build(out.toByteArray(), "application/json; charset=UTF-8");
            }
        };
    }
}
