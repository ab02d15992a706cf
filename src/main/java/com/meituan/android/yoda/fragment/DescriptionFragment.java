/*
 * Shows a static description layout as one page of the verification flow. It is built through
 * instance(), which stores the listener on the fragment and the tip string in the arguments.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.util.ViewUtils;

public class DescriptionFragment extends BaseFragment {

    static {
        Paladin.register("2f6f71579a4dbd44e324579c611bb566");
    }

    public static Fragment instance(String tip, FragmentSwitchListener listener) {
        DescriptionFragment fragment = new DescriptionFragment();
        Bundle args = new Bundle();
        // The listener is kept in a field rather than in the Bundle, so it survives only while
        // this instance does.
        fragment.mFragmentSwitchListener = listener;
        args.putString("request_code", tip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    void recycle() {

    }

    @Override
    String getCid() {
        return null;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Refreshes the view only when the page becomes visible; hiding does nothing.
        if (visible) {
            ViewUtils.refreshView(getView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained, because nested fragments cannot be retained.
        // Retaining keeps the listener field across configuration changes.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Paladin.resolve(R.layout.yoda_fragment_description), container, false);
    }

    @Override
    int getType() {
        return 2147483645;
    }
}
