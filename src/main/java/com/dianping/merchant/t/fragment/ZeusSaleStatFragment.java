/*
 * Shows sales statistics in an embedded web view, one page per consume type the server reports.
 * After the activity is created, it builds a tabbed title bar and requests the consume types, with
 * daily caching. onRequestFinish stores the array and calls showTitle. With several types, each
 * becomes a tab and a tab click loads that type's page; with one type, the title is set and its
 * page loads directly. Type 0 gets account parameters appended, while types 1 and 2 load fixed
 * addresses.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.LoadingFragment;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.widget.SaleStatTitleBar;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.widget.DSCustomTitleTab;
import com.dianping.widget.view.GAHelper;

/**
 * H5_统计列表
 */
public class ZeusSaleStatFragment extends MerchantZeusFragment implements DSCustomTitleTab.OnTabClickListener, FullRequestHandle<MApiRequest, MApiResponse> {

    DefaultAccountService accountService;
    SaleStatTitleBar saleStatTitleBar;
    MApiRequest queryConsumeTypesReq;
    /**
     * Pages for ConsumeType 0, 1 and 2; only the first gets customer id, edper and user type
     * appended, the others already end in a bizType query.
     */
    private final String TUAN = "http://api.merchant.example/tuangou/steward/consumelist";
    private final String HUI = "http://e.merchant.example/mopay/dpAdmin/getConsumeList?bizType=10";
    private final String FU = "http://e.merchant.example/mopay/dpAdmin/getConsumeList?bizType=20";
    /**
     * Null until the first response arrives; set in onRequestFinish.
     */
    private DPObject[] dpConsumeTypeInfos;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        saleStatTitleBar = new SaleStatTitleBar(getActivity());
        saleStatTitleBar.setBackgroundColor(getResources().getColor(com.sankuai.xm.ui.R.color.white));
        // Must be assigned before queryConsumeTypes, which reads customer id, user type and edper
        // from it.
        accountService = ((MerchantActivity) getActivity()).accountService();
        queryConsumeTypes();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBarHost().setLLButton(null, R.drawable.backandriod, false, null);
    }

    /**
     * 根据不同的值，为URL添加不同业务类型的参数
     *
     * @param dpConsumeTypeInfo
     */
    private void setUrlByConsumeType(DPObject dpConsumeTypeInfo) {
        int ConsumeType = dpConsumeTypeInfo.getInt("ConsumeType");
        // Values other than 0, 1 or 2 load no page.
        if (ConsumeType == 0) {
            loadUrl(TUAN + "?customerid=" + accountService.customerId() + "&edper=" + accountService.edper() + "&usertype=" + accountService.userType());
        } else if (ConsumeType == 1) {
            loadUrl(HUI);
        } else if (ConsumeType == 2) {
            loadUrl(FU);
        }
    }

    /**
     * 复杂的显示标题
     */
    public void showTitle() {
        if (dpConsumeTypeInfos != null) {
            // In the multi-type branch this method loads no page itself; pages load from
            // onTabClick. An empty array leaves title and page unchanged.
            if (dpConsumeTypeInfos.length > 1) {
                saleStatTitleBar.getDefaultDSCustomTitleTab().setOnTabChangeListener(ZeusSaleStatFragment.this);
                for (DPObject dpConsumeTypeInfo : dpConsumeTypeInfos) {
                    // onTabClick reads the clicked view's tag as a DPObject, so it depends on the
                    // object passed here with each tab.
                    saleStatTitleBar.getDefaultDSCustomTitleTab().addTab(dpConsumeTypeInfo.getString("ConsumeTypeName"), dpConsumeTypeInfo);
                }
                replaceTitleBar(saleStatTitleBar);
            } else if (dpConsumeTypeInfos.length == 1) {
                setTitle(dpConsumeTypeInfos[0].getString("ConsumeTypeName"));
                setUrlByConsumeType(dpConsumeTypeInfos[0]);
            }
        }
    }

    /**
     * 向服务器查询用户身上有多少种统计方式
     */
    void queryConsumeTypes() {
        // DAILY cache type lets a stored response serve repeated visits within the day.
        queryConsumeTypesReq = ((MerchantActivity) getActivity()).mapiGet("http://api.merchant.example/tuangou/app/queryconsumetypes.mp" + "?customerid=" + accountService.customerId() + "&usertype=" + accountService.userType() + "&edper=" + accountService.edper(), ZeusSaleStatFragment.this, CacheType.DAILY);
        ((MerchantActivity) getActivity()).mapiService().exec(queryConsumeTypesReq, ZeusSaleStatFragment.this);
    }


    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The loading overlay tagged "sale_fragment" is hidden for every finished response.
        LoadingFragment.hideFragment(getActivity(), "sale_fragment");
        dpConsumeTypeInfos = ((DPObject) mApiResponse.result()).getArray("List");
        showTitle();
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {

    }

    @Override
    public void onTabClick(DSCustomTitleTab dsCustomTitleTab, View view, int currentTabIndex, int lastTabIndex) {
        DPObject dpConsumeTypeInfo = (DPObject) view.getTag();
        // The page reloads even when the current tab is tapped again; only the event below is
        // skipped for repeats.
        setUrlByConsumeType(dpConsumeTypeInfo);
        if (currentTabIndex != lastTabIndex) {
            // Records a tap event named by the consume type's name.
            GAHelper.instance().statisticsEvent(view.getContext(), null, dpConsumeTypeInfo.getString("ConsumeTypeName"), Integer.MAX_VALUE, "tap");
        }
    }
}
