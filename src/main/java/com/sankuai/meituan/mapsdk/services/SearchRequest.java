package com.sankuai.meituan.mapsdk.services;

import android.support.annotation.NonNull;

/**
 * Base class of search requests. It is used for encapsulating a set of request params.
 */
public abstract class SearchRequest<T,B extends SearchRequest.QueryParams> {

  protected B query;

  public SearchRequest(@NonNull B query) {
    this.query = query;
  }

  public B getQuery() {
    return query;
  }

  public abstract T execute() throws com.sankuai.meituan.mapsdk.mapcore.utils.MTMapException;

  public abstract void executeAsync();

  public abstract void cancel();

  public static class QueryParams {}

}
