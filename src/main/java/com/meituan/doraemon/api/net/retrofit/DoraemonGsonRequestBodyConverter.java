/*
 * Serializes a value to UTF-8 JSON bytes with a Gson TypeAdapter and wraps them as a request body
 * typed application/json; charset=UTF-8. The Gson instance supplies the JsonWriter settings, while
 * the adapter decides the JSON shape of the value.
 */
package com.meituan.doraemon.api.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okio.Buffer;

/**
 * 将从Gson解析出来的对象序列化为规范的RequestBody
 */
public class DoraemonGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    static {
        PaladinResources.record("83255eef17ada383fbcd9c54900da1c8");
    }

    DoraemonGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // The JSON is built fully in an in-memory okio buffer before any body exists, so the body
        // length is known.
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter into the buffer; reading the buffer before this
        // step could miss the tail of the JSON.
        jsonWriter.close();
        // readByteString drains the buffer into one byte array that becomes the body content.
        return RequestBodyBuilder.build(buffer.readByteString().toByteArray(), CONTENT_TYPE);
    }
}
