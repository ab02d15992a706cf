/*
 * Async model task that handles user-locked failures apart from normal completion. A user-locked
 * error is passed to the shared handler in FavoriteRxConfig with the task's activity, and the task
 * then finishes through complete(). Any other result takes the parent's normal post-execute path.
 */
package com.sankuai.android.favorite.rx.request;

import android.app.Activity;

import com.sankuai.android.favorite.rx.config.FavoriteRxConfig;
import com.sankuai.android.spawn.task.AbstractModelAsyncTask;
import com.sankuai.model.userlocked.UserLockedErrorException;

import java.lang.ref.WeakReference;

public abstract class TokenAsyncTask<T> extends AbstractModelAsyncTask<T> {

    private WeakReference<Activity> activityRef;

    @Override
    protected void onPostExecute(T t) {
        if (getError() instanceof UserLockedErrorException) {
            handleUserLocked(getError());
        } else {
            super.onPostExecute(t);
        }
    }

    /**
     * 处理用户被锁异常
     *
     * @param e 异常
     */
    protected void handleUserLocked(Exception e) {
        Activity activity = getActivity();
        // The handler call is skipped when no activity is held, but complete() still runs, so
        // onFinish is reached either way.
        if (activity != null) {
            FavoriteRxConfig.errorHandler.handle(activity, e);
        }
        complete();
    }

    protected void complete() {
        onFinish();
    }


    protected Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
