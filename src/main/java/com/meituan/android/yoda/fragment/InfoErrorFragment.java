/*
 * Shows an error message held in static state and, when more than one verification type exists, a
 * button that switches to another type. setError and setNextType store values shared by every
 * instance. initView and onVisibleChanged copy the stored message into the text view, so a message
 * set later appears the next time visibility changes. A click on the button runs the optional
 * callback, then asks mFragmentSwitchListener to switch to the stored next type.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.SimpleCallback;
import com.meituan.android.yoda.widget.view.BaseButton;

public final class InfoErrorFragment extends BaseFragment {

    private TextView mTextView;
    /**
     * Shared by all instances and read on view creation and on each visibility change; it is null
     * until setError is called.
     */
    private static String mText;
    /**
     * Stays -1 until setNextType is called, and is forwarded unchanged to onFragmentSwitch.
     */
    private static int sNextType = -1;

    static {
        PaladinResources.record("170ff42b79c786dc1b9c7d2de57b1c82");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained across configuration changes, because the
        // framework rejects retaining a fragment nested in another.
        if (null == getParentFragment()) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_infoerror), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mTextView = (TextView) view.findViewById(R.id.yoda_error_textView1);
        mTextView.setText(mText);
        // Passes a null callback, so a click on this button only performs the switch.
        processChooseOtherTypeView(view, R.id.yoda_error_choose_other_type, "b_eidl1in8", null);
    }

    /**
     * 寻求其他验证方式
     */
    @Override
    protected View processChooseOtherTypeView(@NonNull View view, @IdRes int id, String bid, SimpleCallback callback) {
        // 如果是唯一一种验证方式，或者根本没有返回数据，则不展示
        if (null == mCallPackage || mCallPackage.typeChecker.getOriginGroupCount() <= 1) {
            // Returning null leaves the button as inflated, with no listener, theme or data bound.
            return null;
        }
        BaseButton otherTypeView = (BaseButton) view.findViewById(id);
        otherTypeView.setAction(mAction).setConfirmType(getType()).setRequestCode(mRequestCode).setBid(bid);
        viewBindData(otherTypeView, bid);
        otherTypeView.applyTheme();
        // Runs after applyTheme, so a custom text color overrides the themed one.
        if (!UiConfigManager.getConfig().isDefaultStyle()) {
            otherTypeView.setTextColor(UiConfigManager.getConfig().getTextColor());
        }

        otherTypeView.setOnClickListener(InfoErrorChooseOtherClickListener.create(this, callback));
        return otherTypeView;
    }

    /**
     * The caller's callback runs before the switch request, and each step is skipped when its
     * target is null.
     */
    final void onChooseOtherClick(SimpleCallback callback, View view) {
        if (null != callback) {
            callback.onCallback();
        }
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onFragmentSwitch(mRequestCode, sNextType, null);
        }
    }

    public static void setError(String error) {
        mText = error;
    }

    public static void setNextType(int nextType) {
        sNextType = nextType;
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        mTextView.setText(mText);
    }

    @Override
    void recycle() {

    }

    @Override
    String getCid() {
        return this.getClass().getName();
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return 2147483642;
    }
}
