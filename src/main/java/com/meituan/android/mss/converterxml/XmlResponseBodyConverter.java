/*
 * Reads an XML response body into an instance of a fixed class with a Simple XML Serializer,
 * closing the body afterwards.
 */
package com.meituan.android.mss.converterxml;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;

import org.simpleframework.xml.Serializer;

public final class XmlResponseBodyConverter<T> implements Converter {
    private final Class<T> type;
    private final Serializer serializer;
    private final boolean strict;

    static {
        b.a("64cd85c6f3f42be5ef539081b9652c1a");
    }

    @Override
    public Object convert(Object value) throws IOException {
        return fromResponseBody((ResponseBody)value);
    }


    public XmlResponseBodyConverter(Class<T> type, Serializer serializer, boolean strict) {
        this.type = type;
        this.serializer = serializer;
        this.strict = strict;
    }

    public T fromResponseBody(ResponseBody value) throws IOException {
        try {
            // Parses straight from the body's source stream, honouring the strict flag from the
            // factory.
            T read = serializer.read(type, value.source(),strict);
            if(read != null) {
                return read;
            }
            // A null result counts as a failure rather than being returned.
            throw new IllegalStateException("Could not deserialize body as " + type);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Checked serializer exceptions other than IOException are wrapped in
            // RuntimeException.
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on every failure, so the body is always released.
            value.close();
        }

    }
}
