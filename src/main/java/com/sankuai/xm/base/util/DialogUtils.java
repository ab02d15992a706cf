/*
 * Shows and dismisses Android dialogs only while their Activity is alive, and can tie a dialog to
 * its Activity's pause. showWithLifecycle attaches one headless LifecycleFragment per Activity
 * under a fixed tag and registers the dialog with it by weak reference, and that fragment's
 * onPause dismisses the registered dialogs still showing. show registers a dialog only when given
 * a context, then shows it. findActivity unwraps a dialog's context chain to find the Activity
 * used in the alive checks.
 */
package com.sankuai.xm.base.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    static {
        com.meituan.android.paladin.b.a("3da2a56a1398d2be1a5815e415fb1aaa");
    }

    /**
     * 将 Dialog 绑定到 Activity 的生命周期, Activity 暂停时自动关闭
     */
    public static <T extends Dialog> T showWithLifecycle(T dialog, Context context) {
        // With no context passed, the Activity comes from the dialog's own context; if none is
        // found, the dialog is returned with no lifecycle binding.
        if (context == null) {
            context = findActivity(dialog);
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if(!ActivityUtils.isActivityAlive(activity)){
                return dialog;
            }
            FragmentManager fragmentManager = activity.getFragmentManager();
            // Reuses the fragment already attached under this tag, so repeated calls on one
            // Activity share a single tracker.
            Fragment fragment = fragmentManager.findFragmentByTag("XM_SDK_DIALOG_FRAGMENT");
            LifecycleFragment lifecycleFragment = (fragment instanceof LifecycleFragment) ? ((LifecycleFragment)fragment) :
                    new LifecycleFragment();
            if (!(fragment instanceof LifecycleFragment)) {
                fragmentManager.beginTransaction().add(lifecycleFragment, "XM_SDK_DIALOG_FRAGMENT").commitAllowingStateLoss();
                // Runs the add at once so the next call's findFragmentByTag sees this fragment
                // instead of adding another.
                fragmentManager.executePendingTransactions();
            }
            // Registering does not show the dialog; the caller shows it.
            lifecycleFragment.addDialog(dialog);
        }
        return dialog;
    }

    public static void showIfAlive(Dialog dialog) {
        Activity activity = findActivity(dialog);
        if (activity != null && !ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        // Passes a null context, so the dialog is shown without being bound to onPause.
        show(dialog, null);
    }

    public static void show(Dialog dialog, Context context) {
        if (context instanceof Activity && !ActivityUtils.isActivityAlive((Activity) context)) {
            return;
        }
        // Binding happens before show, so the dialog is tracked from the moment it appears.
        if (context != null) {
            showWithLifecycle(dialog, context);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissIfAlive(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        final Activity ownerActivity = dialog.getOwnerActivity();
        // Both the owner Activity and the Activity behind the dialog's context are checked, since
        // either may be unset or they may differ.
        if (ownerActivity != null && !ActivityUtils.isActivityAlive(ownerActivity)) {
            return;
        }
        Activity contextActivity = findActivity(dialog);
        if (contextActivity != null && !ActivityUtils.isActivityAlive(contextActivity)) {
            return;
        }
        dialog.dismiss();
    }

    private static Activity findActivity(Dialog dialog) {
        Context context = dialog.getContext();
        // Follows getBaseContext through wrappers and stops at the Application or the first
        // non-wrapper, e.g. a ContextThemeWrapper around an Activity resolves to that Activity.
        while (context instanceof ContextWrapper && !(context instanceof Application)) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static final class LifecycleFragment extends Fragment {

        /**
         * Held weakly so that registered dialogs can be garbage-collected and are not kept alive
         * by this fragment.
         */
        private List<WeakReference<Dialog>> dialogs = new ArrayList<>();

        synchronized void addDialog(Dialog dialog){
            WeakReference<Dialog> weakRef = new WeakReference<>(dialog);
            for (int i = 0; i < dialogs.size(); i++) {
                WeakReference<Dialog> ref = dialogs.get(i);
                Dialog d;
                // A slot whose dialog was collected or is no longer showing is reused, so the list
                // grows only when every tracked dialog is still showing.
                if ((d = ref.get()) == null || !d.isShowing()) {
                    dialogs.set(i, weakRef);
                    return;
                }
            }
            dialogs.add(weakRef);
        }

        @Override
        public void onPause() {
            // Dialogs that are already hidden or collected are skipped, and dismissal happens
            // before super.onPause.
            for (WeakReference<Dialog> ref : dialogs) {
                Dialog dialog;
                if ((dialog = ref.get()) != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            super.onPause();
        }

    }

}
