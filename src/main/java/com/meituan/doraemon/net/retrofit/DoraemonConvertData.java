/*
 * Contract for types that build themselves from a parsed JSON tree; the response converter creates
 * implementers through a no-argument constructor and calls convert on them.
 */
package com.meituan.doraemon.net.retrofit;

import com.google.gson.JsonElement;

import java.io.IOException;

/**
 * convert data
 */
public interface DoraemonConvertData<T> {

    T convert(JsonElement element) throws IOException;
}
