package android.support.v4.content;

/**
 * Stands in for the maker's fork of the support library's background task under the ad SDK's name
 * (the base of its ad and config loaders): the same task as ConcurrentTask, doInBackground on the
 * pool and onPostExecute on the main thread with its result.
 */
public abstract class MTAdAsyncTask<Params, Progress, Result> extends ConcurrentTask<Params, Progress, Result> {
}
