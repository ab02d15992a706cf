/*
 * DoraemonGsonResponseBodyConverter creates implementing classes reflectively with a no-argument
 * constructor and passes them the whole parsed body.
 */
package com.meituan.doraemon.api.net.retrofit;

import com.google.gson.JsonElement;

import java.io.IOException;

/**
 * 转化服务器返回的Json中的局部内容到目标对象
 * @param <T> 目标类型
 */
public interface DoraemonConvertData<T> {

    T convert(JsonElement json) throws IOException;

}
