/*
 * Recovers from a server error with code 1018 by showing a bind prompt and retrying once the user
 * confirms. errorResume adds the dialog to the activity and returns an Observable built on the
 * dialog's PublishSubject, which the right button's clicks feed once onShow runs. The first such
 * click calls the caller's retry. The left button only dismisses the dialog, and the returned
 * Observable then emits nothing. Any other error, or a Context that is not a FragmentActivity,
 * comes straight back as Observable.error.
 */
package com.meituan.epassport.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.network.errorhanding.ServerException;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public class BindResumeDialog extends SimpleDialogFragment implements DialogInterface.OnShowListener {

    static {
        com.meituan.android.paladin.PaladinResources.register("5c1bfda21b81589df1d1cc07e7e40725");
    }

    /**
     * Links button clicks to the retry stream. Each dialog instance creates its own subject, so
     * subscribers see only that dialog's clicks.
     */
    private final rx.subjects.PublishSubject<Void> publishSubject;

    public BindResumeDialog() {
        publishSubject = rx.subjects.PublishSubject.create();
    }

    /**
     * 点击绑定后发出的通知事件
     *
     * @return 通知事件流
     */
    public Observable<Void> publishObservable() {
        // take(1) ends the stream after the first bind click, so the retry runs at most once per
        // dialog even if the button is tapped again.
        return publishSubject.take(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "content" argument holds the server message that errorResume puts there, so the
        // arguments must be set before onCreate runs.
        setBuilder(new SimpleDialogFragment.Builder()
                .setTitle(getString(com.dianping.dppos.R.string.epassport_bind_phone_alert_dialog_title))
                .setContent(getArguments().getString("content"))
                .setLeftText(getString(com.dianping.dppos.R.string.epassport_dialog_cancel))
                .setRightText(getString(com.dianping.dppos.R.string.epassport_bind_phone_alert_dialog_bind))
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * 设置弹窗的展示监听
         */
        getDialog().setOnShowListener(this);
    }

    /**
     * 捕获 ServerException 的错误，错误码为 1018 时弹窗提示，点击绑定后重试
     *
     * @param e       捕获到的异常
     * @param context 用于展示弹窗的 Context
     * @param retry   重试的方法
     * @return 重新获取的 Observable，或发出该异常的 Observable
     */
    public static <T> Observable<T> errorResume(final Throwable e, final Context context,
            final Func0<Observable<T>> retry) {
        // Both checks are needed: only a ServerException carries the code and message, and only a
        // FragmentActivity offers the support fragment manager used to show the dialog.
        if (e instanceof ServerException && context instanceof FragmentActivity) {
            ServerException serverException = (ServerException) e;
            FragmentActivity fragmentActivity = ((FragmentActivity) context);
            if (serverException.code == 1018) {
                BindResumeDialog bindResumeDialog = new BindResumeDialog();
                Bundle arguments = new Bundle();
                arguments.putString("content", serverException.message);
                bindResumeDialog.setArguments(arguments);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state; in that case it is not restored with that state.
                fragmentActivity.getSupportFragmentManager().beginTransaction()
                        .add(bindResumeDialog, "resumeDialog").commitAllowingStateLoss();

                // The retry is deferred until the first bind click, so closing the dialog through
                // the left button never starts the retried request.
                return bindResumeDialog.publishObservable().flatMap(new Func1<Void, Observable<T>>() {
                    @Override
                    public Observable<T> call(Void aVoid) {
                        return retry.call();
                    }
                });
            }
        }
        return Observable.error(e);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Each right-button click becomes an onNext on publishSubject. The cast selects the
        // Observer overload so that the subject itself receives the values.
        RxView.clicks(getRightBtn()).share().subscribe((Observer<Void>) publishSubject);
        RxView.clicks(getLeftBtn()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismissDialog(aVoid);
            }

            private void dismissDialog(Void aVoid) {
                BindResumeDialog.this.dismissAllowingStateLoss();
            }
        });
    }
}
