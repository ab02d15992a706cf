/*
 * Supplies the four pages of a merchant tab activity. The first page hosts a native business
 * fragment. The other three host the same web fragment, told apart only by the URL placed in each
 * page's argument bundle.
 */
package com.dianping.merchant.bizcompass;

import android.os.Bundle;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.BusinessCompassFragment;
import com.dianping.web.zeus.component.MerchantZeusFragment;

import java.util.ArrayList;

public class BizCompassMainActivity extends MerchantTabActivity {

	@Override
	protected ArrayList<FragmentPage> getTabFragmentPages() {
		// The base class builds the tab bar from this list; each FragmentPage pairs a fragment
		// class name with its tab label, icons and arguments.
		ArrayList<FragmentPage> pages = new ArrayList<FragmentPage>();

		TabItem item1 = new TabItem("业务营收", false, R.drawable.dpgj_icon_selected_yewuyingshou,
				R.drawable.dpgj_icon_normal_yewuyingshou);
		// This bundle stays empty; only the web pages below are given a "url" entry.
		Bundle b1 = new Bundle();
		pages.add(new FragmentPage(BusinessCompassFragment.class.getName(), item1, b1));

		TabItem item2 = new TabItem("门店粉丝", false, R.drawable.dpgj_icon_selected_mendianfensi,
				R.drawable.dpgj_icon_normal_mendianfensi);
		Bundle b2 = new Bundle();
		// Each MerchantZeusFragment page differs only by this "url" string. Adding another web tab
		// needs a new TabItem plus a bundle carrying its own URL.
		b2.putString("url", "http://e.merchant.example/product/staff/potential");
		pages.add(new FragmentPage(MerchantZeusFragment.class.getName(), item2, b2));

		TabItem item3 = new TabItem("门店浏览", false, R.drawable.dpgj_icon_selected_mendianliulan,
				R.drawable.dpgj_icon_normal_mendianliulan);
		Bundle b3 = new Bundle();
		b3.putString("url", "http://e.merchant.example/product/staff/expose");
		pages.add(new FragmentPage(MerchantZeusFragment.class.getName(), item3, b3));

		TabItem item4 = new TabItem("经营建议", false, R.drawable.dpgj_icon_selected_jingyingjianyi,
				R.drawable.dpgj_icon_normal_jingyingjianyi);
		Bundle b4 = new Bundle();
		b4.putString("url", "http://e.merchant.example/product/staff/advice");
		pages.add(new FragmentPage(MerchantZeusFragment.class.getName(), item4, b4));
		return pages;
	}
}
