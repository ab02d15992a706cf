/*
 * Shows merchant advice pages in a web fragment, choosing them from a list the server returns.
 * Once the activity is created, it reads the starting tab index and a date type, registers for
 * account changes and posts one tab-list request. When two or more entries come back,
 * onRequestFinish builds a tab bar. One entry is loaded directly, and otherwise a fallback page is
 * loaded; the fallback also loads when any request fails. Clicking a tab loads the URL stored as
 * that tab's tag.
 */
package com.dianping.managesuggestion.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountService;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.portal.utils.IntentUtils;
import com.dianping.widget.ThreeCustomTitleTab;

public class ManageSuggestionFragment extends NovaTitansFragment implements AccountChangeListener,
        RequestListener<MApiRequestSpec, MApiResponse>, ThreeCustomTitleTab.OnTabClickListener {
    MerchantActivity merchantActivity;
    /**
     * Fallback page, loaded when the tab list is empty or null or a request fails.
     */
    private final String DEFAULT = "https://h5.merchant.example/app/merchant-data-mobile-static/errorresult.html";

    static {
        com.meituan.android.paladin.b.a("9542776b13d1ba65b53e356a94a694b5");
    }

    /**
     * Tab to select once the tab bar exists. It is kept so that setCurrentTab can be called before
     * the response arrives.
     */
    int tapIndex = 0;
    String defaultDateType = "";

    ViewGroup textContainer;

    private ThreeCustomTitleTab threeCustomTitleTab;

    private MApiRequestSpec getAdviceTabRequest; // 获取智能建议Tab列表请求

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the removal in onDestroy.
        MerBaseApplication.instance().accountService().addAccountListener(this);

        this.tapIndex = getArguments().getInt("tapIndex", 0);
        defaultDateType = IntentUtils.getStringParam(getActivity().getIntent(), "defaultDateType");

        // Sends a request only when the host is a MerchantActivity; otherwise nothing is loaded by
        // this path.
        getAdviceTab();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textContainer = (ViewGroup) view.findViewById(R.id.text_container);

        TitleBar.compatStatusBar(getActivity(), (ViewGroup) view.findViewById(R.id.lay_web_parent));
        TitleBar.setStatusBarIconColor(getActivity(), 0);
    }

    /**
     * 获取智能建议Tab列表
     */
    private void getAdviceTab() {
        // A non-null request is still in flight, so this stops duplicate requests. Both request
        // callbacks reset it to null.
        if (null != getAdviceTabRequest) {
            return;
        }

        if (getActivity() instanceof MerchantActivity) {
            merchantActivity = (MerchantActivity) getActivity();
        } else {
            return;
        }

        getAdviceTabRequest = merchantActivity.mapiPost(
                this,
                "https://api.merchant.example/mda/mapi/querytabs.mp",
                "defaultdatetype",
                defaultDateType);

        merchantActivity.mapiService().exec(getAdviceTabRequest, this);
    }

    /**
     * Before the tab bar exists, only the index is stored; onRequestFinish applies it after adding
     * the tabs.
     */
    public void setCurrentTab(int tab) {
        tapIndex = tab;
        if (threeCustomTitleTab == null) {
            return;
        }
        threeCustomTitleTab.setCurrentTab(tab);
    }

    @Override
    public void onTabClick(ThreeCustomTitleTab view, View selectedTab, int preTabId, int curentTabId) {
        // Each tab's tag holds the actionUrl passed to addTab.
        this.loadUrl((String) selectedTab.getTag());
    }

    @Override
    public void onAccountChanged(AccountService accountService) {
        // Only a non-empty token resets to the first tab, for example after logging in.
        if (accountService.getAccountToken().length() != 0) {
            setCurrentTab(0);
        }
    }

    @Override
    public void onDestroy() {
        MerBaseApplication.instance().accountService().removeAccountListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestStart(MApiRequestSpec mApiRequest) {
    }

    @Override
    public void onRequestFinish(MApiRequestSpec mApiRequest, MApiResponse mApiResponse) {
        // Comparing by reference ignores responses to any other request that uses this listener.
        if (mApiRequest == getAdviceTabRequest) {
            getAdviceTabRequest = null;
            DPObject[] result = ((DPObject) mApiResponse.getResult()).getArray("adviceTabModuleList");
            // For example, three entries give a three-tab bar, one entry sets the title and loads
            // its URL, and zero entries or null load DEFAULT.
            if (result != null && result.length > 1) {
                threeCustomTitleTab = new ThreeCustomTitleTab(getActivity());
                threeCustomTitleTab.setOnTabChangeListener(this);
                for (int i = 0; i < result.length; i++) {
                    threeCustomTitleTab.addTab(result[i].getString("title"), result[i].getString("actionUrl"));
                }
                // Called after the tabs are added, so the stored index selects an existing tab.
                setCurrentTab(tapIndex);
                textContainer.removeAllViews();
                textContainer.addView(threeCustomTitleTab);
                // Layout params exist only after addView. Wrap-content width and center gravity
                // keep the bar centred in a frame container.
                if (threeCustomTitleTab != null && threeCustomTitleTab.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) threeCustomTitleTab.getLayoutParams();
                    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                }
            } else if (result != null && result.length == 1) {
                setTitle(result[0].getString("title"));
                loadUrl(result[0].getString("actionUrl"));
            } else {
                loadUrl(DEFAULT);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getAdviceTabRequest) {
            getAdviceTabRequest = null;
        }
        // Runs for any failed request, not only the tab-list one.
        loadUrl(DEFAULT);
    }

    @Override
    public void onProfileChanged(AccountService accountService) {

    }

    @Override
    public void onRequestProgress(MApiRequestSpec mApiRequest, int i, int i1) {

    }

}
