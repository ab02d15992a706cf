/*
 * Turns a Retrofit response body into the declared result type. The body is decoded with the
 * charset from its Content-Type and parsed into a JSON tree. If the target type or one of its type
 * arguments implements DoraemonConvertData, that class converts the whole tree. Otherwise the root
 * must be an object: its "data" member is bound by Gson, and an "error" object becomes a
 * DoraemonHttpResponseException.
 */
package com.meituan.doraemon.net.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ResponseBody convertor
 */
public class DoraemonGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    static {
        b.a("69c1a64e3d38baf86c934c05ab3cf1fa");
    }

    /**
     * Code reported when an error object has no "code" member.
     */
    private static final int ERROR_CODE = 400;

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final Type type;

    private static final String TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)";

    private static final String QUOTED = "\"([^\"]*)\"";

    /**
     * Capture-group index of the quoted alternative in PARAMETER; group 1 is the name and group 2
     * an unquoted value.
     */
    private static final int QUOTED_VALUE = 3;

    private static final Pattern TYPE_SUBTYPE =
            Pattern.compile(TOKEN + "/" + TOKEN);

    private static final Pattern PARAMETER =
            Pattern.compile(";\\s*(?:" + TOKEN + "=(?:" + TOKEN + "|" + QUOTED + "))?");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    DoraemonGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T result = null;
        // Resolved before reading the body so the reflective path or the envelope path is chosen
        // up front.
        Class clazz = getConvertDataClass(type);
        InputStream stream = value.source();

        try {
            Reader reader = new InputStreamReader(stream, parse(value.contentType()));
            JsonParser jsonParser = new JsonParser();
            JsonElement dataElement = jsonParser.parse(reader);
            if (clazz != null) {
                try {
                    // getDeclaredMethod finds only a convert(JsonElement) declared on that class
                    // itself, not an inherited one. newInstance needs an accessible no-argument
                    // constructor.
                    Method method = clazz.getDeclaredMethod("convert", JsonElement.class);
                    Object obj = clazz.newInstance();
                    result = (T) method.invoke(obj, dataElement);
                } catch (Exception e) {
                    IOException error = new IOException("convert invoke exception");
                    error.initCause(e);
                    throw error;
                }
            } else {
                result = this.convert(dataElement);
            }
        } finally {
            // Closes both the body and its stream even when parsing throws. Close failures are
            // ignored so they cannot hide the original exception.
            if (stream != null) {
                try {
                    value.close();
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return result;
    }

    /**
     * Falls back to UTF-8 when the header is absent or malformed. For "application/json;
     * charset=gbk", TYPE_SUBTYPE consumes "application/json", then PARAMETER matches ";
     * charset=gbk" with group 2 "gbk". A value written as charset="gbk" arrives through group 3
     * instead.
     */
    private Charset parse(String contentType) {
        if (contentType == null) {
            return UTF_8;
        }
        Matcher typeSubtype = TYPE_SUBTYPE.matcher(contentType);
        if (!typeSubtype.lookingAt()) {
            return UTF_8;
        }

        String charset = null;
        Matcher parameter = PARAMETER.matcher(contentType);
        // Each PARAMETER match begins with a required ";", so s always advances and the loop ends.
        for (int s = typeSubtype.end(); s < contentType.length(); s = parameter.end()) {
            parameter.region(s, contentType.length());
            if (!parameter.lookingAt()) {
                return UTF_8;
            }

            String name = parameter.group(1);
            // Bare ";" segments and parameters other than charset are skipped, compared
            // case-insensitively.
            if (name == null || !"charset".equalsIgnoreCase(name)) {
                continue;
            }
            String charsetParameter = parameter.group(2) != null
                    ? parameter.group(2)
                    : parameter.group(QUOTED_VALUE);
            // Repeating the same charset is allowed, but two different ones raise
            // IllegalArgumentException, which is not an IOException.
            if (charset != null && !charsetParameter.equalsIgnoreCase(charset)) {
                throw new IllegalArgumentException(
                        "Multiple different charsets: " + contentType);
            }
            charset = charsetParameter;
        }

        // Charset.forName throws for names the platform does not support.
        return TextUtils.isEmpty(charset) ? UTF_8 : Charset.forName(charset);
    }

    /**
     * Type arguments are checked first, in order, and the first whose raw type implements
     * DoraemonConvertData wins. The raw type itself is tried after them. A null result sends
     * conversion down the "data"/"error" envelope path.
     */
    private Class getConvertDataClass(Type type) {
        Class clazz = $Gson$Types.getRawType(type);
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type[] types = parameterizedType.getActualTypeArguments();
            if (types.length > 0) {
                Class target = null;
                for (Type temp : types) {
                    target = $Gson$Types.getRawType(temp);
                    if (DoraemonConvertData.class.isAssignableFrom(target)) {
                        return target;
                    }
                }
            }
        }
        if (DoraemonConvertData.class.isAssignableFrom(clazz)) {
            return clazz;
        }
        return null;
    }

    /**
     * An object holding both keys uses "data". An "error" member that is not an object throws
     * nothing itself, so control falls to the final "Fail to get data" IOException. The same
     * happens when neither key is present.
     */
    public T convert(JsonElement dataElement) throws IOException {
        if (dataElement.isJsonObject()) {
            JsonObject root = dataElement.getAsJsonObject();
            String dataElementName = dataElementName();
            if (root.has(dataElementName)) {
                return convertDataElement(root.get(dataElementName));
            } else if (root.has("error")) {
                convertErrorElement(root.get("error"));
            }
        } else {
            IOException error = new IOException("Parse exception converting JSON to object");
            error.initCause(new JsonParseException("Root is not JsonObject"));
            throw error;
        }

        throw new IOException("Fail to get data");
    }

    /**
     * Always throws when given an object, carrying "code" (default 400) and "message" (default
     * empty).
     */
    protected void convertErrorElement(JsonElement errorElement) throws DoraemonHttpResponseException {
        if (errorElement.isJsonObject()) {
            JsonObject errorObj = errorElement.getAsJsonObject();
            String message;
            int code = ERROR_CODE;

            if (errorObj.has("code")) {
                code = errorObj.get("code").getAsInt();
            }

            if (errorObj.has("message")) {
                message = errorObj.get("message").getAsString();
            } else {
                message = "";
            }
            throw new DoraemonHttpResponseException(code, message);
        }
    }

    /**
     * Binds with the full declared type, so generic parameters are kept.
     */
    protected T convertDataElement(JsonElement dataElement) {
        return gson.fromJson(dataElement, type);
    }

    /**
     * Subclasses override this to read the payload from a different key.
     */
    protected String dataElementName() {
        return "data";
    }
}
