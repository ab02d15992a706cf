/*
 * Base for handlers that catch stream errors and may recover using a FragmentActivity. The
 * activity is held only weakly, so a pending stream does not keep a closed screen alive. Handlers
 * chain through BaseHandler.next(). applyResume wraps the stream with this handler's fallback and
 * hands the result to the next handler, which wraps it again. Any error this handler re-emits
 * therefore reaches the handlers after it.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.BaseHandler;

import java.lang.ref.WeakReference;

public abstract class ActivityResumeHandler<T> extends BaseHandler<ActivityResumeHandler<T>> {

    private WeakReference<FragmentActivity> activityRef;

    public ActivityResumeHandler(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final rx.Observable<T> applyResume(rx.Observable<T> observable) {
        rx.Observable<T> result = observable.onErrorResumeNext(ResumeErrorFunc.create(this));
        if (next() == null) {
            return result;
        }
        return next().applyResume(result);
    }

    /**
     * Only an ApiException whose activity is still alive reaches handleApiError. Any other error,
     * or a collected activity, re-emits the same error so the next handler can try.
     */
    public rx.Observable<T> handleError(Throwable error) {
        if (error instanceof ApiException) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                return handleApiError((ApiException) error, activity);
            }
        }
        return rx.Observable.error(error);
    }

    public abstract rx.Observable<T> handleApiError(ApiException error, FragmentActivity activity);

}
