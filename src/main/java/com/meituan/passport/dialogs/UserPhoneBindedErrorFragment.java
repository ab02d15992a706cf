/*
 * Asks the user how to proceed when a phone number is already bound to another account, and
 * reports the answer through a PublishSubject. handleUserPhoneBindedError adds the fragment with
 * the message and returns the subject. The subject emits 2 for the already-registered button and 1
 * for never-registered, and completes without a value for another phone; each button then
 * dismisses the dialog.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.passport.view.VerticalButtonDialog;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserPhoneBindedErrorFragment extends DialogFragment {

    static {
        com.meituan.android.paladin.b.a("57d4776bf35e827fa36d457d48ecbb18");
    }

    private static String KEY_MESSAGE = "message";

    /**
     * Handed to the caller before the queued add transaction runs, so a subscriber can attach
     * before any click emits.
     */
    private final rx.subjects.PublishSubject<Integer> confirmSubject = rx.subjects.PublishSubject.create();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_bind_already_binded_by_others);

        VerticalButtonDialog verticalButtonDialog = new VerticalButtonDialog(getContext());
        // Without arguments the message is an empty string rather than null.
        verticalButtonDialog.setMessage(getArguments() == null ? "" : getArguments().getString(KEY_MESSAGE));
        verticalButtonDialog
                .addButton(R.string.passport_bind_already_registered, BindAlreadyRegisteredListenerFactory.create(this))
                .addButton(R.string.passport_bind_never_register, BindNeverRegisterListenerFactory.create(this))
                .addButton(R.string.passport_bind_another_phone, BindAnotherPhoneListenerFactory.create(this));

        alertDialogBuilder.setView(verticalButtonDialog);
        return alertDialogBuilder.create();
    }

    void onAlreadyRegisteredClick(View v) {
        confirmSubject.onNext(2);
        dismiss();
    }

    void onNeverRegisteredClick(View v) {
        confirmSubject.onNext(1);
        dismiss();
    }

    void onAnotherPhoneClick(View v) {
        confirmSubject.onCompleted();
        dismiss();
    }

    public static rx.Observable<Integer> handleUserPhoneBindedError(String message, FragmentActivity activity) {
        UserPhoneBindedErrorFragment fragment = new UserPhoneBindedErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_MESSAGE, message);
        fragment.setArguments(arguments);
        // commitAllowingStateLoss allows the add even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "binded").commitAllowingStateLoss();
        return fragment.confirmSubject;
    }
}
