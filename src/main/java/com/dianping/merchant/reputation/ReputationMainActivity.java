/*
 * Tab screen with four tabs. Three load web pages in MerchantZeusFragment from a "url" argument,
 * and one shows DealCommentListFragment with no arguments. On each resume it may add a guide
 * overlay above the tab bar. The overlay appears only when the "HasMerchant" preference is true
 * and "HasMerchant_done" is false. Tapping it stores "HasMerchant_done" and hides it, so later
 * visits skip it.
 */
package com.dianping.merchant.reputation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.DealCommentListFragment;
import com.dianping.utils.PreferencesUtils;
import com.dianping.web.zeus.component.MerchantZeusFragment;

import java.util.ArrayList;

public class ReputationMainActivity extends MerchantTabActivity {

    private LinearLayout mLayout;
    private boolean mNeedCheck = true;

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        ArrayList<FragmentPage> fragmentPageList = new ArrayList<FragmentPage>(3);

        TabItem ppmTab = new TabItem("我的口碑", false,
                R.drawable.koubei_icon_koubei_click, R.drawable.koubei_icon_koubei_normal);
        Bundle ppmBundle = new Bundle();
        ppmBundle.putString("url", "http://merchant.example/product/app/myppm");
        fragmentPageList.add(new FragmentPage(MerchantZeusFragment.class.getName(), ppmTab, ppmBundle));

        TabItem ctmreviewTab = new TabItem("顾客点评", false,
                R.drawable.koubei_icon_dianping_click, R.drawable.koubei_icon_dianping_normal);
        Bundle ctmreviewBundle = new Bundle();
        ctmreviewBundle.putString("url", "http://merchant.example/product/app/ctmreview");
        fragmentPageList.add(new FragmentPage(MerchantZeusFragment.class.getName(), ctmreviewTab, ctmreviewBundle));

        TabItem dealCommentTab = new TabItem("团单评价", false,
                R.drawable.koubei_icon_tuandan_click, R.drawable.koubei_icon_tuandan_normal);
        // The deal-review tab passes null arguments because its fragment does not load a URL.
        fragmentPageList.add(new FragmentPage(DealCommentListFragment.class.getName(), dealCommentTab, null));

        TabItem branchRankTab = new TabItem("分店排名", false,
                R.drawable.koubei_icon_paiming_click, R.drawable.koubei_icon_paiming_normal);
        Bundle branchRankBundle = new Bundle();
        branchRankBundle.putString("url", "http://merchant.example/product/app/branchrank");
        fragmentPageList.add(new FragmentPage(MerchantZeusFragment.class.getName(), branchRankTab, branchRankBundle));

        return fragmentPageList;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, not only on create, so a preference set while the screen
        // was away is respected when it returns.
        showGuideView();
    }

    private void showGuideView(){
        // Cases: done is true, so nothing is shown. Done is false but "HasMerchant" is false or
        // unset, so nothing is shown. Done is false and "HasMerchant" is true, so the guide is
        // added.
        if (!PreferencesUtils.getBoolean(getBaseContext(),"HasMerchant_done",false)){
            if (!PreferencesUtils.getBoolean(getBaseContext(),"HasMerchant",false))
                return;
            addGuideView();
        }
    }

    private void addGuideView(){

        // The overlay is built once per activity instance. Later resumes skip this block, so it is
        // never added to rootView twice, and after a tap it stays in the layout as GONE.
        if (mLayout == null){
            final Context context = getBaseContext();
            mLayout = (LinearLayout)View.inflate(context,
                    R.layout.main_guide_icon, null);
            View imageView = mLayout.findViewById(R.id.toast_click);
            imageView.setClickable(true);

            int w = this.getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 equals RelativeLayout.TRUE, which anchors the overlay to the parent's left and
            // bottom edges.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            // The left margin is a tenth of the screen width, for example 108 px on a 1080 px
            // screen. The bottom margin is the tab-bar height minus 5 px, lifting the overlay up
            // to the tab-bar area.
            layoutParams.setMargins(w / 10, 0, 0, (int) this.getResources().getDimension(R.dimen.tab_host_widget_height) - 5);
            // The root view must be a RelativeLayout, or this cast throws.
            RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.rootView);
            frameLayout.addView(mLayout,layoutParams);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before hiding, so the next resume's check finds it and
                    // adds nothing.
                    PreferencesUtils.putBoolean(v.getContext(),"HasMerchant_done",true);
                    mLayout.setVisibility(View.GONE);

                }
            });
        }
    }

    @Override
    public MerchantActivity.ActionBarType actionBarType() {
        return MerchantActivity.ActionBarType.NONE;
    }
}
