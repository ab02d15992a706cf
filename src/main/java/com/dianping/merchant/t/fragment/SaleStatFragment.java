/*
 * Shows sales statistics in a pull-to-refresh web view, with the page chosen by consume type.
 * After the activity is created it requests the consume types for the current account and shows a
 * loading view. The response is stored and the action bar is invalidated, so onCreateActionBar
 * builds one tab per type, or a plain title when there is only one. Choosing a tab, or having a
 * single type, maps the type number to one of three page addresses.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.LoadingFragment;
import com.dianping.base.fragment.MerchantWebFragment;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.DSCustomTitleTab;
import com.dianping.widget.view.GAHelper;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * 销售统计
 */
public class SaleStatFragment extends MerchantWebFragment implements LoadingFragment.RetryLoadingListener, DSCustomTitleTab.OnTabClickListener {

    /**
     * Page for consume type 0. It goes to setUrl unchanged, asterisk placeholders included; this
     * class performs no replacement on it.
     */
    private final String TUAN = "http://api.merchant.example/tuangou/steward/consumelist?customerid=*&edper=*&usertype=*";
    private final String HUI = "http://merchant.example/mopay/dpAdmin/getConsumeList?bizType=10";
    private final String FU = "http://merchant.example/mopay/dpAdmin/getConsumeList?bizType=20";

    MApiRequest queryConsumeTypesReq;
    /**
     * Null until the request succeeds; onCreateActionBar adds nothing while it is null or empty.
     */
    private DPObject[] dpConsumeTypeInfos;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasActionBar(true);
        setTitle("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.sale_stat_fragment;
    }

    @Override
    public WebView getWebView(View v) {
        // Stores the pull-to-refresh wrapper in the inherited field and returns the WebView inside
        // it.
        pullToRefreshWebView = (PullToRefreshWebView) v.findViewById(R.id.sale_stat_webview);
        return pullToRefreshWebView.getRefreshableView();
    }

    @Override
    public boolean isAutoLoadPage() {
        // False, so nothing loads until a consume type sets the URL.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        queryConsumeTypes();
    }

    @Override
    public void onCreateActionBar(DSActionBar actionBar) {
        if (dpConsumeTypeInfos != null) {
            // With several types, each tab carries its DPObject, and onTabClick reads it back from
            // the tab's tag.
            if (dpConsumeTypeInfos.length > 1) {
                DSCustomTitleTab customTitleTab = (DSCustomTitleTab) actionBar.setCustomTitleView(R.layout.custom_title_tab_view);
                customTitleTab.setOnTabChangeListener(this);
                for (DPObject dpObject : dpConsumeTypeInfos) {
                    customTitleTab.addTab(dpObject.getString("ConsumeTypeName"), dpObject);
                }
            } else if (dpConsumeTypeInfos.length == 1) {
                // With one type there are no tabs, so its page is set right away.
                actionBar.setDisplayDefaultTitle();
                setTitle(dpConsumeTypeInfos[0].getString("ConsumeTypeName"));
                setUrlByConsumeType(dpConsumeTypeInfos[0]);
            }
        }
    }

    private void setUrlByConsumeType(DPObject dpObject) {
        int consumeType = dpObject.getInt("ConsumeType");
        // Types other than 0, 1 and 2 leave the current URL unchanged.
        if (consumeType == 0) {
            setUrl(TUAN);
        } else if (consumeType == 1) {
            setUrl(HUI);
        } else if (consumeType == 2) {
            setUrl(FU);
        }
    }

    @Override
    public void onTabClick(DSCustomTitleTab tabBar, View tab, int newTabIndex, int currentTabIndex) {
        DPObject dpObject = (DPObject) tab.getTag();
        setUrlByConsumeType(dpObject);
        // The URL is set on every tap, but the statistics event fires only when the tab actually
        // changes, so tapping the current tab again records nothing.
        if (newTabIndex != currentTabIndex) {
            GAHelper.instance().statisticsEvent(tab.getContext(), null, dpObject.getString("ConsumeTypeName"), Integer.MAX_VALUE, null, "tap");
        }
    }

    void queryConsumeTypes() {
        // The account parameters are joined straight into the query string, and the response is
        // cached with the DAILY type.
        queryConsumeTypesReq = mapiGet("http://api.merchant.example/tuangou/app/queryconsumetypes.mp?customerid=" + accountService().customerId() + "&usertype=" + accountService().userType() + "&edper=" + accountService().edper(), this, CacheType.DAILY);
        mapiService().exec(queryConsumeTypesReq, this);
        LoadingFragment.showLoadingView(getActivity(), this, R.id.sale_stat_webview, "sale_fragment");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        LoadingFragment.hideFragment(getActivity(), "sale_fragment");
        DPObject dpResult = (DPObject) response.result();
        dpConsumeTypeInfos = dpResult.getArray("List");
        // Rebuilds the action bar so onCreateActionBar runs with the newly received type list.
        invalidateActionBar();
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        LoadingFragment.showErrorView(getActivity(), this, R.id.sale_stat_webview, "sale_fragment");
    }

    @Override
    public void onRetryLoad() {
        queryConsumeTypes();
    }
}
