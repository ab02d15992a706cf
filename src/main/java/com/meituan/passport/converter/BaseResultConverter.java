package com.meituan.passport.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.reflect.Type;

/**
 * Reads an answer into a BaseResult (its payload under "data"); a refusal becomes an ApiException
 * the same way as for any other answer.
 */
class BaseResultConverter<T> extends JsonResponseConverter<T> {

    BaseResultConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        super(gson, adapter, type);
    }
}
