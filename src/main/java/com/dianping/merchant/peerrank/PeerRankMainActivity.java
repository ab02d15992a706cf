/*
 * Shows three fixed tabs for peer ranking, each a NovaTitansFragment that loads its own web page
 * URL. On a fresh launch it opens the tab given by the "selectedIndex" parameter.
 */
package com.dianping.merchant.peerrank;

import android.os.Bundle;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PeerRankMainActivity extends MerchantTabActivity {
    static {
        b.a("3028e688fcc5e8ada9425e96300b2b59");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the parameter only on a fresh start with the index still 0, so a restored
        // selection is kept; for example, selectedIndex=2 opens the third tab, and a missing
        // parameter gives 0.
        if (currentIndex == 0 && savedInstanceState == null) {
            currentIndex = getIntParam("selectedIndex", 0);
        }
    }
    
    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        ArrayList<FragmentPage> tabs = new ArrayList<FragmentPage>();
        // Each TabItem takes the clicked icon before the normal one. tab and args are reassigned
        // for each page, so every FragmentPage keeps its own Bundle.
        TabItem tab = new TabItem("门店排名", false, b.a(R.drawable.dpgj_typm_toolbar_icon_paiming_click), b.a(R.drawable.dpgj_typm_toolbar_icon_paiming));
        Bundle args = new Bundle(); 
        args.putString("url", "https://e.merchant.example/product/app/shoppeerrank");
        tabs.add(new FragmentPage(NovaTitansFragment.class.getName(), tab, args));
        tab = new TabItem("竞对关注", false, b.a(R.drawable.dpgj_typm_toolbar_icon_guanzhu_click), b.a(R.drawable.dpgj_typm_toolbar_icon_guanzhu));
        args = new Bundle(); 
        args.putString("url", "https://e.merchant.example/product/app/compshoprank");
        tabs.add(new FragmentPage(NovaTitansFragment.class.getName(), tab, args));
        tab = new TabItem("开店参考", false, b.a(R.drawable.dpgj_typm_toolbar_icon_biaogan_click), b.a(R.drawable.dpgj_typm_toolbar_icon_biaogan));
        args = new Bundle(); 
        args.putString("url", "https://e.merchant.example/product/app/shopreference");
        tabs.add(new FragmentPage(NovaTitansFragment.class.getName(), tab, args));
        return tabs;
    }
}
