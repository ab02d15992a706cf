package android.support.v4.content;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Stands in for the maker's fork of the support library's background loader (the base of the old
 * spawn model loaders): like AsyncTaskLoader, loadInBackground runs off the main thread and its
 * result is delivered on the main thread, on the executor the loader picks (dispatchExecutor).
 */
public abstract class ConcurrentTaskLoader<D> extends Loader<D> {

    private LoadTask task;

    public ConcurrentTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    /** The executor a load runs on; the shared pool unless a loader picks another. */
    protected Executor dispatchExecutor() {
        return ConcurrentTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        task = new LoadTask();
        task.executeOnExecutor(dispatchExecutor());
    }

    @Override
    protected boolean onCancelLoad() {
        if (task == null) {
            return false;
        }
        task.cancel(false);
        task = null;
        return true;
    }

    private final class LoadTask extends ConcurrentTask<Void, Void, D> {
        @Override
        protected Object doInBackground(Object... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            if (task == this) {
                task = null;
                if (!isAbandoned()) {
                    deliverResult(data);
                }
            }
        }
    }
}
