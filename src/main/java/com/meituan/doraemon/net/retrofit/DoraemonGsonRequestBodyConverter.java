/*
 * Serializes an outgoing value to JSON for a Retrofit request body. The value is written through
 * the Gson TypeAdapter into an in-memory okio buffer as UTF-8. Those bytes become a body labelled
 * as UTF-8 JSON.
 */
package com.meituan.doraemon.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okio.Buffer;

/**
 * RequestBody convertor
 */
public class DoraemonGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    static {
        b.a("3ee3eef6bd19e051fe9230bc350bca68");
    }

    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    DoraemonGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        // Going through gson.newJsonWriter applies the Gson instance's writer settings rather than
        // JsonWriter defaults.
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter, which may still hold encoded characters; reading
        // the buffer before this could give truncated JSON.
        jsonWriter.close();
        return RequestBodyBuilder.build(buffer.readByteString().toByteArray(), CONTENT_TYPE);
    }
}
