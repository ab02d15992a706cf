package com.meituan.android.cashier.base;

import android.os.AsyncTask;

/**
 * A task that loads one thing off the main thread: onPre before, doLoadData in the background,
 * then, while its owner is still active, onSuccess with the result or onException with what the
 * load threw; onFinally in every case.
 */
public abstract class AbstractModelAsyncTask<T> extends AsyncTask<Void, Void, T> {

    private Exception exception;

    protected abstract boolean isActive();

    protected abstract T doLoadData() throws Exception;

    protected abstract void onSuccess(T t);

    protected abstract void onException(Exception exception);

    protected abstract void onFinally();

    protected abstract void onPre();

    @Override
    protected void onPreExecute() {
        onPre();
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return doLoadData();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T t) {
        try {
            if (isActive()) {
                if (exception == null) {
                    onSuccess(t);
                } else {
                    onException(exception);
                }
            }
        } finally {
            onFinally();
        }
    }
}
