package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.ActivityStateUtil;

/**
 * Base of the checks shown as dialogs (slider, captcha, nine-point pattern): reads the request codes its
 * action put in the arguments and ends the flow for its caller.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected String TAG = getClass().getSimpleName();
    protected String mRequestCode;
    protected String mPreRequestCode;
    protected String mAction;
    protected CallerPackage mCallPackage;
    public FragmentSwitchListener mFragmentSwitchListener;
    public StatusWatcher<Integer> mStatusWatcher;

    abstract int getType();

    abstract String getCid();

    abstract void recycle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getString("request_code");
            mPreRequestCode = args.getString("pre_request_code");
        }
        mCallPackage = CallerRegistry.get(mRequestCode);
        YodaResult result = mCallPackage == null ? null : mCallPackage.yodaResult;
        Object action = result == null || result.data == null ? null : result.data.get("action");
        mAction = action == null ? String.valueOf(getType()) : action.toString();
    }

    public String getAction() {
        return mAction;
    }

    public boolean isActivityFinishing() {
        return !isAdded() || ActivityStateUtil.isFinishedOrDestroyed(getActivity());
    }

    /** The check is done (passed or failed, the caller has been told): close the dialog. */
    protected void dismissOnFinish() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /** The user closed the dialog: the caller hears a cancel. */
    protected void dismissOnCancel() {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onCancel(mRequestCode);
        }
        dismissOnFinish();
    }

    /** Tags a view with what its statistics report: the page, the request and the event id. */
    protected void viewBindData(StatisticsModel.PageInfo view, String bid) {
        if (view != null) {
            view.setBid(bid);
            view.setConfirmType(getType());
            view.setRequestCode(mRequestCode);
            view.setAction(mAction);
            view.setPageCid(getCid());
        }
    }

    public void onCancel(String requestCode) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onCancel(requestCode);
        }
    }

    /** A check the dialog hands on to: the flow switches to it. */
    public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onFragmentSwitch(requestCode, type, bundle);
        }
    }

    /** A check the dialog hands on to a list of checks: the flow switches to it. */
    public void onListSwitch(String requestCode, int type, Bundle bundle) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onListSwitch(requestCode, type, bundle);
        }
    }

    protected StatisticsModel.PageInfo createEmptyCollection(String bid) {
        StatisticsModel.PageInfo info = new StatisticsModel.PageInfoImpl();
        viewBindData(info, bid);
        return info;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycle();
    }
}
