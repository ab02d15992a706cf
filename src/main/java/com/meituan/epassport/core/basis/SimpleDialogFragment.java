package com.meituan.epassport.core.basis;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseDialogFragment;

/**
 * A full-screen dialog of the SDK that runs one request as the owner of its view controllers: it
 * shows its own loading state, takes the request's result (T) in onPostSuccess/onPostFailure, and
 * hands what the user changed (U) to the listener its shower set.
 */
public abstract class SimpleDialogFragment<T, U> extends BaseDialogFragment implements ViewControllerOwner<T> {

    /** Told what the dialog changed (the updated user, the verified fields ...). */
    public interface DialogListener<U> {
        void onChanged(U data);
    }

    public interface ChangeListener<U> extends DialogListener<U> {
    }

    public interface OnChangedListener extends DialogListener<Object> {
    }

    public interface ResultListener extends DialogListener<Object> {
    }

    protected DialogListener<U> dialogListener;

    public void setDialogListener(DialogListener<U> listener) {
        this.dialogListener = listener;
    }

    @Override
    public void addControllerView(View v) {
        if (getView() instanceof ViewGroup) {
            ((ViewGroup) getView()).addView(v);
        }
    }

    @Override
    public void showLoading() {
        if (loadingProvider != null) {
            loadingProvider.setLoadingVisible(true);
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingProvider != null) {
            loadingProvider.setLoadingVisible(false);
        }
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public abstract int mode();

    @Override
    public abstract void onPostSuccess(T t);

    @Override
    public abstract void onPostFailure(EpassportException e);
}
