/*
 * Turns a passport response body into the asked type: the body is parsed once into a JSON tree, a
 * top-level object holding an object-valued error is thrown as ApiException, and only other bodies
 * reach the Gson adapter. convert reads only the adapter field.
 */
package com.meituan.passport.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Reads a passport answer: an {"error": {"code", "message", "type", "data"}} body becomes an
 * ApiException, anything else is read as the asked type.
 */
class JsonResponseConverter<T> implements Converter<ResponseBody, T> {

    final Gson gson;
    final TypeAdapter<T> adapter;
    final Type type;

    JsonResponseConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        JsonElement json = read(body);
        return adapter.fromJsonTree(json);
    }

    /** The answer's JSON, once a refusal has been turned into its ApiException. */
    JsonElement read(ResponseBody body) throws IOException {
        JsonElement json;
        try {
            // Gson parse failures are runtime exceptions; they are rethrown as IOException, and
            // the body is closed whether parsing works or not.
            json = new JsonParser().parse(body.string());
        } catch (RuntimeException e) {
            throw new IOException("bad passport answer", e);
        } finally {
            body.close();
        }
        // Only an object-valued error counts: {"error":"x"} or {"error":null} falls through and is
        // read as the normal type.
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("error")
                && json.getAsJsonObject().get("error").isJsonObject()) {
            JsonObject error = json.getAsJsonObject().getAsJsonObject("error");
            ApiException e = new ApiException(string(error, "message"),
                    error.has("code") ? error.get("code").getAsInt() : -1, string(error, "type"));
            if (error.has("data") && !error.get("data").isJsonNull()) {
                JsonElement data = error.get("data");
                // A primitive such as "abc" is kept as abc; an object such as {"t":1} is kept as
                // its JSON text.
                e.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            }
            throw e;
        }
        return json;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
