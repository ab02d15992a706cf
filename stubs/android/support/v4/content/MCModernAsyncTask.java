package android.support.v4.content;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's addition to the support library (absent here): an AsyncTask of its
 * own pool. execute runs doInBackground on a pool thread, then onPostExecute on the main thread.
 */
public abstract class MCModernAsyncTask<Params, Progress, Result> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final MCModernAsyncTask<Params, Progress, Result> execute(final Params... params) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
