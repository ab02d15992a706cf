/*
 * Base for tip dialogs. onCreateDialog builds an AlertDialog with a fixed tip title and lets a
 * subclass add its message and buttons through doBuildDialog. SimpleTipsWithKnownButton carries
 * its message in the fragment arguments and shows a single acknowledge button. show falls back to
 * a commit that allows state loss when the normal show throws.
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

import com.dianping.dppos.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AlertDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.passport_tip);
        // The subclass hook runs after the title is set, so a subclass can replace the title.
        doBuildDialog(builder);
        return builder.create();
    }

    /**
     * 构造对话框参数
     *
     * @param builder
     */
    protected abstract void doBuildDialog(AlertDialog.Builder builder);

    public static class SimpleTipsWithKnownButton extends AlertDialogFragment {

        /**
         * The message is kept in the arguments Bundle rather than a field because the framework
         * restores arguments when it recreates a fragment.
         */
        public static SimpleTipsWithKnownButton newInstance(String message) {
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            SimpleTipsWithKnownButton dialog = new SimpleTipsWithKnownButton();
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        protected void doBuildDialog(AlertDialog.Builder builder) {
            // Missing arguments give an empty message. The acknowledge button has no listener and
            // only closes the dialog.
            builder.setMessage(getArguments() == null ? "" : getArguments().getString("message"))
                    .setNegativeButton(R.string.passport_known, null);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The normal show commits a transaction, which throws IllegalStateException after the host
        // has saved its state. The fallback adds the fragment with commitAllowingStateLoss so the
        // dialog still appears, though it may be lost on restore.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
