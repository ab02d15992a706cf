/*
 * Loads the groups of marketing modules with one POST request. It shows one page per non-null
 * group in a ViewPager, with a tab indicator built from the same groups in the same order. Each
 * fragment reports its header scroll back to this activity. Only scrolls from the page on screen
 * drive the shared title bar, the back icons, the indicator position and margins, and that page's
 * header height, all scaled by the scroll offset over a fixed 150dp. The error view appears when
 * the request fails, when decoding throws, or when no groups arrive. The refresh button sends the
 * same request object again.
 */
package com.dianping.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.adapter.IndicatorAdapter;
import com.dianping.adapter.MarketCenterViewpagerAdapter;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.fragment.MarketCenterFragment;
import com.dianping.model.AppMarketingModule;
import com.dianping.model.AppMarketingModuleGroup;
import com.dianping.utils.PXUtils;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.widget.AppBarStateChangeListener;
import com.dianping.widget.indicator.ViewPagerHelper;
import com.dianping.widget.indicator.ViewpagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.CommonNavigator;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketCenterActivity extends MerchantActivity implements View.OnClickListener, MarketCenterFragment.OnScrollChangeListener {

    private View titleBar;
    private View backViewWhite; // 未展开时白色的返回键
    private View backViewBlack; // 展开后黑色的返回键
    private TextView titleTv;
    private View dividerView;
    private ViewPager viewPager;
    private View indicatorView; // 需要toggle状态
    /**
     * Resting left and right margin of the indicator. It is read once from the layout, and
     * updateIndicator shrinks it toward 0 while scrolling.
     */
    private int indicatorMargin;
    private MarketCenterViewpagerAdapter adapter;
    private IndicatorAdapter indicatorAdapter;
    private View errorView;
    /**
     * Created on the first call only and reused after that. onRequestFinish matches responses to
     * it by object identity.
     */
    private MApiRequest moduleRequest;

    static {
        b.a("ec07b11bc7d18ab9a72cec92eae1cab7");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(b.a(R.layout.activity_market_center));
        hideTitleBar();

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        titleTv = (TextView)findViewById(R.id.tv_title);
        indicatorView = findViewById(R.id.rl_view_indicator);
        errorView = findViewById(R.id.ll_error);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        // The margin is read before any scroll changes it, because updateIndicator later writes
        // into these same layout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        if (params != null) {
            indicatorMargin = params.leftMargin;
        }

        dividerView = findViewById(R.id.view_top_divider);
        backViewWhite = findViewById(R.id.iv_back_white);
        backViewBlack = findViewById(R.id.iv_back_black);
        findViewById(R.id.rl_back).setOnClickListener(this);
        titleBar = findViewById(R.id.rl_title_bar);

        // The adapter starts empty and gets its pages only in initFragment, after the response
        // arrives.
        adapter = new MarketCenterViewpagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        ViewpagerIndicator indicatorHeader = (ViewpagerIndicator)findViewById(R.id.view_indicator);
        indicatorAdapter = new IndicatorAdapter(viewPager);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(indicatorAdapter);
        indicatorHeader.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicatorHeader, viewPager);

        requestModule();
    }

    private void requestModule() {
        // The request is reused, so a refresh sends the same object and its response still passes
        // the identity check in onRequestFinish.
        if (moduleRequest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://apie.example/");
            builder.appendPath("merchant/index/marketingmodule.mp");
            // POST with an empty parameter array; AppMarketingModule.DECODER is kept as the
            // request's decoder, which onRequestFinish uses.
            moduleRequest = BasicMApiRequest.mapiPost(builder.buildUrl(), AppMarketingModule.DECODER, new String[0]);
        }
        mapiService().exec(moduleRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == moduleRequest) {
            // A null response, or a result that is not a DPObject, is ignored: no pages are built
            // and no error is shown.
            if (response != null && response.result() instanceof DPObject) {
                DPObject dpObject = (DPObject) response.result();
                try {
                    AppMarketingModule data = (AppMarketingModule) dpObject.decodeToObject(request.decoder());
                    // Null decoded data becomes a null group array, which initFragment treats as
                    // empty and answers by showing the error view.
                    AppMarketingModuleGroup[] moduleGroups = data != null ? data.moduleGroups : null;
                    initFragment(moduleGroups);
                } catch (ArchiveException e) {
                    // A decode failure is logged and the error view is shown.
                    Log.e(getClass().getSimpleName(), "onRequestFinish: " + e.getMessage());
                    showError(true);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // The base handler runs first, then the error view is shown for any failed request.
        super.onRequestFailed(request, response);
        showError(true);
    }

    private void initFragment(AppMarketingModuleGroup[] moduleGroups) {
        if (moduleGroups != null && moduleGroups.length > 0) {
            titleBar.setVisibility(View.VISIBLE);
            showError(false);
            List<MarketCenterFragment> fragments = new ArrayList<MarketCenterFragment>(moduleGroups.length);
            List<AppMarketingModuleGroup> groups = new ArrayList<AppMarketingModuleGroup>(moduleGroups.length);
            for (int i = 0; i < moduleGroups.length; i++) {
                AppMarketingModuleGroup moduleGroup = moduleGroups[i];
                // Null groups get no page. Each fragment keeps its page index.
                if (moduleGroup != null) {
                    MarketCenterFragment fragment = new MarketCenterFragment();
                    // Uses the count of fragments added so far, not i, so skipped null groups
                    // leave no gap: groups [A, null, B] give indices 0 and 1, the same as their
                    // adapter positions.
                    fragment.setData(fragments.size(), moduleGroup);
                    fragment.registerListener(this);
                    fragments.add(fragment);
                    groups.add(moduleGroup);
                }
            }
            // The fragment list and the group list are filled in the same order, so page n and tab
            // n come from the same group.
            adapter.setFragments(fragments);
            indicatorView.setVisibility(View.VISIBLE);
            indicatorAdapter.setData(groups);
        } else {
            showError(true);
        }
    }

    private void showError(boolean show) {
        errorView.setVisibility(show? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    public void onHeaderScrolled(int position, int verticalOffset, int totalScrollRange, AppBarStateChangeListener.Orientation orientation) {
        // A fixed 150dp in pixels is the scroll distance used for every ratio computed below.
        int headerHeight = PXUtils.dip2px(this, 150);
        // Scroll events from pages that are not on screen are dropped, so only the visible page
        // moves the shared views.
        if (viewPager.getCurrentItem() == position) {
            MarketCenterFragment fragment = adapter.getItem(position);
            if (fragment == null) {
                return;
            }

            // 当前显示的fragment处理indicator状态
            View suspendView = fragment.getSuspendView();
            if (suspendView != null) {
                int[] location = new int[2];
                suspendView.getLocationInWindow(location);
                int defaultTop = PXUtils.dip2px(this, 50);
                // Puts the indicator 50dp above the suspend view's window y, but never higher than
                // 50dp from the top. For example, with 50dp = 150px, a view at y 400 gives 250,
                // while one at y 250 gives 100, which is raised to 150.
                int translationY = location[1] - PXUtils.dip2px(this, 50);
                int newTranslationY = translationY <= defaultTop? defaultTop : translationY;
                indicatorView.setTranslationY(newTranslationY);

                // totalScrollRange is passed as the header's base height, and the scroll ratio
                // adds up to 70dp on top of it.
                updateHeaderView(headerHeight, verticalOffset, fragment.getHeaderView(), totalScrollRange);
                updateAlpha(headerHeight, verticalOffset);
                updateIndicator(headerHeight, verticalOffset);
            }
        }
    }

    @Override
    public void onHeaderStateChanged(int position, AppBarStateChangeListener.State state) {
        // Only the visible page triggers this, but the state is applied to every fragment, so
        // pages swiped to later show the same expand state.
        if (viewPager.getCurrentItem() == position) {
            List<MarketCenterFragment> fragments = adapter.getData();
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    MarketCenterFragment fragment = fragments.get(i);
                    if (fragment != null) {
                        setState(fragment, state);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (indicatorAdapter != null) {
            // The indicator adapter is told only whether the user is dragging the pager at this
            // moment.
            indicatorAdapter.setState(state == ViewPager.SCROLL_STATE_DRAGGING);
        }
    }

    private void setState(MarketCenterFragment fragment, AppBarStateChangeListener.State state) {
        // Any state other than EXPANDED or COLLAPSED leaves the fragment's expand flag as it was.
        switch (state) {
            case EXPANDED:
                fragment.setExpand(true);
                break;
            case COLLAPSED:
                fragment.setExpand(false);
                break;
        }
    }

    private void updateIndicator(int headerHeight, int verticalOffset) {
        // For example, with a 450px header and an offset of -225, the ratio is 0.5 and the margin
        // is half of indicatorMargin.
        float ratio = 1.00f * Math.abs(verticalOffset) / headerHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        if (params != null) {
            int margin;
            // Needs an exact match. Any offset that is not 0 and not exactly the header height
            // uses the scaled branch.
            if (Math.abs(verticalOffset) == headerHeight) { // 完全展开状态
                margin = 0;
            } else if (verticalOffset == 0) { // 默认状态
                margin = indicatorMargin;
            } else { // 滚动中
                margin = (int) (indicatorMargin * (1 - ratio));
            }

            // The same margin is set on both sides, so the indicator stays centered as it widens.
            params.setMargins(margin, 0, margin, 0);
            indicatorView.setLayoutParams(params);
        }
    }

    private void updateHeaderView(int headerHeight, int verticalOffset, View headerView, int defaultHeight) {
        if (headerView == null) {
            return;
        }

        float ratio = 1.00f * Math.abs(verticalOffset) / headerHeight;
        int growingHeight = PXUtils.dip2px(this, 70); // 增长的高度
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (params == null) {
            // The fallback height is replaced on the next line; from this object only the
            // MATCH_PARENT width is kept.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PXUtils.dip2px(this, 20));
        }
        // For example, with a range of 300px, 70dp = 210px and a ratio of 0.5, the height becomes
        // 300 + 105 = 405px.
        params.height = defaultHeight + (int) (growingHeight * ratio);
        headerView.setLayoutParams(params);
    }

    private void updateAlpha(int headerHeight, int verticalOffset) {
        // At rest the bar is transparent, the title is white, the white back icon shows and the
        // divider is hidden.
        if (verticalOffset == 0) {
            titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            dividerView.setAlpha(0);
            titleTv.setTextColor(Color.argb(255, 255, 255, 255));
            backViewWhite.setAlpha(1);
            backViewBlack.setAlpha(0);
        } else if (Math.abs(verticalOffset) >= headerHeight) {
            titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
            dividerView.setAlpha(1);
            titleTv.setTextColor(Color.argb(255, 0, 0, 0));
            backViewWhite.setAlpha(0);
            backViewBlack.setAlpha(1);
        } else {
            float ratio = 1.00f * Math.abs(verticalOffset) / headerHeight;
            // For example, a ratio of 0.4 gives a bar alpha of 102 and a gray title of 153. The
            // two back icons cross-fade by the same ratio, and the divider stays hidden until the
            // end state.
            int alpha = (int) (255 * ratio); // (0, 255)
            int color = 255 - alpha;
            titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
            dividerView.setAlpha(0);
            titleTv.setTextColor(Color.argb(255, color, color, color));
            backViewBlack.setAlpha(ratio);
            backViewWhite.setAlpha(1 - ratio);
        }
    }

    @Override
    public void onClick(View v) {
        // The back area closes the screen; refresh sends the module request again and leaves the
        // pages already built in place until a new response arrives.
        if (v.getId() == R.id.rl_back) {
            finish();
        } else if (v.getId() == R.id.btn_refresh) {
            requestModule();
        }
    }
}
