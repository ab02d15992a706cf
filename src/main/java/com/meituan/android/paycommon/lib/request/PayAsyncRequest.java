package com.meituan.android.paycommon.lib.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.asynctask.PayAsyncTask;
import com.meituan.android.paycommon.lib.config.MTPayConfig;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A pay request: its form parameters are posted to {@link #getUrl()} through the pay SDK's HTTP
 * client, and the pay server's answer, {"status":"success","data":...} or
 * {"status":"fail","error":{"code","message","level","extra"}}, becomes the request's T or a
 * {@link PayException}.
 */
public abstract class PayAsyncRequest<T> implements IPayRequest<T>, ResponseHandler<T> {

    private final Map<String, String> params = new HashMap<String, String>();

    public Map<String, String> getParam() {
        return params;
    }

    public abstract String getUrl() throws IllegalFormatException;

    /** Runs just before the request is sent, once its parameters are all set. */
    protected void initBeforeRequest() {
    }

    protected HttpUriRequest createHttpUriRequest() throws IOException {
        initBeforeRequest();
        HttpPost post = new HttpPost(getUrl());
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        return post;
    }

    @Override
    public T execute() throws Exception {
        try {
            return MTPayConfig.getProvider().getClient().execute(createHttpUriRequest(), this);
        } catch (PayResultException e) {
            throw e.payException;
        }
    }

    /** Runs the request off the main thread; the callback hears of it under the tag. */
    public void exe(IRequestCallback callback, int tag) {
        new PayAsyncTask<T>().exe(this, callback, tag);
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        JsonObject json;
        try {
            json = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("not a pay answer: HTTP " + response.getStatusLine().getStatusCode());
        }
        if (json.has("error") && json.get("error").isJsonObject()) {
            JsonObject error = json.getAsJsonObject("error");
            throw new PayResultException(new PayException(
                    error.has("code") ? error.get("code").getAsInt() : -1,
                    error.has("message") ? error.get("message").getAsString() : "",
                    error.has("level") ? error.get("level").getAsInt() : 0,
                    error.has("extra") ? error.get("extra").toString() : ""));
        }
        JsonElement data = json.get("data");
        return new Gson().fromJson(data, resultType());
    }

    /** The T of the request's class, as its declaration names it. */
    private Type resultType() {
        Type type = getClass().getGenericSuperclass();
        while (type != null) {
            if (type instanceof ParameterizedType) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return Object.class;
    }

    /** Carries a server's refusal out of the HTTP client, which lets only IOExceptions through. */
    public static class PayResultException extends IOException {
        public final PayException payException;

        PayResultException(PayException payException) {
            super(payException.getMessage());
            this.payException = payException;
        }
    }
}
