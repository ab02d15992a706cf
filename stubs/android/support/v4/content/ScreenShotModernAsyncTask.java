package android.support.v4.content;

import android.os.AsyncTask;

/**
 * Stands in for the maker's addition to the support library: the support library's background
 * task made public for the screenshot module; it runs as the platform's AsyncTask does.
 */
public abstract class ScreenShotModernAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
