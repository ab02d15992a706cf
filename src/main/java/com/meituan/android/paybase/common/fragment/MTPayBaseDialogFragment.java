/*
 * Base dialog fragment that reports a page start to AnalyseUtils on every resume and a page end on
 * every pause, unless a subclass switches to manual mode. The reported page name is built by
 * walking up through parent fragments or the hosting PayBaseActivity. A new property map is built
 * for each report.
 */
package com.meituan.android.paybase.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseUtils;
import com.meituan.android.paybase.common.analyse.PageAnalyseProperties;
import com.meituan.android.paybase.fragment.BaseDialogFragment;
import com.meituan.android.paybase.utils.MTPaySuppressFBWarnings;

import java.util.HashMap;

public abstract class MTPayBaseDialogFragment extends BaseDialogFragment {

    @MTPaySuppressFBWarnings
    protected String mPageInfoKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and is made once per creation from this instance, so each
        // dialog object gets its own key.
        mPageInfoKey = AppUtil.generatePageInfoKey(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start here pairs with the end in onPause. Both ask inManualMode, so if its answer
        // changes between the two calls, a start is left without an end.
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

    /**
     * 用于埋点上报自定义pageName
     */
    public String getPageName() {
        // A parent fragment is checked before the activity, and each level adds one suffix. For
        // example, ConfirmDialog inside a PayBaseFragment ListFragment, in an activity named pay,
        // gives pay_ListFragment_ConfirmDialog. With no matching parent it gives _ConfirmDialog.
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
        // Each call returns a new map, so reports never share or carry over properties.
        HashMap<String, Object> pageInfo = new HashMap<>();
        PageAnalyseProperties.addProperties(pageInfo);
        return pageInfo;
    }

    /**
     * 用户控制是否在 lifeCyle 方法里面自动上报，有些 Fragment 需要手动上报，添加不同判断
     */
    protected boolean inManualMode() {
        // Subclasses return true to turn off both automatic reports and make their own calls.
        return false;
    }
}
