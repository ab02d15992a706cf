/*
 * Fragment that only inflates a fixed customer-service layout, with no listeners, requests or
 * input handling of its own. instance stores the request code in the arguments, though onCreate
 * never reads it back. The background is transparent, the cid is the class name, and the type is
 * one less than Integer.MAX_VALUE. There is nothing here for recycle or onVisibleChanged to do.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;

public final class CustomerServicesFragment extends BaseFragment {

    static {
        com.meituan.android.paladin.b.a("3dc765988a29413ac2a1ab2bc68c1895");
    }

    public static CustomerServicesFragment instance(String requestCode) {
        CustomerServicesFragment fragment = new CustomerServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.yoda_fragment_customerservices), container, false);
    }

    @Override
    protected int getBackground() {
        return Color.TRANSPARENT;
    }

    @Override
    String getCid() {
        return getClass().getName();
    }

    @Override
    int getType() {
        return 2147483646;
    }

    @Override
    void recycle() {

    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {

    }
}
