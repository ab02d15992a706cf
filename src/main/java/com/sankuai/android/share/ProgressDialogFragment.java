/*
 * Shows and hides one indeterminate "loading" dialog per FragmentManager, tracked under the tag
 * "progress". Showing reuses a tagged DialogFragment or creates a new one, and does nothing if it
 * is already added. Hiding dismisses it only when it is added. Both methods use
 * state-loss-tolerant calls, so they can run after the host has saved its state.
 */
package com.sankuai.android.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ProgressDialogFragment extends DialogFragment {

    static {
        com.meituan.android.paladin.b.a("8bc82f42e76755b28ca77ff9a868a1cb");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setIndeterminate(true);
        // Neither the back key nor a touch outside closes the dialog; it stays until it is
        // dismissed, as hideProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("加载中...");
        return progressDialog;
    }

    public static void showProgressDialog(FragmentManager manager) {
        if (manager == null) {
            return;
        }
        Fragment fragment = manager.findFragmentByTag("progress");
        if (fragment == null || !(fragment instanceof DialogFragment)) {
            fragment = new ProgressDialogFragment();
        }
        if (fragment.isAdded()) {
            return;
        }
        manager.beginTransaction()
                .add(fragment, "progress")
                .commitAllowingStateLoss();
        // Runs the add at once, so the fragment is already added when the method returns. A hide
        // or repeated show that follows can then find it by tag.
        manager.executePendingTransactions();
    }

    public static void hideProgressDialog(FragmentManager manager) {
        if (manager == null) {
            return;
        }
        Fragment fragment = manager.findFragmentByTag("progress");
        if (fragment != null && fragment instanceof DialogFragment && fragment.isAdded()) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
