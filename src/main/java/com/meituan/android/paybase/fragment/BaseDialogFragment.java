/*
 * Base for dialog fragments that can be hidden and later re-shown without being removed from the
 * FragmentManager. show adds the fragment once under getTAG, and later calls only re-show the
 * existing dialog. hideDialog, show and onStart share the isDialogHiding flag, which is saved and
 * restored through InstanceStateUtils. Subclasses supply the dialog via createDialog.
 */
package com.meituan.android.paybase.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paybase.dialog.FragmentDialog;
import com.meituan.android.paybase.utils.MTPayBaseClass;
import com.meituan.android.paybase.utils.MTPayNeedToPersist;
import com.meituan.android.paybase.utils.InstanceStateUtils;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorView;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorViewUtils;

import java.lang.reflect.Field;

@MTPayBaseClass
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Starts true, so a fragment that reaches onStart without going through show keeps its dialog
     * hidden. show clears the flag before adding the fragment.
     */
    @MTPayNeedToPersist
    private boolean isDialogHiding = true;

    /**
     * @return 返回的TAG不能为null
     */
    protected abstract String getTAG();


    public void show(FragmentManager fm) {
        // The lookup is by tag alone. If any fragment already holds the tag, nothing is added;
        // instead this instance's own dialog is re-shown if it was hidden.
        if (fm.findFragmentByTag(getTAG()) == null) {
            isDialogHiding = false;
            // An IllegalStateException from adding is caught. show then returns without the
            // fragment in the manager, although the flag is already false.
            try {
                showInternal(fm, getTAG());
            } catch (IllegalStateException e) {

            }
        } else {
            if (isDialogHiding) {
                if (getDialog() != null) {
                    isDialogHiding = false;
                    getDialog().show();
                }
            }
        }
    }

    /**
     * Marks this fragment as shown via reflection (mDismissed=false, mShownByMe=true)
     * and adds it with a transaction that allows state loss.
     */
    private void showInternal(FragmentManager manager, String tag) {
        // These are the DialogFragment fields that its own show method sets. Setting them here
        // keeps dismissal bookkeeping consistent while the commit below uses
        // commitAllowingStateLoss, which does not throw after the host has saved its state. If the
        // fields are absent, the exception is caught and the transaction still runs.
        try {
            Field mDismissedF = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedF.setAccessible(true);
            mDismissedF.set(this, false);
            Field mShownByMeF = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeF.setAccessible(true);
            mShownByMeF.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {

        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // This method is final, so every dialog goes through createDialog and then
        // onDialogCreated. Overrides of onDialogCreated should call super, because that call hands
        // the FragmentDialog its fragment.
        FragmentDialog dialog = createDialog(savedInstanceState);
        onDialogCreated(dialog);
        return dialog;
    }

    protected abstract FragmentDialog createDialog(Bundle savedInstanceState);

    /**
     * called after dialog is created
     */
    protected void onDialogCreated(Dialog dialog) {
        ((FragmentDialog) dialog).setDialogFragment(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstanceStateUtils.saveState(this, getClass(), outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            InstanceStateUtils.restoreState(this, getClass(), savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isDialogHiding) {
            getDialog().hide();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void hideDialog() {
        isDialogHiding = true;
        // Hides the dialog rather than dismissing it, so the fragment stays registered. The next
        // show call then finds it by tag and re-shows this same dialog.
        getDialog().hide();
    }

    public void showNetErrorView(NetErrorView.RefreshListener refreshListener) {
        showNetErrorView(refreshListener, "", "", 0);
    }

    public void showNetErrorView(NetErrorView.RefreshListener refreshListener, String title, String message, int imageId) {
        final View view = getView();
        if (view instanceof ViewGroup) {
            NetErrorViewUtils.show((ViewGroup) view, refreshListener, title, message, imageId);
        }
    }

    public void hideNetErrorView() {
        final View view = getView();
        if (view instanceof ViewGroup) {
            NetErrorViewUtils.hide((ViewGroup) view);
        }
    }
}
