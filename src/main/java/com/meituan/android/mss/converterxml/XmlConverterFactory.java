/*
 * Retrofit converter factory that turns XML response bodies into objects, and objects into XML
 * request bodies, with a Simple XML Serializer. Both converters are offered only when the target
 * type is a plain Class. Parameterized types such as List<T> get null, so Retrofit moves on to the
 * next factory. Instances come only from the static creators, which always use strict reading.
 */
package com.meituan.android.mss.converterxml;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Deprecated
public final class XmlConverterFactory extends Converter.Factory {

  private final Serializer serializer;
  private final boolean strict;

    static {
        b.a("aa0de1c3044afd60d3b2b8b83f84759f");
    }

  /**
   * Create an instance using a default {@link Persister} instance for conversion.
   */
  public static XmlConverterFactory createDefault() {
    // Persister with its default settings.
    return create(new Persister());
  }

  /**
   * Create an instance using {@code serializer} for conversion, in strict mode.
   */
  public static XmlConverterFactory create(Serializer serializer) {
    // Strict mode makes reading fail on XML elements the target class does not map.
    return new XmlConverterFactory(serializer, true);
  }

  private XmlConverterFactory(Serializer serializer, boolean strict) {
    this.serializer = serializer;
    this.strict = strict;
  }

  @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // Null tells Retrofit this factory cannot handle the type.
    if (!(type instanceof Class<?>)) {
      return null;
    }
    Class<?> cls = (Class<?>) type;
    return new XmlResponseBodyConverter<>(cls, serializer, strict);
  }

  @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    if (!(type instanceof Class<?>)) {
      return null;
    }
    return new XmlRequestBodyConverter<>(serializer);
  }

}
