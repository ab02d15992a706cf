package com.dianping.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 基于AsyncHttpClient的HTTP客户端，提供基础的Request方式
 */

public class WebHttpClient {

  /**
   * One client is shared by every caller in the process. Timeout and header changes made through
   * this class affect all later requests, not only the caller's own.
   */
  private static AsyncHttpClient client = new AsyncHttpClient();
  /**
   * Meant as the contentType argument for JSON payloads. No method here applies it on its own.
   */
  public static final String JSON_CONTENT_TYPE = "application/json";

  /**
   * The value is in milliseconds, e.g. 10000 waits ten seconds. It is set on the shared client for
   * everyone.
   */
  public static void setTimeout(int millisecond) {
    client.setTimeout(millisecond);
  }

  /**
   * Returns the shared instance itself, so anything configured on it also reaches every other user
   * of this class.
   */
  public static AsyncHttpClient httpClient() {
    return client;
  }

  /**
   * Adds a default header to the shared client, which is sent with every later request until it is
   * removed.
   */
  public static void addHeader(String header, String value) {
    client.addHeader(header, value);
  }

  /**
   * A null array is ignored. Each header goes through addHeader in array order and becomes a
   * default for all requests.
   */
  public static void addHeaders(Header[] headers) {
    if (headers != null) {
      for (Header header : headers) {
        addHeader(header.getName(), header.getValue());
      }
    }
  }

  /**
   * Drops a default header for every caller, not only for the one that added it.
   */
  public static void removeHeader(String header) {
    client.removeHeader(header);
  }

  /**
   * Clears every default header, including ones other parts of the app added.
   */
  public static void removeAllHeaders() {
    client.removeAllHeaders();
  }

  /**
   * 取消指定Context相关的所有请求
   */
  public static void cancelRequests(Context context, final boolean mayInterruptIfRunning) {
    // Only requests that were started with this Context are cancelled. Passing true also
    // interrupts requests already in flight.
    client.cancelRequests(context, mayInterruptIfRunning);
  }

