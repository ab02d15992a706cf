package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;

/**
 * Raw LoaderCallbacks type, so results arrive as Object and are cast in onLoadFinished.
 */
public abstract class CallLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks {
    private final Context context;

    /**
     * Use {@link CallLoaderCallbacks#createCall(int, android.os.Bundle)} to provide the {@link Call} for
     * creating a Loader.
     *
     * @param context a context
     */
    public CallLoaderCallbacks(Context context) {
        this.context = context;
    }

    /**
     * Create a new {@link CallLoader}.
     *
     * @param id   the identifier of the loader to be created
     * @param args any relevant arguments
     * @return the new Loader for this {@link Call}
     * @see #createCall(int, android.os.Bundle) to provide the {@link Call} required to
     * initialize the {@link CallLoader}.
     */
    @Override
    public final Loader<LoaderResult<D>> onCreateLoader(int id, Bundle args) {
        // The caching choice is fixed per loader at creation, taken from the same id and args as
        // the call.
        return new CallLoader<>(context, createCall(id, args), shouldCache(id, args));
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The cast holds because every loader created here yields a LoaderResult.
        dispatchResult(loader, (LoaderResult) result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // This method intentionally left blank.
    }


    /**
     * Provide a {@link Call} from which to initialize a {@link CallLoader}.
     *
     * @param id   the identifier of the loader to be created
     * @param args any relevant arguments
     * @return a {@link Call} from which to build a {@link CallLoader}
     */
    public abstract Call<D> createCall(int id, Bundle args);


    /**
     * Determine whether the {@link CallLoader} for this {@link Call} is to be cached. Default
     * is to cache.
     *
     * @param id   the identifier of the loader to be created
     * @param args any relevant arguments
     * @return whether the result should be cached. Default is {@code true}.
     */
    public boolean shouldCache(int id, Bundle args) {
        return true;
    }

    /**
     * Dispatch the result of a {@link CallLoader}.
     *
     * @param loader the {@link Loader} that has finished
     * @param result a {@link LoaderResult}
     */
    public final void dispatchResult(Loader<LoaderResult<D>> loader, LoaderResult<D> result) {
        // Exactly one of onSuccess and onError runs per result. A success value may itself be
        // null.
        if (result.isSuccessful()) {
            onSuccess(loader, result.getValue());
        } else {
            onError(loader, result.getError());
        }
    }

    /**
     * Consume the result of a {@link CallLoader}.
     *
     * @param loader the {@link Loader} that has finished
     * @param value  the result value
     */
    public abstract void onSuccess(Loader loader, D value);

    /**
     * Consume any error from the result of a {@link CallLoader}.
     *
     * @param loader the {@link Loader} that has finished
     * @param error  any error that occurred
     */
    public abstract void onError(Loader loader, Throwable error);
}
