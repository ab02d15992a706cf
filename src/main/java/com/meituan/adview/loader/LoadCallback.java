package com.meituan.adview.loader;

/**
 * Loaders call onLoaded with a non-null result, or onEmpty when there is nothing to show.
 */
public interface LoadCallback<T> {
    public void onLoaded(T data);
    public void onEmpty();
}
