/*
 * Bottom-anchored dialog with three actions: forget account, forget password and cancel. onCreate
 * inflates the layout, binds the three text views to small listener classes that call back into
 * the package-private click methods, and sizes the window as a full-width sheet at the screen
 * bottom. Each forget action first lets an optional DialogInterceptor claim it. Only when no
 * interceptor is set, or it returns false, does the dialog start the EPassportSDK flow and notify
 * the plugin UI callback. Every path that resolves an activity then dismisses the dialog.
 */
package com.meituan.epassport.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;

public class BottomDialog extends Dialog {
    private TextView forgetAccountView;
    private TextView forgetPasswordView;
    private TextView cancelView;
    /**
     * Optional; while null, both forget actions always run the default SDK flow.
     */
    private DialogInterceptor dialogListener;

    static {
        PaladinResources.register("6bde85ac57b958742825e2a643da59b2");
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null root, so the layout root's own layout params are dropped;
        // configureWindow sets the size instead.
        View dialogView = LayoutInflater.from(getContext()).inflate(PaladinResources.resolve(R.layout.epassport_pretty_bottom_dialog), null);
        setContentView(dialogView);
        bindViews(dialogView);
        configureWindow();
    }

    public void setDialogListener(DialogInterceptor dialogListener) {
        this.dialogListener = dialogListener;
    }

    private void bindViews(View dialogView) {
        forgetAccountView = (TextView) dialogView.findViewById(R.id.pretty_forget_account);
        forgetPasswordView = (TextView) dialogView.findViewById(R.id.pretty_forget_password);
        cancelView = (TextView) dialogView.findViewById(R.id.pretty_cancel);
        bindListeners();
    }

    private void bindListeners() {
        forgetAccountView.setOnClickListener(ForgetAccountClickListener.create(this));
        forgetPasswordView.setOnClickListener(ForgetPasswordClickListener.create(this));
        cancelView.setOnClickListener(CancelClickListener.create(this));
    }

    final void onForgetPasswordClick(View view) {
        // The activity is resolved from the clicked view; if none is found the method returns
        // before dismissing, so the dialog stays open.
        FragmentActivity activity = ViewUtils.findFragmentActivity(view);
        if (activity == null) {
            return;
        }
        // A true return from the interceptor means the host handled the action: the SDK call and
        // plugin callback are skipped, but the dialog is still dismissed.
        if (dialogListener == null || !dialogListener.interceptForgetPassword()) {
            EPassportSDK.getInstance().forgetPassword(activity);
            PluginRegistry.getInstance().getUiCallback().onForgetPassword(activity);
        }
        dismissDialog();
    }

    final void onForgetAccountClick(View view) {
        FragmentActivity activity = ViewUtils.findFragmentActivity(view);
        if (activity == null) {
            return;
        }
        if (dialogListener == null || !dialogListener.interceptForgetAccount()) {
            EPassportSDK.getInstance().v2ForgetAccountAndPassword(activity);
            PluginRegistry.getInstance().getUiCallback().onForgetAccount(activity);
        }
        dismissDialog();
    }

    final void onCancelClick(View view) {
        dismissDialog();
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // MATCH_PARENT width with WRAP_CONTENT height, together with BOTTOM gravity, gives a
            // full-width sheet only as tall as its content.
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showDialog() {
        // Guarded by isShowing, so repeated calls do not show the dialog twice.
        if (!isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        // Guarded the same way, so every click path can call this without checking state first.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Each method returns true to replace the default flow for that one action.
     */
    public interface DialogInterceptor {
        boolean interceptForgetPassword();
        boolean interceptForgetAccount();
    }
}
