/*
 * A web page fragment that shows shop reviews and chooses its title bar from a business-tab
 * request sent in onCreate. When the response reports ReputationMt as 1, a two-tab title is built,
 * and each tab change loads one of two review pages. Otherwise, or when the request fails, a plain
 * title is set and the first page is loaded. The optional shopid argument is added to the page
 * address as a query parameter. Red-dot updates arrive as TitleRedDotResult events through
 * EventBus and are applied only in tabbed mode.
 */
package com.dianping.merchant.reputation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.merchant.widget.ReputationTitleTab;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class ShopReputationFragment extends NovaTitansFragment implements FullRequestHandle<MApiRequest, MApiResponse> {

    /**
     * Index 0 is loaded in single-page mode, and either index can be chosen from the title tabs.
     */
    private final String[] REPUTATION_URL = {"https://e.dianping.com/product/app/dpppm", "https://e.dianping.com/product/app/mtppm"};
    private String shopid = "";
    private MApiRequest getBusinessTabReq;
    /**
     * Set from the business-tab response. It decides between the tabbed title and the single page,
     * and whether red dots are applied.
     */
    private boolean hasMT = false;
    ViewGroup textContainer;
    private ReputationTitleTab reputationTitleTab;
    /**
     * Remembers the requested top tab so it can be selected once the title tab exists.
     */
    private int currentTopIndex;

    static {
        b.a("c4e7ddce4ead665be3326f560a932c1c");
    }

    /**
     * In tabbed mode, loadUrl is called only from the tab-change listener. In single mode the
     * first page is loaded directly.
     */
    public void onCreateActionBar() {

        if (hasMT) {
            reputationTitleTab = new ReputationTitleTab(getContext());

            reputationTitleTab.setTitleTabChangeListener(new ReputationTitleTab.TitleTabChangeListener() {
                @Override
                public void onTitleTabChanged(View view, int index) {
                    if (TextUtils.isEmpty(shopid)) {
                        loadUrl(REPUTATION_URL[index]);
                    } else {
                        loadUrl(REPUTATION_URL[index] + "?shopid=" + shopid);
                    }
                }
            });

            // textContainer is set in onViewCreated, so the view must already exist when the
            // response arrives.
            textContainer.removeAllViews();
            textContainer.addView(reputationTitleTab);
            reputationTitleTab.setCurrentTabByIndex(currentTopIndex);
        } else {
            setTitle("门店评价");
            if (TextUtils.isEmpty(shopid)) {
                loadUrl(REPUTATION_URL[0]);
            } else {
                loadUrl(REPUTATION_URL[0] + "?shopid=" + shopid);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textContainer = (ViewGroup) view.findViewById(R.id.text_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The arguments bundle must be present, and a missing shopid leaves the page address
        // without a query.
        shopid = getArguments().getString("shopid", "");
        getBusinessTabReq();
    }

    private MApiService mapiService() {
        return (MApiService) ((MerchantActivity) getActivity()).getService("mapi");
    }

    private void getBusinessTabReq() {
        // Caching is disabled, so ReputationMt is read from the server each time the fragment is
        // created.
        getBusinessTabReq = ((MerchantActivity) getActivity()).mapiGet("https://apie.dianping.com/merchant/common/businesstab.mp",
                this, CacheType.DISABLED);
        mapiService().exec(getBusinessTabReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // If the fragment is no longer attached, the request is dropped without touching any
        // views.
        if (getActivity() == null) {
            getBusinessTabReq = null;
            return;
        }

        if (request == getBusinessTabReq) {
            if (getActivity() != null) {
                DPObject dpo = (DPObject) response.result();
                // For example, ReputationMt 1 gives the tabbed title, while 0 or any other value
                // keeps the single page.
                hasMT = dpo.getInt("ReputationMt") == 1;
            }
            onCreateActionBar();
            getBusinessTabReq = null;
        }
    }

    @Override
    public void onRequestStart(MApiRequest request) {

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // On failure hasMT stays false, so the single review page is shown.
        if (request == getBusinessTabReq) {
            // Failure leaves hasMT false, so the single review page is shown.
            getBusinessTabReq = null;
            if (getActivity() != null) {
                onCreateActionBar();
            }
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int currentSize, int totalSize) {

    }

    /**
     * 收到红点通知
     */
    public void setTitleRedDot(int index, int type, String context) {
        // Red dots apply only in tabbed mode; otherwise the update is dropped.
        if (!hasMT) {
            return;
        }

        if (reputationTitleTab != null) {
            // A type above 0 shows the dot, and 0 or a negative type clears it.
            reputationTitleTab.setRedDot(index, context, type > 0);
        }
    }

    public static class TitleRedDotResult {
        int index;
        int type;
        String context;

        public TitleRedDotResult(int index, int type, String context) {
            this.index = index;
            this.type = type;
            this.context = context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus wraps an event that has no subscriber in a NoSubscriberEvent. A TitleRedDotResult
     * therefore reaches this handler only when nothing subscribes to that type directly.
     */
    public void onEvent(NoSubscriberEvent event) {
        if (event.originalEvent instanceof TitleRedDotResult) {
            TitleRedDotResult titleRedDotResult = (TitleRedDotResult) event.originalEvent;
            setTitleRedDot(titleRedDotResult.index, titleRedDotResult.type, titleRedDotResult.context);
        }
    }

    /**
     * If the title tab has not been built yet, the index is only stored and is applied later in
     * onCreateActionBar.
     */
    public void setTopIndex(int index) {
        currentTopIndex = index;
        if (reputationTitleTab != null) {
            reputationTitleTab.setCurrentTabByIndex(currentTopIndex);
        }
    }
}
