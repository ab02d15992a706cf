/*
 * Routes loader results to subclass hooks. It pulls the load error out of loaders that are
 * AbstractModelLoader and passes it, with the data, first to onLoadFinished(loader, data,
 * exception) and then to uiReactOnException.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.sankuai.android.spawn.task.AbstractModelLoader;

import java.util.List;

/**
 * <b>ModelItemListFragment</b>实现了常见的ListActivity加载Model的功能.
 *
 */
public abstract class ModelItemListFragment<D, I> extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<D> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract void uiReactOnException(Exception exception, D d);

    protected abstract List<I> getList(D d);

    /**
     * Final so the order stays fixed: handleUserLockException, then the three-argument callback,
     * then uiReactOnException; other loader types give a null exception.
     */
    @Override
    public final void onLoadFinished(Loader<D> loader, D data) {
        Exception loadException = null;
        if (loader instanceof AbstractModelLoader) {
            AbstractModelLoader<D> modelLoader = (AbstractModelLoader<D>) loader;
            loadException = modelLoader.getLoadError();
            handleUserLockException(modelLoader.getLoadError());
        }
        onLoadFinished(loader, data, loadException);
        uiReactOnException(loadException, data);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    /**
     * 当数据加载完成时, 子类应实现该方法更新UI. 只需检查数据是否为NULL就能清楚是否加载过程出错.
     *
     * @param loader    {@link ModelItemListFragment#onCreateLoader(int, Bundle)} 创建好的
     *                  {@code Loader}
     * @param data      加载完成的数据, 此参数为{@code NULL}则表明加载出错
     * @param exception 数据加载过程抛出的异常，如果为{@code null}, 则表明加载没有出错
     */
    protected abstract void onLoadFinished(Loader<D> loader, D data, Exception exception);

}
