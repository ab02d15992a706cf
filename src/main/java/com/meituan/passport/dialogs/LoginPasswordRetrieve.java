/*
 * Asks a user who forgot the password to pick dynamic login, password retrieval or cancel. The
 * dialog is an AlertDialog whose view is a VerticalButtonDialog with three buttons, and each
 * button calls the optional listener and then dismisses. The listener is held only in a field, so
 * a fragment recreated by the framework has none and its buttons just close it.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.passport.view.VerticalButtonDialog;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LoginPasswordRetrieve extends DialogFragment {

    private PasswordRetrieveListener listener;

    static {
        com.meituan.android.paladin.b.a("d80f518cf3dbb5bf791486ff7a6160d1");
    }

    /**
     * The method returns this so it can be chained with show.
     */
    public LoginPasswordRetrieve setlistener(PasswordRetrieveListener listener) {
        this.listener = listener;
        return this;
    }

    public interface PasswordRetrieveListener {

        void onDynamicLoginRecommend();

        void onRetrievePassword();

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        doBuildDialog(builder);
        builder.create();
        return builder.create();
    }

    /**
     * 构造对话框参数
     *
     * @param builder
     */
    protected void doBuildDialog(AlertDialog.Builder builder) {
        builder.setTitle(R.string.passport_forget_password_tip);
        // The three buttons are added in this order, and each click handler is bound by method
        // reference.
        VerticalButtonDialog verticalDialog = new VerticalButtonDialog(getContext());
        verticalDialog
                .setMessage(R.string.passport_recommend_dynamic_login_tip)
                .addButton(R.string.passport_dynamic_login_recommend, this::onDynamicLoginRecommendClicked)
                .addButton(R.string.passport_retrieve_password, this::onRetrievePasswordClicked)
                .addButton(R.string.passport_cancel, this::onCancelClicked);
        builder.setView(verticalDialog);
    }

    void onDynamicLoginRecommendClicked(View v) {
        // With no listener, the button only closes the dialog.
        if (listener != null) {
            listener.onDynamicLoginRecommend();
        }
        // dismissAllowingStateLoss keeps a click after the host saved its state from throwing.
        dismissAllowingStateLoss();
    }

    void onRetrievePasswordClicked(View v) {
        if (listener != null) {
            listener.onRetrievePassword();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Cancel reports nothing to the listener.
     */
    void onCancelClicked(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A failed show is retried with commitAllowingStateLoss so the dialog still appears.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
