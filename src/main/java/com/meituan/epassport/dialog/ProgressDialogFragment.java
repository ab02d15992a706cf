/*
 * Shows a non-cancelable loading dialog driven by a Boolean stream. bindProgressDialog subscribes
 * to the stream: true adds a ProgressDialogFragment under the tag "progress" unless one is already
 * added, and false dismisses it. onCreateDialog builds an indeterminate ProgressDialog with a
 * blue-tinted spinner. The caller owns the returned Subscription.
 */
package com.meituan.epassport.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

@Deprecated
public class ProgressDialogFragment extends BaseDialogFragment {
    static {
        PaladinResources.register("06b1a7b82db1838e15064c8dfc9dfe23");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setIndeterminate(true);
        // Neither the back key nor an outside tap closes it, so only a false value from the bound
        // stream removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.epassport_dialog_loading));

        // A throwaway ProgressBar supplies the platform's default indeterminate drawable, which is
        // then tinted.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
        progressDialog.setIndeterminateDrawable(progressDrawable);
        return progressDialog;
    }

    public static Subscription bindProgressDialog(final FragmentManager manager, Observable<Boolean> updateDialog) {
        return updateDialog.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean showDialog) {
                updateProgress(showDialog);
            }

            private void updateProgress(Boolean showDialog) {
                Fragment progress = manager.findFragmentByTag("progress");
                // A fragment under the tag that is not a DialogFragment is replaced by a new
                // ProgressDialogFragment rather than reused. A false value with no added dialog
                // does nothing.
                if (showDialog) {
                    progress = progress instanceof DialogFragment ? progress : new ProgressDialogFragment();
                    if (!progress.isAdded()) {
                        // executePendingTransactions applies the add at once, so a second true
                        // right after it finds the fragment already added and adds no duplicate.
                        manager.beginTransaction().add(progress, "progress").commit();
                        manager.executePendingTransactions();
                    }
                } else if (progress instanceof DialogFragment && progress.isAdded()) {
                    ((DialogFragment) progress).dismissAllowingStateLoss();
                }
            }
        });
    }
}
