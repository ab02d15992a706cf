/*
 * Decodes a response body with the charset from its Content-Type, falling back to UTF-8, and
 * parses it into one JsonElement. If the target type, or one of its direct type arguments, is a
 * DoraemonConvertData class, a fresh instance of that class converts the whole element. Otherwise
 * the root object's data field is deserialized by Gson into the full target type, and an error
 * object becomes a DoraemonHttpResponseException. Subclasses can change the data key, the data
 * conversion and the error handling through the protected hooks.
 */
package com.meituan.doraemon.api.net.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {status: "success", code: 200, message: "success", data: [{}]} 这样的json解析得到data中的实体类
 * 异常情况：
 * 1.json大结构不是Object类型，如果是原生的数组类型，返回IOException: Root is not JsonObject
 * 2.json大结构缺少data字段，则认为失败
 *
 * @param <T> 与data结构相同的实体类
 */
public class DoraemonGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)";
    private static final String QUOTED = "\"([^\"]*)\"";
    private static final Pattern TYPE_SUBTYPE
            = Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");
    /**
     * PARAMETER captures the name in group 1, an unquoted value in group 2 and a quoted value in
     * group 3, which is why QUOTED_VALUE is 3.
     */
    private static final Pattern PARAMETER
            = Pattern.compile(";\\s*(?:"
            + TOKEN + "=(?:" + TOKEN + "|" + QUOTED + "))?");
    private static final int QUOTED_VALUE = 3;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    /**
     * The full target type, used both for the DoraemonConvertData lookup and for Gson
     * deserialization of data.
     */
    private final Type type;

    static {
        PaladinResources.record("ff37ea40536396bcf8c415d58bdeab2c");
    }

    DoraemonGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    /**
     * Code given to DoraemonHttpResponseException when the error object has no code field.
     */
    private static final int ERROR_CODE = 400;

    @Override
    public T convert(ResponseBody value) throws IOException {
        //获取指定的Class
        Class clazz = getConvertDataClass(type);
        // The body is read as one stream; it is closed in the finally block whatever the outcome.
        InputStream istream = value.source();
        try {
            InputStreamReader isReader = new InputStreamReader(istream, parse(value.contentType()));
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(isReader);

            // No DoraemonConvertData class was found, so the data and error envelope rules apply.
            if (clazz == null) {
                //走原先的处理方式
                return convert(jsonElement);
            }

            T entity;
            try {
                //调用对应方法
                Method method = clazz.getDeclaredMethod("convert", JsonElement.class);
                // getDeclaredMethod finds only a convert declared on clazz itself, not one
                // inherited, and newInstance needs an accessible no-argument constructor. Any
                // failure here, including an exception thrown inside convert, reaches the caller
                // as IOException "convert invoke exception" with the original as its cause.
                entity = (T) method.invoke(clazz.newInstance(), jsonElement);
            } catch (Exception e) {
                IOException ioException = new IOException("convert invoke exception");
                ioException.initCause(e);
                throw ioException;
            }
            return entity;
        } finally {
            // The body is closed before its stream; an IOException from either close is dropped so
            // it cannot replace the result or an exception already in flight.
            if (istream != null) {
                try {
                    value.close();
                    istream.close();
                } catch (IOException ioex) {
                }
            }
        }
    }


    /**
     * Example: "application/json; charset=gbk" matches type/subtype "application/json", the loop
     * then matches "; charset=gbk" with group 2 "gbk" and returns Charset.forName("gbk"). A null
     * header, an unmatched type/subtype or an unparsable parameter gives UTF-8, and an unknown
     * charset name makes Charset.forName throw.
     */
    private Charset parse(String contentType) {
        String charset = null;
        if (contentType == null) {
            return UTF_8;
        }
        Matcher typeSubtype = TYPE_SUBTYPE.matcher(contentType);
        if (!typeSubtype.lookingAt()) {
            return UTF_8;
        }

        Matcher parameter = PARAMETER.matcher(contentType);
        // Each pass starts where the previous parameter match ended; a bare ";" matches with no
        // name and is skipped.
        for (int s = typeSubtype.end(); s < contentType.length(); s = parameter.end()) {
            parameter.region(s, contentType.length());
            if (!parameter.lookingAt()) {
                return UTF_8;
            }
            String name = parameter.group(1);
            if (name == null || !name.equalsIgnoreCase("charset")) {
                continue;
            }
            String charsetString;
            charsetString = parameter.group(2) != null ? parameter.group(2) : parameter.group(
                    QUOTED_VALUE);
            // Repeating the same charset, in any case, is accepted; two different values throw
            // IllegalArgumentException.
            if (charset != null && !charsetString.equalsIgnoreCase(charset)) {
                throw new IllegalArgumentException("Multiple different charsets: " + contentType);
            }

            charset = charsetString;
        }

        return TextUtils.isEmpty(charset) ? UTF_8 : Charset.forName(charset);
    }

    /**
     * Type arguments are checked before the raw type, and the first DoraemonConvertData one wins,
     * so List<MyConv> yields MyConv; only direct arguments are checked, not nested ones. Returns
     * null when neither matches.
     */
    private Class getConvertDataClass(Type contentType) {
        Class contextTypeClass = $Gson$Types.getRawType(contentType);
        if (contentType instanceof ParameterizedType) {
            //查看是否使用了DoraemonConvertData
            ParameterizedType parameterizedType = (ParameterizedType) contentType;
            Type[] propertyTypes = parameterizedType.getActualTypeArguments();
            if (propertyTypes.length > 0) {
                for (Type type : propertyTypes) {
                    Class clazz = $Gson$Types.getRawType(type);
                    if (DoraemonConvertData.class.isAssignableFrom(clazz)) {
                        //使用了DoraemonConvertData
                        return clazz;
                    }
                }
            }
        }

        if (DoraemonConvertData.class.isAssignableFrom(contextTypeClass)) {
            //使用了DoraemonConvertData结构
            return contextTypeClass;
        }
        return null;
    }


    /**
     * {status: "success", code: 200, message: "success", data: [{}]} 这样的json解析得到data中的实体类
     */
    public T convert(JsonElement element) throws IOException {
        // When both data and error are present, data wins. An error object throws
        // DoraemonHttpResponseException; for example {"error":{"code":401,"message":"x"}} gives
        // code 401 and message "x", and a missing code gives 400. A non-object error, or neither
        // key, ends in IOException "Fail to get data".
        if (element.isJsonObject()) {
            JsonObject response = element.getAsJsonObject();
            String dataKey = dataElementName();
            if (response.has(dataKey)) {
                JsonElement data = response.get(dataKey);
                return convertDataElement(data);
            } else if (response.has("error")) {
                JsonElement error = response.get("error");
                convertErrorElement(error);
            }
        } else {
            IOException ioException = new IOException("Parse exception converting JSON to object");
            ioException.initCause(new JsonParseException("Root is not JsonObject"));
            throw ioException;
        }
        throw new IOException("Fail to get data");
    }

    protected void convertErrorElement(JsonElement errorElement) throws DoraemonHttpResponseException {
        if (errorElement.isJsonObject()) {
            JsonObject error = errorElement.getAsJsonObject();
            int code = error.has("code") ? error.get("code").getAsInt() : ERROR_CODE;
            String message = error.has("message") ? error.get("message").getAsString() : "";
            throw new DoraemonHttpResponseException(code, message);
        }
    }

    protected T convertDataElement(JsonElement jsonElement) {
        // Gson deserializes into the full target type, so T must describe the shape of the data
        // field alone.
        return this.gson.fromJson(jsonElement, type);
    }

    protected String dataElementName() {
        // Override to read the payload from a key other than data.
        return "data";
    }
}
