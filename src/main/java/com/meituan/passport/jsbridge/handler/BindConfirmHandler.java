/*
 * Handles a failed OAuth bind for an activity. When the server error carries code 101147, it
 * reports the error, shows a warning dialog and returns a pending result stream instead of the
 * error. Any other code, or a missing or finishing activity, passes the error straight on. Cancel
 * ends the stream with an ApiException of code 4. Continue submits the TYPE_BIND_OAUTH_CONFIRM
 * service with the same request and the constructor's callbacks, so the confirmed outcome reaches
 * the caller through those callbacks and not through the stream.
 */
package com.meituan.passport.jsbridge.handler;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.passport.ManagerHolder;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.dialogs.WarningDialog;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.CrashMonitor;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.ServiceTask;

import rx.Observable;

public class BindConfirmHandler extends ActivityResumeHandler<BindStatus> {

    private SingleValueParams<OAuthResult> oauthRequest;
    private ExceptionHandler resultConverter;
    private SuccessCallback<BindStatus> bindStatusConverter;
    /**
     * One subject serves every dialog this handler shows. Once cancel calls onError it is
     * terminated, and any later subscriber gets that error at once. As a PublishSubject it only
     * delivers what is emitted after a subscriber joins.
     */
    private rx.subjects.PublishSubject<BindStatus> resultSubject = rx.subjects.PublishSubject.create();

    static {
        Paladin.record("c39c664882a67859b82e37f0c5b3330c");
    }

    public BindConfirmHandler(FragmentActivity activity, SingleValueParams<OAuthResult> oauthRequest, SuccessCallback<BindStatus> bindStatusConverter, ExceptionHandler resultConverter) {
        super(activity);
        this.oauthRequest = oauthRequest;
        this.bindStatusConverter = bindStatusConverter;
        this.resultConverter = resultConverter;
    }

    @Override
    public Observable<BindStatus> handleApiError(ApiException e, FragmentActivity activity) {
        // The dialog needs a live activity and its fragment manager, so without one the error is
        // passed on unchanged.
        if (activity == null || activity.isFinishing()) {
            return Observable.error(e);
        }
        // only this error code asks the user to confirm binding the current account
        if (e.code != 101147) {
            return Observable.error(e);
        }
        CrashMonitor.getInstance().report(e);
        showBindDialog(e.getMessage(), activity);

        // The caller waits on this subject, which in this class only ever receives the cancel
        // error.
        return resultSubject;
    }

    private void showBindDialog(String message, final FragmentActivity activity) {
        WarningDialog.WarningDialogBuilder.create().setMessage(message).setCancelButtonText(activity.getString(R.string.passport_bind_cancel)).setCancelButtonClickListener3(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultSubject.onError(new ApiException("", 4, ""));
                    }
                }).setContinueButtonText(activity.getString(R.string.passport_bind_current_account)).setContinueButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmBind(activity);
                    }
                }).setExpect(2).build().show(activity.getSupportFragmentManager(), "tips");
    }

    /**
     * Resends the original OAuth request, and the service task reports success and failure to the
     * callbacks stored at construction.
     */
    private void confirmBind(FragmentActivity activity) {
        ServiceTask<SingleValueParams<OAuthResult>, BindStatus> serviceTask = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_BIND_OAUTH_CONFIRM);
        serviceTask.setActivity(activity);
        serviceTask.setErrorHandler(resultConverter);
        serviceTask.setCallback(bindStatusConverter);
        serviceTask.setRequest(oauthRequest);
        serviceTask.submit();
    }

}
