/*
 * Builds the three tab pages for this tab activity. Each page pairs a TabItem with the class name
 * of the fragment to create, an argument Bundle and a page name. The first and third tabs load web
 * addresses in MerchantZeusFragment, which gets them through its "url" argument. The middle tab
 * hosts the local test fragment.
 */
package com.dianping.base.activity.tabtest;

import android.os.Bundle;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.web.zeus.component.MerchantZeusFragment;

import java.util.ArrayList;

public class MerTabTestActivity extends MerchantTabActivity {
    
    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        ArrayList<FragmentPage> pages = new ArrayList<FragmentPage>();
        // item and page are reused for each tab, but each is reassigned to a new object before it
        // is added, so every page keeps its own instances.
        TabItem item = null;
        FragmentPage page = null;

        item = new TabItem("\u70b9\u5355\u8ba2\u5355", R.drawable.dpgj_order_icon_order_click, R.drawable.dpgj_order_icon_order);
        item.elementId = "tab1"; 
        Bundle args1 = new Bundle(); 
        args1.putString("url", "http://e.merchant.example/shopclaim/expertise/list");  
        page = new FragmentPage(MerchantZeusFragment.class.getName(), item,
                args1,"pagename_a");
        pages.add(page);

        item = new TabItem("\u8ba2\u5355\u5bf9\u8d26", R.drawable.dpgj_order_icon_duizhang_click,
                R.drawable.dpgj_order_icon_duizhang);
        item.elementId = "tab2"; 
        // Arguments are null here because the test fragment reads none.
        page = new FragmentPage(MerTabTestFragment.class.getName(), item, null,"pagename_b");
        pages.add(page);

        item = new TabItem("\u83dc\u5355\u7ba1\u7406", R.drawable.dpgj_order_icon_list_click,
                R.drawable.dpgj_order_icon_list);
        item.elementId = "tab3"; 
        Bundle args2 = new Bundle();
        args2.putString("url", "http://e.merchant.example/shopportal/tool");
        // Only the third tab sets "tabrefresh", so it is the only page that passes that flag to
        // MerchantZeusFragment.
        args2.putBoolean("tabrefresh", true);
        page = new FragmentPage(MerchantZeusFragment.class.getName(), item,
                args2,"pagename_c");
        pages.add(page);

        

        return pages;
    }
}
