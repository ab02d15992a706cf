/*
 * Hosts two child fragments, the marketing list and the push history, behind two tab labels.
 * changeFragment shows one child, hides the other, recolours the tabs and sets the activity title,
 * all in one child transaction. Each child is created and added the first time its tab is chosen
 * and then kept. A successful push-creation result switches to the history tab and is forwarded
 * there as request 476.
 */
package com.dianping.merchant.marketing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.base.fragment.MerchantFragment;
import com.dianping.market_dppos.R;
import com.dianping.widget.view.GAHelper;

public class MarketComplexMainFragment extends MerchantFragment {
	
	private TextView historyTab;
	private TextView mainTab;
	
	private MarketMainFragment marketMainFragment;
	private MarketPushHistoryFragment marketPushHistoryFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_market_complex_main, container, false);
		mainTab = (TextView) root.findViewById(R.id.main_tab);
		historyTab = (TextView) root.findViewById(R.id.history_tab);
		mainTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(0);
			}
		});
		historyTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAHelper.instance().contextStatisticsEvent(getActivity(), "market_push_history", null, "tap");
				changeFragment(1);
			}
		});
		// Starting on tab 0 creates marketMainFragment; the hide on the history branch depends on
		// it not being null.
		changeFragment(0);
		return root;
	}
	
	public void changeFragment(int position) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if(position == 0) {
			if(marketMainFragment == null) {
				marketMainFragment = new MarketMainFragment();
				transaction.add(R.id.root_view, marketMainFragment, "0");
			}
			transaction.show(marketMainFragment);
			if(marketPushHistoryFragment != null) {
				transaction.hide(marketPushHistoryFragment);
			}
			historyTab.setTextColor(getResources().getColor(R.color.black));
			mainTab.setTextColor(getResources().getColor(R.color.orange));
			getActivity().setTitle("精准营销");
		} else if(position == 1) {
			if(marketPushHistoryFragment == null) {
				marketPushHistoryFragment = new MarketPushHistoryFragment();
				transaction.add(R.id.root_view, marketPushHistoryFragment, "1");
			}
			// marketMainFragment is never null here, because onCreateView always opens tab 0
			// first.
			transaction.show(marketPushHistoryFragment).hide(marketMainFragment);
			mainTab.setTextColor(getResources().getColor(R.color.black));
			historyTab.setTextColor(getResources().getColor(R.color.orange));
			getActivity().setTitle("我的推送");
		}
		// The transaction is committed even if state was already saved, and then run at once, so
		// the children exist when used right afterwards, as in onActivityResult.
		transaction.commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CREATE_PUSH with RESULT_OK opens the history tab, creating its fragment if needed, then
		// passes the data on under request 476.
		if(requestCode == MarketMainFragment.CREATE_PUSH && resultCode == Activity.RESULT_OK) {
			changeFragment(1);
			marketPushHistoryFragment.onActivityResult(476, resultCode, data);
		} else if(requestCode == 476 && resultCode == Activity.RESULT_OK) {
			// A 476 result goes straight to the history fragment; other codes and non-OK results
			// are handled only by super.
			marketPushHistoryFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
