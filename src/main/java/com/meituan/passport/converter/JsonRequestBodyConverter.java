/*
 * Serializes a value to JSON with a Gson TypeAdapter and wraps the resulting UTF-8 bytes as a
 * request body with a JSON content type.
 */
package com.meituan.passport.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

class JsonRequestBodyConverter<T> implements Converter {

    static {
        com.meituan.android.paladin.b.a("e7efd610b8f705e0d50eb9b3437b4cad");
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object o) throws IOException {
         return toRequestBody((T)o);
    }

    public JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * Builds the whole JSON in memory: the adapter writes through a UTF-8 writer into an okio
     * buffer, and the buffer's bytes then become the body.
     */
    public RequestBody toRequestBody(T value) throws IOException {
        okio.Buffer okBuffer = new okio.Buffer();
        Writer writer = new OutputStreamWriter(okBuffer.outputStream(), UTF8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter flushes characters still pending in the OutputStreamWriter into
        // the buffer. Reading the bytes before this step could yield truncated JSON.
        jsonWriter.close();
        return RequestBodyBuilder.build(okBuffer.readByteString().toByteArray(), "application/json; charset=UTF-8");
    }
}
