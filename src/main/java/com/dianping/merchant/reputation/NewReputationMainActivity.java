/*
 * A three-tab screen for reviews: shop reviews in a native fragment, deal reviews in a list
 * fragment, and branch ranking in a web fragment. Tab pages are supplied to the
 * MerchantTabActivity base through getTabFragmentPages. On each resume, two stored flags decide
 * whether a one-time guide overlay is added above the tab bar. Tapping the overlay records that it
 * was seen and hides it.
 */
package com.dianping.merchant.reputation;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.DealCommentListFragment;
import com.dianping.utils.PreferencesUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class NewReputationMainActivity extends MerchantTabActivity {

    private LinearLayout mLayout;

    static {
        b.a("6f898fc7b41628a970f689819891debb");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // The tabs are added in order: shop reviews, deal reviews, branch ranking.
        ArrayList<FragmentPage> fragments = new ArrayList<FragmentPage>(3);

        TabItem shopTab = new TabItem("门店评价", false,
                b.a(R.drawable.koubei_icon_dianping_click),
                b.a(R.drawable.koubei_icon_dianping_normal)
        );
        // ShopReputationFragment reads "shopid" from its arguments and uses an empty string when
        // it is absent. This bundle carries no keys.
        Bundle reputationBundle = new Bundle();
        shopTab.elementId = "mendianreview";
        fragments.add(new FragmentPage(ShopReputationFragment.class.getName(), shopTab, reputationBundle));

        TabItem dealCommentTab = new TabItem("团单评价", false,
                b.a(R.drawable.koubei_icon_tuandan_click),
                b.a(R.drawable.koubei_icon_tuandan_normal)
        );
        dealCommentTab.elementId = "tuandanreview";

        // The deal review tab is given a null argument bundle.
        fragments.add(new FragmentPage(DealCommentListFragment.class.getName(), dealCommentTab, null));


        TabItem rankTab = new TabItem("分店排名", false,
                b.a(R.drawable.koubei_icon_paiming_click),
                b.a(R.drawable.koubei_icon_paiming_normal)
        );
        rankTab.elementId = "fendianreview";
        Bundle rankBundle = new Bundle();
        // The ranking tab is a web fragment, and its page address goes under the "url" key.
        rankBundle.putString("url", "https://e.dianping.com/product/app/branchrank");
        fragments.add(new FragmentPage(NovaTitansFragment.class.getName(), rankTab, rankBundle));
        return fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide check runs on every resume, so a change to the stored flags takes effect when
        // the screen returns.
        showGuideView();
    }

    /**
     * 展示引导图片
     */
    private void showGuideView() {
        // The guide is shown only when HasMerchant is true and HasMerchant_done has not yet been
        // set. Both flags default to false when they are missing.
        if (!PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant_done", false) && PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant", false)) {
            addGuideView();
        }
    }


    private void addGuideView() {
        // The null check adds the overlay at most once per activity instance. Later it is hidden
        // with GONE rather than removed, so later resumes do not add it again.
        if (mLayout == null) {
            mLayout = (LinearLayout) View.inflate(getBaseContext(), b.a(R.layout.main_guide_icon), null);
            View tvClick = mLayout.findViewById(R.id.toast_click);
            tvClick.setClickable(true);

            int width = getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            // The left margin is one tenth of the screen width, and the bottom margin is the tab
            // bar height minus 5 px. For example, a 1080 px wide screen gives a 108 px left
            // margin.
            params.setMargins(width / 10, 0, 0, (int) getResources().getDimension(R.dimen.tab_host_widget_height) - 5);

            ((RelativeLayout) findViewById(R.id.rootView)).addView(mLayout, params);
            tvClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the done flag makes showGuideView skip the overlay on later resumes
                    // and launches.
                    PreferencesUtils.putBoolean(view.getContext(), "HasMerchant_done", true);
                    mLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
