package android.support.v4.content;

/**
 * Stand-in for the maker's support-library addition (not served): the support library's own
 * background task (ModernAsyncTask, package-private there) opened to MRN's callers; it runs the
 * work on the task's thread pool and its result on the main thread.
 */
public abstract class MRNModernAsyncTask<Params, Progress, Result> extends ModernAsyncTask<Params, Progress, Result> {
}
