/*
 * Base fragment that saves and restores its state through InstanceStateUtils around the standard
 * lifecycle calls. It can also overlay a network error view on its root view. onBackPressed is an
 * overridable hook that returns false in this class.
 */
package com.meituan.android.paybase.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paybase.utils.MTPayBaseClass;
import com.meituan.android.paybase.utils.InstanceStateUtils;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorView;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorViewUtils;

@MTPayBaseClass
public class BaseFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstanceStateUtils.saveState(this, getClass(), outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so restoring runs only when the fragment is
        // recreated from saved state.
        if (savedInstanceState != null) {
            InstanceStateUtils.restoreState(this, getClass(), savedInstanceState);
        }
    }

    public void showNetErrorView(NetErrorView.RefreshListener refreshListener) {
        // The short overload passes an empty title and message, and 0 as the image id.
        showNetErrorView(refreshListener, "", "", 0);
    }

    public void showNetErrorView(NetErrorView.RefreshListener refreshListener, String title, String message, int imageId) {
        final View view = getView();
        // Nothing happens when the view does not exist yet or its root is not a ViewGroup, because
        // the helper takes a ViewGroup.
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

    public boolean onBackPressed() {
        return false;
    }
}
