/*
 * Shows an introduction screen with a next button; when the host is MarketComplexMainActivity, a
 * tap calls its changeFragment, and in any other host, or with no host, the tap does nothing.
 */
package com.dianping.merchant.marketing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.base.fragment.MerchantFragment;
import com.dianping.market_dppos.R;
import com.dianping.merchant.marketing.activity.MarketComplexMainActivity;
import com.dianping.widget.view.NovaButton;

public class MarketIntroductionFragment extends MerchantFragment {
	
	private NovaButton nextButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_introduction_marketing, container, false);
		nextButton = (NovaButton) root.findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() instanceof MarketComplexMainActivity) {
					((MarketComplexMainActivity) getActivity()).changeFragment();
				}
			}
		});
		return root;
	}

}