  /**
   * Perform a HEAD request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed. Additionally includes a posibility to send Request without
   * any additional parameters and HTTP headers.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle head(Context context, String url,
      ResponseHandlerInterface responseHandler) {
    // Sends no params, and the chain ends in the full overload with null headers as well.
    return head(context, url, null, responseHandler);
  }

  /**
   * Perform a HEAD request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed. Additionally includes a posibility to send Request without
   * any additional parameters and HTTP headers.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional parameters to be sent with the request.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle head(Context context, String url, RequestParams params,
      ResponseHandlerInterface responseHandler) {
    // Passes null per-request headers, so only the shared defaults are sent.
    return head(context, url, null, params, responseHandler);
  }

  /**
   * Perform a HEAD request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed. Additionally includes a posibility to send Request without
   * any additional parameters and HTTP headers.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param headers set headers only for this request
   * @param params additional parameters to be sent with the request.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle head(Context context, String url, Header[] headers,
      RequestParams params, ResponseHandlerInterface responseHandler) {
    // Every HEAD overload ends here. Nulls for headers and params are passed to the client
    // unchanged.
    return client.head(context, url, headers, params, responseHandler);
  }

  /**
   * Perform a GET request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed. Additionally includes a posibility to send Request without
   * any additional parameters and HTTP headers.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle get(Context context, String url,
      ResponseHandlerInterface responseHandler) {
    // Params are null here and headers are null one step on, so the URL is sent as given.
    return get(context, url, null, responseHandler);
  }

  /**
   * Perform a GET request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional GET parameters to send with the request.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle get(Context context, String url, RequestParams params,
      ResponseHandlerInterface responseHandler) {
    // Only the shared default headers apply, since no per-request headers are added.
    return get(context, url, null, params, responseHandler);
  }

  /**
   * Perform a GET request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param headers set headers only for this request
   * @param params additional GET parameters to send with the request.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle get(Context context, String url, Header[] headers,
      RequestParams params, ResponseHandlerInterface responseHandler) {
    // Every GET overload ends here. Params, when present, are handed to the client together with
    // the URL.
    return client.get(context, url, headers, params, responseHandler);
  }

  /**
   * Perform a PUT request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle put(Context context, String url,
      ResponseHandlerInterface responseHandler) {
    // Null params make paramsToEntity yield no entity, so this PUT has no body.
    return put(context, url, null, responseHandler);
  }

  /**
   * Perform a PUT request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional PUT parameters to send with the request.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle put(Context context, String url, RequestParams params,
      ResponseHandlerInterface responseHandler) {
    // No contentType is chosen here, and null is passed on to the client.
    return put(context, url, params, null, responseHandler);
  }

  /**
   * Perform a PUT request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional PUT parameters to send with the request.
   * @param contentType the content type of the payload you are sending, for example
   * application/json if sending a json payload.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle put(Context context, String url, RequestParams params,
      String contentType, ResponseHandlerInterface responseHandler) {
    // Adds null per-request headers before the params are converted to an entity.
    return put(context, url, params, null, contentType, responseHandler);
  }

  /**
   * Perform a PUT request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional PUT parameters to send with the request.
   * @param headers set headers only for this request
   * @param contentType the content type of the payload you are sending, for example
   * application/json if sending a json payload.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle put(Context context, String url, RequestParams params,
      Header[] headers, String contentType, ResponseHandlerInterface responseHandler) {
    // Params are turned into an HttpEntity before sending. paramsToEntity reports a conversion
    // error to the handler itself.
    return put(context, url, headers, paramsToEntity(params, responseHandler), contentType,
        responseHandler);
  }

  /**
   * Perform a PUT request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param headers set headers only for this request
   * @param entity a raw {@link org.apache.http.HttpEntity} to send with the request, for example,
   * use this to send string/json/xml payloads to a server by passing a
   * {@link org.apache.http.entity.StringEntity}.
   * @param contentType the content type of the payload you are sending, for example
   * application/json if sending a json payload.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle put(Context context, String url, Header[] headers, HttpEntity entity,
      String contentType, ResponseHandlerInterface responseHandler) {
    // Every PUT overload ends here with a ready entity, which may be null.
    return client.put(context, url, headers, entity, contentType, responseHandler);
  }

  /**
   * Perform a POST request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle post(Context context, String url, ResponseHandlerInterface responseHandler) {
    // Passes null params, so along the rest of the chain the POST carries no body.
    return post(context, url, null, responseHandler);
  }

  /**
   * Perform a POST request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional POST parameters or files to send along with request
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle post(Context context, String url, RequestParams params,
      ResponseHandlerInterface responseHandler) {
    // No contentType is set here, and null is passed down the chain.
    return post(context, url, params, null, responseHandler);
  }

  /**
   * Perform a POST request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed. Set content-type with this method.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional POST parameters or files to send along with request
   * @param contentType the content type of the payload you are sending, for example
   * application/json if sending a json payload.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle post(Context context, String url, RequestParams params,
      String contentType, ResponseHandlerInterface responseHandler) {
    // Adds null per-request headers before the params are converted to an entity.
    return post(context, url, params, null, contentType, responseHandler);
  }

  /**
   * Perform a POST request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param params additional POST parameters or files to send along with request
   * @param headers set headers only for this request
   * @param contentType the content type of the payload you are sending, for example
   * application/json if sending a json payload.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle post(Context context, String url, RequestParams params,
      Header[] headers, String contentType, ResponseHandlerInterface responseHandler) {
    // Works like the PUT conversion: the params become the entity, and a conversion error goes to
    // the handler.
    return post(context, url, headers, paramsToEntity(params, responseHandler), contentType,
        responseHandler);
  }

  /**
   * Perform a POST request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param headers set headers only for this request
   * @param entity a raw {@link org.apache.http.HttpEntity} to send with the request, for example,
   * use this to send string/json/xml payloads to a server by passing a
   * {@link org.apache.http.entity.StringEntity}.
   * @param contentType the content type of the payload you are sending, for example
   * application/json if sending a json payload.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle post(Context context, String url, Header[] headers, HttpEntity entity,
      String contentType, ResponseHandlerInterface responseHandler) {
    // Every POST overload ends here. The entity may be null when params were null or could not be
    // converted.
    return client.post(context, url, headers, entity, contentType, responseHandler);
  }

  /**
   * Perform a DELETE request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle delete(Context context, String url,
      ResponseHandlerInterface responseHandler) {
    // Headers are null here and params are null one step on, so the DELETE sends only the URL and
    // the defaults.
    return delete(context, url, null, responseHandler);
  }

  /**
   * Perform a DELETE request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param headers set headers only for this request
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle delete(Context context, String url, Header[] headers,
      ResponseHandlerInterface responseHandler) {
    // No params are added, so only the URL and headers go out.
    return delete(context, url, headers, null, responseHandler);
  }

  /**
   * Perform a DELETE request and track the Android Context which initiated the request. This will
   * prevent requests from start if the Context is already out of scope and also let you cancel
   * request when Context gets destroyed. Set a request header with this method.
   *
   * @param context the Android Context which initiated the request.
   * @param url the URL to send the request to.
   * @param headers set headers only for this request
   * @param params additional parameters to send with the request.
   * @param responseHandler the response handler instance that should handle the response.
   * @return RequestHandle of future request process
   */
  public static RequestHandle delete(Context context, String url, Header[] headers,
      RequestParams params, ResponseHandlerInterface responseHandler) {
    // Every DELETE overload ends here. Params are passed to the client as given, not turned into
    // an entity.
    return client.delete(context, url, headers, params, responseHandler);
  }

  /**
   * Returns null for null params, and also when building the entity throws IOException. That error
   * is sent to the handler as a failure with status code 0, or printed when there is no handler.
   */
  private static HttpEntity paramsToEntity(RequestParams params,
      ResponseHandlerInterface responseHandler) {
    HttpEntity entity = null;

    if (params != null) {
      try {
        entity = params.getEntity(responseHandler);
      } catch (IOException e) {
        if (responseHandler != null) {
          responseHandler.sendFailureMessage(0, null, null, e);
        } else {
          e.printStackTrace();
        }
      }
    }

    return entity;
  }


}
