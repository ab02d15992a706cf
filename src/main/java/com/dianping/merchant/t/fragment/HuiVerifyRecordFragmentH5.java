/*
 * Swaps the fragment's title bar for a white two-tab bar labelled 今日 and 昨日, each added with a
 * query URL for a different dateType. The fragment registers itself as the tab listener, so a tab
 * click loads a page into this web fragment.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.View;

import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.tuan_dppos.R;
import com.dianping.widget.ThreeCustomTitleTab;
import com.dianping.widget.ThreeTabTitleBar;

public class HuiVerifyRecordFragmentH5 extends NovaTitansFragment implements ThreeCustomTitleTab.OnTabClickListener{

	private ThreeTabTitleBar threeTabTitleBar;
	private final String today_url="https://merchant.example/mmopay/dpAdmin/apporderquerylatest?dateType=0";
	private final String yesterday_url="https://merchant.example/mmopay/dpAdmin/apporderquerylatest?dateType=1";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.threeTabTitleBar = new ThreeTabTitleBar(getActivity());
		this.threeTabTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
		this.threeTabTitleBar.getDefaultDSCustomTitleTab().setOnTabChangeListener(this);
		this.threeTabTitleBar.getDefaultDSCustomTitleTab().addTab("今日", today_url);
		this.threeTabTitleBar.getDefaultDSCustomTitleTab().addTab("昨日", yesterday_url);
		this.replaceTitleBar(this.threeTabTitleBar);
	}
	
	@Override
	public void onTabClick(ThreeCustomTitleTab titleTab, View tab,
			int currentTabIndex, int lastTabIndex) {
		// The clicked tab view's tag is cast to String and loaded, so every tab added to this bar
		// must carry a String tag.
		this.loadUrl((String)tab.getTag());
	}

}
