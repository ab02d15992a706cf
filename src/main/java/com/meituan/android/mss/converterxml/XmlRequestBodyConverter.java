/*
 * Serializes a value to UTF-8 XML with a Simple XML Serializer and wraps the bytes as an
 * application/xml request body.
 */
package com.meituan.android.mss.converterxml;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;

import okio.Buffer;

import org.simpleframework.xml.Serializer;

public class XmlRequestBodyConverter<T> implements Converter {

    private final Serializer serializer;

    static {
        b.a("8444f524eab2e3e90ab7229fd3a37cc2");
    }

    @Override
    public Object convert(Object value) throws IOException {
        // Unchecked cast; a value of the wrong type fails inside the serializer.
        return toRequestBody((T)value);
    }

    XmlRequestBodyConverter(Serializer serializer) {
        this.serializer = serializer;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        Buffer buffer = new Buffer();

        try {
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), "UTF-8");
            serializer.write(value, writer);
            // OutputStreamWriter buffers characters, so without this flush the trailing bytes
            // would be missing from the buffer.
            writer.flush();
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return RequestBodyBuilder.build(buffer.readByteArray(), "application/xml; charset=UTF-8");
    }
}
