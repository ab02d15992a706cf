/*
 * Static facade over one shared AsyncHttpClient, so the timeout and default headers set here apply
 * to every request made through this class, whoever sends it. Each HTTP verb has short overloads
 * that fill the missing arguments with null and chain down to the fullest form, which hands off to
 * the client. For PUT and POST, RequestParams are first turned into an HttpEntity body by
 * paramsToEntity; HEAD, GET and DELETE pass the params to the client unchanged. Requests run
 * asynchronously and report through the given response handler, and the returned RequestHandle, or
 * cancelRequests with the same Context, can cancel them.
 */
package com.dianping.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class EfteHttpClient {

    /**
     * 默认使用 异步http客户端
     */
    private static AsyncHttpClient client  =  new AsyncHttpClient();

    /**
     * 告知服务端发送的是JSON格式数据的常量
     */
    public static final String JSON_CONTENT_TYPE = "application/json";

    /**
     * Changes the shared client, so the new timeout also affects requests started by other callers
     * of this class.
     */
    public static void setTimeout(int millisecond){client.setTimeout(millisecond);}

    /**
     * Exposes the shared instance itself; settings changed on it directly also apply to every call
     * made through this class.
     */
    public static AsyncHttpClient httpClient() { return client; }

    /** Adds an header to the request
     * @param header the name of the header
     * @param value the content of the header
     */
    public static void addHeader(String header, String value) {
        // The header is stored on the shared client and sent with each later request until
        // removeHeader or removeAllHeaders is called, not just with the next request.
        client.addHeader(header, value);
    }

    /**
     * Add headers to the request
     * @param headerArray the array containing the headers you want to add
     */
    public static void addHeaders(Header[] headerArray){
        // A null array is ignored rather than raising an error; each entry is added through
        // addHeader one by one.
        if(headerArray != null){
            for (Header header: headerArray){
                addHeader(header.getName(), header.getValue());
            }
        }
    }

    public static void removeHeader(String header) {
        client.removeHeader(header);
    }

    public static void removeAllHeaders() {
        client.removeAllHeaders();
    }

    /**
     * Only requests started with this same Context are cancelled; the flag decides whether ones
     * already running may be interrupted.
     */
    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }

    public static RequestHandle head(Context context, String url, ResponseHandlerInterface responseHandler) {
        // Each shorter overload passes null for what it leaves out and delegates to the next
        // longer one, so all calls end at the single client call of that verb.
        return head(context, url, null, responseHandler);
    }

    public static RequestHandle head(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return head(context, url, null, params, responseHandler);
    }

    public static RequestHandle head(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        return client.head(context,url, headers, params, responseHandler);
    }

    public static RequestHandle get(Context context, String url, ResponseHandlerInterface responseHandler) {
        return get(context, url, null, responseHandler);
    }

    public static RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return get(context, url, null, params, responseHandler);
    }

    public static RequestHandle get(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        return client.get(context,url, headers, params, responseHandler);
    }

    public static RequestHandle put(Context context, String url, ResponseHandlerInterface responseHandler) {
        return put(context, url, null, responseHandler);
    }

    public static RequestHandle put(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return put(context, url, params, null, responseHandler);
    }

    public static RequestHandle put(Context context, String url, RequestParams params, String contentType, ResponseHandlerInterface responseHandler) {

        // Argument order here is params, headers, contentType, unlike the entity overload below,
        // which takes headers before the body.
        return put(context, url, params, null, contentType, responseHandler);
    }

    public static RequestHandle put(Context context, String url, RequestParams params, Header[] headers, String contentType, ResponseHandlerInterface responseHandler) {
        // paramsToEntity yields null both for null params and after a failed conversion, and the
        // request is sent with that null entity in either case.
        return put(context,url, headers, paramsToEntity(params, responseHandler), contentType, responseHandler);
    }
    public static RequestHandle put(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        // Fullest PUT form: the entity is sent as the request body with the given content type and
        // any extra headers.
        return client.put(context,url, headers, entity, contentType, responseHandler);
    }

    public static RequestHandle post(Context context, String url, ResponseHandlerInterface responseHandler) {
        return post(context, url, null, responseHandler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return post(context, url, params, null, responseHandler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params, String contentType, ResponseHandlerInterface responseHandler) {
        return post(context, url, params, null, contentType, responseHandler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params, Header[] headers, String contentType, ResponseHandlerInterface responseHandler) {
        // Same params-to-body conversion as the PUT path, with the same null entity when params
        // are null or conversion fails.
        return post(context,url, headers, paramsToEntity(params, responseHandler), contentType, responseHandler);
    }

    public static RequestHandle post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        return client.post(context,url, headers, entity, contentType, responseHandler);
    }

    public static RequestHandle delete(Context context, String url, ResponseHandlerInterface responseHandler) {
        return delete(context, url, null, responseHandler);
    }

    public static RequestHandle delete(Context context, String url, Header[] headers, ResponseHandlerInterface responseHandler) {
        // Like HEAD and GET, DELETE hands RequestParams straight to the client instead of building
        // a body from them.
        return delete(context, url, headers, null, responseHandler);
    }

    public static RequestHandle delete(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        return client.delete(context, url, headers, params, responseHandler);
    }

    /**转换传入的params到http entity*/
    private static HttpEntity paramsToEntity(RequestParams params, ResponseHandlerInterface responseHandler) {
        // Stays null when params is null, so the caller sends no body.
        HttpEntity entity = null;

        if (params != null) {
            try {
                // The handler is passed so the entity can report upload progress to it.
                entity = params.getEntity(responseHandler);
            } catch (IOException e) {
                if (responseHandler != null) {
                    // No response exists yet, so the failure is reported with status 0 and no
                    // headers or body.
                    responseHandler.sendFailureMessage(0, null, null, e);
                }
                else {
                    // With no handler to notify, the error is only printed and null is returned.
                    e.printStackTrace();
                }
            }
        }

        return entity;
    }
}
