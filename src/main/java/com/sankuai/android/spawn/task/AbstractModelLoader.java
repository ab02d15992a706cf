package com.sankuai.android.spawn.task;

import android.content.Context;
import android.support.v4.content.ConcurrentTaskLoader;
import android.util.Log;

import java.io.IOException;

public abstract class AbstractModelLoader<D> extends ConcurrentTaskLoader<D> {

  private Exception loadError;

  protected D data;

  //在后台执行
  @Override
  public D loadInBackground() {
    // Never throws. Any failure is kept in loadError and null is returned; a later successful
    // fetch clears it again.
    try {
      D loadData = fetchData();
      this.loadError = null;
      return loadData;
    } catch (RuntimeException e) {
      Log.e(getClass().getSimpleName(), e.toString());
      loadError = e;
    } catch (Throwable ex) {
      // Non-Exception throwables such as errors are wrapped, so getLoadError always returns an
      // Exception.
      if (ex instanceof Exception)
        loadError = (Exception) ex;
      else
        loadError = new Exception(ex);
    }
    return null;
  }

  /**
   * Delivers cached data right away and starts a load when the content
   * changed or nothing is cached yet.
   */
  @Override protected void onStartLoading() {
    if (this.data != null) {
      deliverResult(this.data);
    }

    if (takeContentChanged() || this.data == null) {
      // A failure to start the load is ignored here.
      try {
        forceLoad();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Called when there is new data to deliver to the client.  The
   * super class will take care of delivering it; the implementation
   * here just adds a little more logic.
   */
  @Override
  public void deliverResult(D data) {
    // Results arriving after a reset are dropped, so the cache stays cleared.
    if (isReset())
      return;
    this.data = data;
    super.deliverResult(data);
  }

  public AbstractModelLoader(final Context context) {
    super(context);
  }

  public Exception getLoadError() {
    return loadError;
  }

  protected abstract D fetchData() throws IOException;

  @Override
  protected void onReset() {
    super.onReset();

    // Ensure the loader is stopped
    onStopLoading();

    // An empty cache makes the next start fetch again.
    data = null;
  }
}
