package com.sankuai.meituan.mapsdk.services;

/**
 * A result arrives through onSuccess typed as T. A failure arrives through onError with an int
 * code and a message.
 */
public interface SearchCallback<T> {
  /**
   * get the result of a search request
   *
   * @param result specific result data
   */
  void onSuccess(T result);

  /**
   * get the exception info of a failed search request
   *
   * @param code error code
   * @param msg  error info
   */
  void onError(int code, String msg);
}
