package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Turns a Call into a service method's declared return type (an Observable, ...). The Factory
 * hands out an adapter for a return type, or null when it does not handle it.
 */
public interface CallAdapter<T> {
    /** The type of the response body the adapted value carries. */
    Type responseType();

    <R> T adapt(Call<R> call);

    abstract class Factory {
        public abstract CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);

        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            Type t = type.getActualTypeArguments()[index];
            if (t instanceof java.lang.reflect.WildcardType) {
                return ((java.lang.reflect.WildcardType) t).getUpperBounds()[0];
            }
            return t;
        }

        protected static Class<?> getRawType(Type type) {
            if (type instanceof Class<?>) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) type).getRawType();
            }
            if (type instanceof java.lang.reflect.GenericArrayType) {
                return Object[].class;
            }
            if (type instanceof java.lang.reflect.WildcardType) {
                return getRawType(((java.lang.reflect.WildcardType) type).getUpperBounds()[0]);
            }
            return Object.class;
        }
    }
}
