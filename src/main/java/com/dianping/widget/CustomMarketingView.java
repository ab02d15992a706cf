/*
 * Shows a home-screen marketing card for the current customer, using data fetched from a remote
 * endpoint. The full constructor inflates the layout, finds the card views, hides the card and
 * calls update() right away, so the card stays hidden until a usable response arrives. The
 * response handler in update() stores the title, link and item array in fields, and
 * updateCustomMarketing() rebuilds the item row from those fields. The last response is kept so
 * identical responses skip the rebuild and a later failed request leaves the card as it is;
 * accountChange() drops it.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.util.TextUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CustomMarketingView extends LinearLayout implements HomeViewInterface {
    /**
     * Base endpoint; update() appends the customer id as the only query parameter.
     */
    private static String CustomMarketingUrl = "https://apie.dianping.com/mktIndex/marketModel/marketingInfo.mp";
    /**
     * Last non-null response that passed the change check. New responses are compared with it byte
     * for byte, and a failed request checks it to decide whether to hide the card.
     */
    private DPObject lastQuestResult;
    /**
     * Request currently in flight. Both handlers compare against it, so only the most recent
     * update() call is processed and a slower earlier response is dropped.
     */
    private MApiRequest mRequest;
    private LinearLayout customMarketing;
    private BasicSingleItem customMarketingMore;
    private LinearLayout customMarketingLayout;
    /**
     * Filled from the response before updateCustomMarketing() runs; only the first three entries
     * are rendered.
     */
    private DPObject marketingItems[];
    private String marketingTitleUrl;
    private String marketingTitleName;
    /**
     * Kept for the click listeners, which use it to build page keys and to start the target page.
     */
    private Context context;

    static {
        b.a("632bc838177192f11035c5caaeaba813");
    }

    public CustomMarketingView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CustomMarketingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CustomMarketingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(context);
        customMarketingMore = (BasicSingleItem) findViewById(R.id.custom_marketing_more);
        customMarketingLayout = (LinearLayout) findViewById(R.id.custom_marketing_layout);
        customMarketing = (LinearLayout) findViewById(R.id.custom_marketing);
        // Stays hidden until a response with a title, a link and at least one item arrives.
        customMarketing.setVisibility(GONE);
        update();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }



    @Override
    public void onPause() {
        
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeCustomerGuidedModule";
    }



    @Override
    public void moduleRedUpdate() {

    }

    @Override
    public void update() {
        // Caching is disabled, so every call reaches the server. Assigning mRequest here
        // supersedes any earlier request that has not finished.
        mRequest = BasicMApiRequest.mapiGet(CustomMarketingUrl + "?customerId=" + DPApplication.instance().accountService().customerId(), CacheType.DISABLED);
        MerBaseApplication.instance().mapiService().exec(mRequest, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                // Identity check: a response for a superseded request is ignored and leaves
                // mRequest untouched.
                if (request != mRequest)
                    return;
                mRequest = null;
                DPObject obj = (DPObject) response.result();
                // A missing result hides the card and clears the stored response, so the next
                // non-null response always renders, even if it matches the old one.
                if (obj == null) {
                    customMarketing.setVisibility(GONE);
                    lastQuestResult = null;
                    return;
                }
                // skip re-rendering when the response is unchanged
                if (lastQuestResult != null && Arrays.equals(obj.toByteArray(), lastQuestResult.toByteArray())) {
                    return;
                }
                // Stored before validation, so a response that hides the card is still remembered,
                // and an identical follow-up is skipped while the card stays hidden.
                lastQuestResult = obj;
                marketingItems = lastQuestResult.getArray("MarketingItems");
                marketingTitleUrl = lastQuestResult.getString("MarketingTitleUrl");
                marketingTitleName = lastQuestResult.getString("MarketingTitleName");

                // All three values must be present; an empty item array hides the card rather than
                // showing a titled card with no items.
                if (TextUtils.isEmpty(marketingTitleName) || TextUtils.isEmpty(marketingTitleUrl) || marketingItems.length == 0) {
                    customMarketing.setVisibility(GONE);
                } else {
                    customMarketing.setVisibility(VISIBLE);
                    updateCustomMarketing();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                if (request != mRequest)
                    return;
                mRequest = null;
                // If an earlier response is on record, the card keeps whatever it currently shows;
                // it is hidden only when nothing has been loaded yet.
                if (lastQuestResult != null) {
                    return;
                }
                customMarketing.setVisibility(GONE);
            }
        });
    }

    @Override
    public void accountChange() {
        // Clearing the stored response makes the next response render unconditionally; no request
        // is sent from here.
        lastQuestResult = null;
    }


    protected void inflateLayout(Context context) {
        inflate(context, b.a(R.layout.layout_custom_marketing), this);
    }

    public void updateCustomMarketing() {
        // Removes views from any earlier render, since this method runs again for every changed
        // response.
        customMarketingLayout.removeAllViews();
        customMarketingMore.setTitle(marketingTitleName);
        customMarketingMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageInfoKey = AppUtil.generatePageInfoKey(context);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_customermarket_more_tap", null, "c_8x7udnff");
                TitansIntentUtils.startActivity(context,marketingTitleUrl);
            }
        });
        // show at most three items
        int count = marketingItems.length > 3 ? 3 : marketingItems.length;
        for (int i = 0; i < count; i++) {
            final DPObject marketingItem = marketingItems[i];
            CustomMarketingItem customMarketing = new CustomMarketingItem(getContext());
            customMarketing.setCustomMarketingPic(marketingItem.getInt("ModelType"));
            customMarketing.setCustomMarketingTitle(marketingItem.getString("Title"));
            customMarketing.setCustomMarketingSubtitle(marketingItem.getString("SubTitle"));
            customMarketing.setCustomMarketingContent(marketingItem.getString("ShowContent"));
            customMarketing.setCustomMarketingUnit(marketingItem.getString("Unit"));
            customMarketing.setCustomMarketingFunction(marketingItem.getString("UrlName"));
            // An exposure event is logged for each rendered item on every rebuild, tagged with
            // that item's UrlName.
            Map<String,Object> viewParam = new HashMap<>();
            viewParam.put("title",marketingItem.getString("UrlName"));
            String pageInfoKey = AppUtil.generatePageInfoKey(context);
            Statistics.getChannel("cbg").writeModelView(pageInfoKey, "home_home_customermarket_view", viewParam, "c_8x7udnff");

            customMarketing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,Object> clickParam = new HashMap<>();
                    clickParam.put("title",marketingItem.getString("UrlName"));
                    String pageInfoKey = AppUtil.generatePageInfoKey(context);
                    Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_customermarket_tap", clickParam, "c_8x7udnff");
                    // Each listener captures its own item, so a tap opens that item's Url rather
                    // than the header link.
                    TitansIntentUtils.startActivity(context,marketingItem.getString("Url"));
                }
            });

            // ShowType 1 selects one function-label style; any other value selects the other.
            if (marketingItem.getInt("ShowType") == 1) {
                customMarketing.setCustomMarketingFunctionStyle(true);
            } else {
                customMarketing.setCustomMarketingFunctionStyle(false);
            }
            // Zero width with weight 1 splits the row equally among the items, after the fixed 1dp
            // separators take their width.
            customMarketing.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            customMarketingLayout.addView(customMarketing);

            // separator between items
            if (i < count - 1) {
                View v = new View(getContext());
                LinearLayout.LayoutParams sepratorParams = new LinearLayout.LayoutParams(PXUtils.dip2px(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
                v.setBackgroundColor(Color.parseColor("#e8e7e7"));
                v.setLayoutParams(sepratorParams);
                customMarketingLayout.addView(v);
            }

        }
    }


}
