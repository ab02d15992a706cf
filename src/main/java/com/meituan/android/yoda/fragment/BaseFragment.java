package com.meituan.android.yoda.fragment;

import android.support.v4.app.Fragment;

import com.meituan.android.yoda.interfaces.FragmentSwitchListener;

/**
 * A page of the verification flow: it reports its result to the flow's switch listener under the
 * flow's request code, tells when it is shown or hidden, and frees what it holds when the flow
 * drops it.
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected String mRequestCode;
    protected FragmentSwitchListener mFragmentSwitchListener;

    protected abstract int getBackground();

    abstract String getCid();

    abstract int getType();

    abstract void recycle();

    protected void onVisibleChanged(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChanged(!hidden);
    }

    @Override
    public void onDestroy() {
        recycle();
        super.onDestroy();
    }
}
