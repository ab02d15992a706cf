/*
 * Collects one request's pieces through setters that only store a field and return this, then
 * execute() wires them into one Rx subscription. The observable, resume handler, fragment manager
 * and loading text are read when execute() runs; the monitor, callback, face service and error
 * handler are read only when a result or error arrives, so setting them after execute() still
 * takes effect. Each of the subscription's three callbacks dismisses the loading dialog first.
 */
package com.meituan.passport.converter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.meituan.passport.exception.monitor.UserCallback;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.pojo.request.RequestParams;
import com.meituan.passport.service.BaseLoginService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One passport request and what deals with its outcome: the request runs off the main thread;
 * its resume handlers may turn a refusal into a follow-up request (a verification, a bind); while
 * it runs a loading dialog with the loading text shows in the fragment manager; a success goes to
 * the monitor, then the callback, then the face-collect service; an error to the error handler
 * chain. The services build it with the set*, with* or add forms, which are the same.
 */
public class RequestChain<T> {

    /**
     * Optional; when null, refusals go straight to the error handler.
     */
    private ActivityResumeHandler<T> resumeHandler;
    /**
     * Never null: setErrorHandler maps null back to DEFAULT, so the error branch calls it without
     * a check.
     */
    private ErrorHandler errorHandler = ErrorHandler.DEFAULT;
    /**
     * May be null; then no loading dialog is shown.
     */
    private FragmentManager fragmentManager;
    private Observable<T> observable;
    private SuccessCallback<T> callback;
    private UserCallback<T> monitor;
    /**
     * 0, the default, means no loading dialog, because show() returns null for 0.
     */
    @StringRes
    private int loadingText;
    /**
     * The face-collect service of a sign-in: once the sign-in succeeded (after the callback), it
     * asks, with no fields of its own, whether the signed-in user is offered face sign-in.
     */
    private BaseLoginService faceCollectService;

    public static <T> RequestChain<T> create() {
        return new RequestChain<>();
    }

    public RequestChain<T> setResumeHandler(ActivityResumeHandler<T> resumeHandler) {
        this.resumeHandler = resumeHandler;
        return this;
    }

