/*
 * The background thread stores its outcome in the result and error fields, and onPostExecute reads
 * them later on the UI thread; the error field alone decides which callback runs.
 */
package com.sankuai.android.spawn.task;

import android.support.v4.content.ConcurrentTask;

/**
 * 流程: runInBackground -> loadData; onPostExecute -> 成功(onSuccess)/失败(onError) -> onFinish
 */
public abstract class AbstractModelAsyncTask<T> extends ConcurrentTask<Void, Integer, T> {

  private Exception error;
  private T result;

  @SuppressWarnings("unchecked")
  @Override
  protected Object doInBackground(Object[] params) {
    // The raw parameters are cast to Void[] unchecked, because this task never takes input.
    return runInBackground((Void[]) params);
  }

  protected T runInBackground(Void... voids) {
    try {
      result = loadData();
      // Clearing the other field leaves only one outcome recorded per run, so a null result with
      // no exception still goes to onSuccess.
      error = null;
    } catch (Exception error) {
      result = null;
      this.error = error;
    }
    return getResult();
  }

  public Exception getError() {
    return error;
  }

  public T getResult() {
    return result;
  }

  //在UI线程执行
  @Override
  protected void onPostExecute(T result) {
    try {
      if (error == null) {
        onSuccess(result);
      } else {
        this.onError(error);
      }
    } catch (Exception ex) {
      // Exceptions thrown by onSuccess or onError are printed and swallowed, and onFinish runs
      // either way.
      ex.printStackTrace();
    } finally {
      onFinish();
    }
  }

  public void onSuccess(T result) {

  }

  public void onError(Exception ex) {

  }

  protected abstract T loadData() throws Exception;

  public void onFinish() {

  }
}
