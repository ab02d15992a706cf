/*
 * Base fragment that reports a page start on resume and a page end on pause unless manual mode is
 * on, mirroring the dialog base class. It also forwards progress-indicator calls to its host
 * activity. Page names chain through parent fragments or the activity, so nested fragments and
 * dialogs share their parent's prefix.
 */
package com.meituan.android.paybase.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.android.paybase.common.analyse.PageAnalyseProperties;
import com.meituan.android.paybase.fragment.BaseFragment;
import com.meituan.android.paybase.utils.MTPaySuppressFBWarnings;

import java.util.HashMap;

public class PayBaseFragment extends BaseFragment {

    @MTPaySuppressFBWarnings
    protected String mPageInfoKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per creation after super.onCreate, from this instance.
        mPageInfoKey = AppUtil.generatePageInfoKey(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired across onResume and onPause. Both depend on inManualMode, so a
        // subclass should keep its answer stable while the fragment is resumed.
        if (!inManualMode()) {
            AnalyseUtils.onPageStart(getPageName(), getPageProperties());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!inManualMode()) {
            AnalyseUtils.onPageEnd(getPageName(), getPageProperties());
        }
    }

    public void showProgress() {
        // isAdded guards against calls made before attach or after detach, when no activity is
        // available. While added, the host must be a PayBaseActivity or the cast throws.
        if (isAdded()) {
            ((PayBaseActivity) getActivity()).showProgress();
        }
    }

    /**
     * Same guard and cast as showProgress(), passing the smooth flag through to the activity.
     */
    public void showProgress(boolean smooth) {
        if (isAdded()) {
            ((PayBaseActivity) getActivity()).showProgress(smooth);
        }
    }

    public void hideProgress() {
        // When the fragment is not added, a hide request is dropped.
        if (isAdded()) {
            ((PayBaseActivity) getActivity()).hideProgress();
        }
    }

    /**
     * 用于埋点上报自定义pageName
     */
    public String getPageName() {
        // Parent fragments take priority over the activity. For example, a DetailFragment inside a
        // PayBaseFragment named ListFragment, under an activity whose page name is pay, yields
        // pay_ListFragment_DetailFragment. A fragment whose parent and activity match no listed
        // type yields only _DetailFragment.
        String fragmentTag = "_" + this.getClass().getSimpleName();
        // 如果 parentFragment 是 PayBaseFragment 的话
        if (getParentFragment() instanceof PayBaseFragment) {
            return ((PayBaseFragment) getParentFragment()).getPageName() + fragmentTag;
        }
        // 如果 parentFragment 是 MTPayBaseDialogFragment 的话
        if (getParentFragment() instanceof MTPayBaseDialogFragment) {
            return ((MTPayBaseDialogFragment) getParentFragment()).getPageName() + fragmentTag;
        }
        // 父容器是 Activity 的情况
        if (getActivity() instanceof PayBaseActivity) {
            return ((PayBaseActivity) getActivity()).getPageName() + fragmentTag;
        }
        return fragmentTag;
    }

    /**
     * 用於埋点上报
     */
    public HashMap<String, Object> getPageProperties() {
        // A new map is built on every call, so start and end reports each get their own copy of
        // the properties.
        HashMap<String, Object> pageInfo = new HashMap<>();
        PageAnalyseProperties.addProperties(pageInfo);
        return pageInfo;
    }

    /**
     * 用户控制是否在 lifeCyle 方法里面自动上报，有些 Fragment 需要手动上报，添加不同判断
     */
    protected boolean inManualMode() {
        // Returning true in a subclass skips both lifecycle reports so it can report manually.
        return false;
    }
}
