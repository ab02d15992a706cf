/*
 * Builds a home-screen card that fetches a marketing module over the mapi service and shows its
 * entries as a paged carousel under a header. The constructor inflates the layout, sizes the pager
 * and sends the first request, and update() sends it again. Only the response to the most recent
 * request is handled. A non-empty entry list makes the card visible and feeds the adapter, while
 * an empty list, a decode error or a request failure hides it. The header link is read from a
 * field at click time, so it follows the latest response that had entries.
 */
package com.dianping.merchant.home.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.adapter.HomeMarketCenterNewAdapter;
import com.dianping.adapter.ScaleInTransformer;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.model.AppHomeMarketingModule;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.HomeModuleHeader;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.Arrays;

public class MarketingCenterModule extends LinearLayout implements RequestHandler<MApiRequest, MApiResponse>, HomeViewInterface {

    private ViewPager viewPager;
    private HomeMarketCenterNewAdapter newAdapter;
    /**
     * Holds the request sent last. Responses are matched against it by identity, so a reply to an
     * earlier request that update() has replaced is dropped.
     */
    private MApiRequest moduleRequest;
    private HomeModuleHeader homeModuleHeader;
    /**
     * Click target from the last response that had entries. When it is empty or null, a header
     * click does nothing.
     */
    private String schemeUrl;

    static {
        b.a("5ab001fb2ad53ccf9ef5b8e02745d233");
    }

    public MarketingCenterModule(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(b.a(R.layout.layout_marketing_center), this);
        // Starts hidden so nothing shows before a non-empty response arrives.
        setVisibility(GONE);

        homeModuleHeader = (HomeModuleHeader) findViewById(R.id.market_header);

        viewPager = (ViewPager) findViewById(R.id.vp_marketing_center_group);
        newAdapter = new HomeMarketCenterNewAdapter(getContext());
        viewPager.setPageMargin(20);
        // Keeps up to three pages built on each side of the current one, so neighbouring cards
        // stay laid out while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(newAdapter);
        viewPager.setPageTransformer(true, new ScaleInTransformer());

        // Pager width is the screen width less PXUtils.dip2px(30). For example, a 1080px screen
        // where that call returns 90 gives 990px, and the integer division below gives 990 * 160 /
        // 343 = 461px.
        int width = ScreenUtils.getScreenWidth(MerBaseApplication.instance()) - PXUtils.dip2px(MerBaseApplication.instance(), 30);
        // keep the pager at a 343:160 aspect ratio
        int height = width * 160 / 343;
        ViewGroup.LayoutParams vlp = viewPager.getLayoutParams();
        vlp.height = height;
        viewPager.setLayoutParams(vlp);

        // The first fetch starts during construction, so the card can appear without any call from
        // its host.
        requestModule();
    }

    private void requestModule() {
        RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://apie.dianping.com/");
        builder.appendPath("merchant/index/homemarketingmodulenew.mp");
        moduleRequest = BasicMApiRequest.mapiPost(builder.buildUrl(), AppHomeMarketingModule.DECODER);
        MerBaseApplication.instance().mapiService().exec(moduleRequest, this);
    }

    @Override
    public void onCreate(Bundle bundle) {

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
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // The identity check drops stale replies, and results that are not a DPObject are ignored
        // without changing visibility.
        if (request == moduleRequest && response != null && response.result() instanceof DPObject) {
            DPObject result = (DPObject) response.result();
            try {
                AppHomeMarketingModule module = result.decodeToObject(AppHomeMarketingModule.DECODER);
                // At least one entry is required. A decoded module with a null or empty list hides
                // the card instead.
                if (module != null && module.homeMarketingModules != null && module.homeMarketingModules.length > 0) {
                    schemeUrl = module.clickUrl;

                    setVisibility(VISIBLE);
                    homeModuleHeader.setTitleText(module.moduleName);
                    homeModuleHeader.setItemText(module.clickName);
                    // A new listener is set on each such response. It reads schemeUrl when clicked
                    // rather than capturing it, so the latest value is used.
                    homeModuleHeader.setItemOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(schemeUrl)) {
                                IntentUtils.openUrl(getContext(), schemeUrl);
                                String pageId = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                                Statistics.getChannel("cbg").writeModelClick(pageId, "b_ybj0nf62", null, "c_8x7udnff");
                            }
                        }
                    });

                    newAdapter.setData(module.homeMarketingModules != null ? Arrays.asList(module.homeMarketingModules) : null);
                } else {
                    setVisibility(GONE);
                }
            } catch (ArchiveException e) {
                // On a decode failure the card is hidden. The adapter keeps any earlier data but
                // it is not shown.
                Log.e(this.getClass().getSimpleName(), "onRequestFinish: " + e.getMessage());
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // A failure of the current request hides the module. Nothing retries until update() is called again.
        if (request == moduleRequest) {
            setVisibility(GONE);
        }
    }

    @Override
    public void accountChange() {

    }

    @Override
    public void update() {
        // Replaces moduleRequest, so a reply still pending from the previous request fails the
        // identity check.
        requestModule();
    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeMarketingPromotionModule";
    }

    @Override
    public void moduleRedUpdate() {

    }
}
