/*
 * Asks whether to bind a phone, reusing SimpleDialogFragment's layout with a fixed title and
 * button labels and a body from the content argument. Button taps are observed with RxView once
 * the dialog is shown, and all those subscriptions are released in onDestroy.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.epassport.dialog.SimpleDialogFragment;

public class EPassportAlreadyBindPhoneDialog extends SimpleDialogFragment implements DialogInterface.OnShowListener {

    private BindPhoneDialogListener listener;

    public interface BindPhoneDialogListener {
        void onBind();

        void onCancel();
    }

    private rx.subscriptions.CompositeSubscription mSubscription = new rx.subscriptions.CompositeSubscription();

    static {
        com.meituan.android.paladin.b.a("d8af1ebeadab416c313a7d53e2b669f3");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Builder must be set before super.onViewCreated copies it into the views. Arguments
        // are required: a missing bundle throws, and a missing content string hides the body.
        setBuilder(new SimpleDialogFragment.Builder()
                .setTitle(getString(R.string.epassport_bind_phone_alert_dialog_title))
                .setContent(getArguments().getString("content"))
                .setLeftText(getString(R.string.epassport_dialog_cancel))
                .setRightText(getString(R.string.epassport_bind_phone_alert_dialog_bind)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // RxView.clicks installs its own click listener, replacing the one the parent set in
        // onViewCreated.
        mSubscription.add(com.jakewharton.rxbinding.view.RxView.clicks(getRightBtn())
                .share()
                .subscribe(DialogShowAction.create(this)));

        mSubscription.add(com.jakewharton.rxbinding.view.RxView.clicks(getLeftBtn())
                .subscribe(DialogCancelAction.create(this)));
    }

    final void onBindClick(Void v) {
        if (listener != null) {
            listener.onBind();
        }
    }

    /**
     * Notifies the listener before dismissing; dismissAllowingStateLoss does not throw if state is
     * already saved.
     */
    final void onCancelClick(Void v) {
        if (listener != null) {
            listener.onCancel();
        }
        dismissAllowingStateLoss();
    }

    public void setListener(BindPhoneDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSubscription.unsubscribe();
    }
}
