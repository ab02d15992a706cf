/*
 * Hosts a web page of shop reviews and decides whether to show a single page or a two-tab title
 * that switches between two review URLs. In onCreate it registers with EventBus, reads shopid from
 * the arguments, and requests a business-tab flag. The response sets hasMT and then builds the
 * title, so nothing loads until that request finishes or fails. A non-empty shopid is appended to
 * whichever URL is loaded. Red dot updates arrive as RedDotInfo wrapped in EventBus's
 * NoSubscriberEvent and are applied only in the two-tab layout.
 */
package com.dianping.reputation.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.reputation.widget.ReputationTitleTab;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class ShopReputationFragment extends NovaTitansFragment implements RequestListener<MApiRequestSpec, MApiResponse> {
    private ReputationTitleTab reputationTitleTab;
    ViewGroup textContainer;
    /**
     * Stays false until the business-tab response reports ReputationMt as 1.
     */
    private boolean hasMT = false;
    /**
     * Index 0 is the single-page default. The tab position indexes this array directly, so it must
     * be 0 or 1.
     */
    private final String[] REPUTATION_URL = {
            "https://portal.merchant.example/product/app/dpppm",
            "https://portal.merchant.example/product/app/mtppm"};
    // 直接跳转到某门店评价
    private String shopid = "";

    /**
     * Saved by setTopIndex so that a selection made before the tab exists is applied when
     * onCreateActionBar builds it.
     */
    private int currentTopIndex;
    private MApiRequestSpec getBusinessTabReq;

    static {
        b.a("7f39ec648a0abcceecc72f3fc3448231");
    }

    public void onCreateActionBar() {
        if (hasMT) {
            reputationTitleTab = new ReputationTitleTab(getContext());
            reputationTitleTab.setTitleTabChangeListener(new ReputationTitleTab.TitleTabChangeListener() {
                @Override
                public void onTitleTabChanged(View view, int position) {
                    // With shopid "123", position 1 loads the second URL followed by
                    // "?shopid=123".
                    if (TextUtils.isEmpty(shopid)) {
                        loadUrl(REPUTATION_URL[position]);
                    } else {
                        loadUrl(REPUTATION_URL[position] + "?shopid=" + shopid);
                    }
                }
            });
            // textContainer is found in onViewCreated, so this branch needs the view to exist by
            // the time the response arrives.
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
        textContainer = view.findViewById(R.id.text_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // A missing "shopid" argument yields an empty string, which leads to URLs without the
        // query parameter.
        shopid = this.getArguments().getString("shopid", "");
        getBusinessTabReq();
    }

    private MApiService mapiService() {
        return ((MApiService) ((MerchantActivity) getActivity()).getService("mapi"));
    }

    private void getBusinessTabReq() {
        // Caching is disabled, so the flag is fetched fresh each time the fragment is created.
        getBusinessTabReq = ((MerchantActivity)getActivity()).mapiGet("https://api.merchant.example/merchant/common/businesstab.mp", this, CacheType.DISABLED);
        mapiService().exec(getBusinessTabReq, this);
    }

    @Override
    public void onRequestStart(MApiRequestSpec mapiRequest) {

    }

    @Override
    public void onRequestFinish(MApiRequestSpec mapiRequest, MApiResponse mapiResponse) {
        // If the fragment is no longer attached, the request is dropped and no title or page is
        // built.
        if (getActivity() == null) {
            getBusinessTabReq = null;
            return;
        }
        if (mapiRequest == getBusinessTabReq) {
            if (getActivity() != null) {
                DPObject dpObject = (DPObject) mapiResponse.result();
                // For example, ReputationMt 1 gives two tabs; 0 or any other value gives the
                // single review page.
                hasMT = dpObject.getInt("ReputationMt") == 1;
            }
            onCreateActionBar();

            getBusinessTabReq = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec mapiRequest, MApiResponse mapiResponse) {
        // On failure hasMT stays false, so the single review page is shown.
        if (mapiRequest == getBusinessTabReq) {
            getBusinessTabReq = null;
            if (getActivity() != null) {
                onCreateActionBar();
            }
        }

    }

    @Override
    public void onRequestProgress(MApiRequestSpec mapiRequest, int current, int total) {

    }



    public void setTitleRedDot(int index, int amount, String redDotText) {
        // Ignored in the single-page layout, and also before the tab has been built.
        if (!hasMT) {
            return;
        }
        if (reputationTitleTab != null) {
            // The dot is shown only when amount is above 0, and redDotText is the label on it.
            reputationTitleTab.setRedDot(index, redDotText, amount > 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NoSubscriberEvent event) {
        // EventBus posts a NoSubscriberEvent when an event has no subscriber. RedDotInfo therefore
        // reaches this method only as that event's originalEvent.
        if (event.originalEvent instanceof RedDotInfo) {
            RedDotInfo dot = (RedDotInfo) event.originalEvent;
            setTitleRedDot(dot.tabIndex, dot.count, dot.text);
        }
    }

    /**
     * The fields are package-private, so only code in this package can fill them.
     */
    public static class RedDotInfo {
        /**
         * tab的位置
         */
        int tabIndex;
        /**
         * 消息的个数，只有count大于0才展示红点
         */
        int count;
        /**
         * 红点上的文案
         */
        String text;
    }


    public void setTopIndex(int currentTopIndex) {
        this.currentTopIndex = currentTopIndex;
        if (reputationTitleTab != null) {
            reputationTitleTab.setCurrentTabByIndex(this.currentTopIndex);
        }

    }

}