    public RequestChain<T> setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler == null ? ErrorHandler.DEFAULT : errorHandler;
        return this;
    }

    public RequestChain<T> setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public RequestChain<T> setObservable(Observable<T> observable) {
        this.observable = observable;
        return this;
    }

    public RequestChain<T> setRequest(Observable<T> observable) {
        return setObservable(observable);
    }

    public RequestChain<T> setCallback(SuccessCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public RequestChain<T> setSuccessCallback(SuccessCallback<T> callback) {
        return setCallback(callback);
    }

    public RequestChain<T> setSubscriber(SuccessCallback<T> callback) {
        return setCallback(callback);
    }

    public RequestChain<T> setMonitor(UserCallback<T> monitor) {
        this.monitor = monitor;
        return this;
    }

    public RequestChain<T> setLoadingText(@StringRes int loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    public RequestChain<T> setTextRes(@StringRes int loadingText) {
        return setLoadingText(loadingText);
    }

    public RequestChain<T> setFaceCollectService(BaseLoginService faceCollectService) {
        this.faceCollectService = faceCollectService;
        return this;
    }

    public RequestChain<T> withHandler(ActivityResumeHandler<T> resumeHandler) {
        return setResumeHandler(resumeHandler);
    }

    public RequestChain<T> withErrorHandler(ErrorHandler errorHandler) {
        return setErrorHandler(errorHandler);
    }

    public RequestChain<T> withFragmentManager(FragmentManager fragmentManager) {
        return setFragmentManager(fragmentManager);
    }

    public RequestChain<T> withObservable(Observable<T> observable) {
        return setObservable(observable);
    }

    public RequestChain<T> withSuccessCallback(SuccessCallback<T> callback) {
        return setCallback(callback);
    }

    public RequestChain<T> withResultCallback(SuccessCallback<T> callback) {
        return setCallback(callback);
    }

    public RequestChain<T> withLoadingMessage(@StringRes int loadingText) {
        return setLoadingText(loadingText);
    }

    public RequestChain<T> withFaceService(BaseLoginService faceCollectService) {
        return setFaceCollectService(faceCollectService);
    }

    public RequestChain<T> add(ActivityResumeHandler<T> resumeHandler) {
        return setResumeHandler(resumeHandler);
    }

    public RequestChain<T> add(ErrorHandler errorHandler) {
        return setErrorHandler(errorHandler);
    }

    public RequestChain<T> add(FragmentManager fragmentManager) {
        return setFragmentManager(fragmentManager);
    }

    public RequestChain<T> add(Observable<T> observable) {
        return setObservable(observable);
    }

    public RequestChain<T> add(SuccessCallback<T> callback) {
        return setCallback(callback);
    }

    public RequestChain<T> addSuccessCallback(SuccessCallback<T> callback) {
        return setCallback(callback);
    }

    public RequestChain<T> add(UserCallback<T> monitor) {
        return setMonitor(monitor);
    }

    public RequestChain<T> add(@StringRes int loadingText) {
        return setLoadingText(loadingText);
    }

    public RequestChain<T> add(BaseLoginService faceCollectService) {
        return setFaceCollectService(faceCollectService);
    }

    /**
     * Same as execute(); each call makes a new subscription and, when a manager and text are set,
     * a new loading dialog.
     */
    public void start() {
        execute();
    }

    /** Sends the request; nothing is sent without one. */
    public void execute() {
        // Returns quietly: no dialog, no callback and no error handler call when no observable was
        // set.
        if (observable == null) {
            return;
        }
        // subscribeOn moves the subscription, and so the call itself, onto the io scheduler.
        Observable<T> request = observable.subscribeOn(Schedulers.io());
        if (resumeHandler != null) {
            // The handler gets a stream already switched to the main thread, so whatever it does
            // with results or errors runs there; the stream it returns replaces the request.
            request = resumeHandler.applyResume(request.observeOn(AndroidSchedulers.mainThread()));
        }
        // Shown before subscribing so it is up while the io work runs; null when there is no
        // manager, no text or a destroyed manager, which dismiss() accepts.
        final LoadingDialog loading = LoadingDialog.show(fragmentManager, loadingText);
        // This observeOn keeps all three callbacks on the main thread whichever scheduler the
        // resume handler's returned stream uses.
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Dismissed first, so the dialog goes away even if a later callback throws.
            LoadingDialog.dismiss(loading);
            if (monitor != null) {
                monitor.onSuccess(result);
            }
            if (callback != null) {
                callback.onSuccess(result);
            }
            if (faceCollectService != null) {
                // Runs after every emitted result, each time with a new empty params object before
                // submit.
                faceCollectService.setRequest(new RequestParams());
                faceCollectService.submit();
            }
        }, error -> {
            // The completion callback dismisses too, covering a stream that ends without a result;
            // dismiss() returns early for a null or detached dialog.
            LoadingDialog.dismiss(loading);
            errorHandler.handleError(error);
        }, () -> LoadingDialog.dismiss(loading));
    }

    /** The loading dialog while a request with a loading text runs. */
    public static class LoadingDialog extends DialogFragment {

        /**
         * Returns null instead of showing when there is no manager, the text is 0 or the manager
         * is destroyed; commitAllowingStateLoss lets the dialog be added after the host has saved
         * its state, where commit() would throw.
         */
        static LoadingDialog show(FragmentManager manager, @StringRes int text) {
            if (manager == null || text == 0 || manager.isDestroyed()) {
                return null;
            }
            LoadingDialog dialog = new LoadingDialog();
            Bundle args = new Bundle();
            // The text id travels in the arguments, so onCreateDialog can read it again when the
            // fragment is recreated.
            args.putInt("text", text);
            dialog.setArguments(args);
            // Back presses and outside taps can't close it; only dismiss() does.
            dialog.setCancelable(false);
            manager.beginTransaction().add(dialog, "passport_loading").commitAllowingStateLoss();
            return dialog;
        }

        static void dismiss(LoadingDialog dialog) {
            // A dialog with no fragment manager, no longer attached, is left alone.
            if (dialog != null && dialog.getFragmentManager() != null) {
                dialog.dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            // Relies on the arguments show() set; the id is resolved to its string here.
            dialog.setMessage(getString(getArguments().getInt("text")));
            return dialog;
        }
    }
}
