/*
 * Recovers a failed YodaResult request by passing the ApiException to ErrorDialogHandler. When
 * that handler accepts the error, the caller receives resultSubject, which the dialog callback
 * feeds later. Empty data completes it; otherwise it gets the result of a page-data request built
 * with RxUtils.zipWithToken.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.ErrorDialogHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.utils.RxUtils;
import com.sankuai.meituan.android.ui.widget.ActivityToast;

public class YodaResumeHandler extends ActivityResumeHandler<YodaResult> {

    /**
     * A PublishSubject drops items sent before anyone subscribes and stays finished once it
     * completes or errors. The returned stream must therefore be subscribed before onResult fires.
     */
    rx.subjects.PublishSubject<YodaResult> resultSubject = rx.subjects.PublishSubject.create();

    static {
        PaladinResources.register("5591c4524eee53f67ba7d0cd8bd65836");
    }

    public YodaResumeHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public rx.Observable<YodaResult> handleApiError(final ApiException error, final FragmentActivity activity) {
        Throwable remain = new ErrorDialogHandler(activity, new ErrorDialogHandler.ErrorCallback() {

            @Override
            public void onResult(String data) {
                // Empty data shows an I/O error toast and ends the stream with no result rather
                // than an error.
                if (TextUtils.isEmpty(data)) {
                    if (activity != null && activity.getResources() != null) {
                        new ActivityToast(activity, activity.getResources().getString(R.string.passport_tips_io_error), 0).show();
                    }
                    resultSubject.onCompleted();
                } else {
                    RxUtils.zipWithToken(PageDataFunc.create(data))
                            .subscribe((rx.Observer) resultSubject);
                }
            }
        }).handle(error);

        // null means the error was taken over and the result arrives through the subject
        if (remain == null) {
            return resultSubject;
        } else {
            return rx.Observable.error(remain);
        }
    }
}
