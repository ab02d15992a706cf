/*
 * Serves a list of MarketCenterFragment pages to a FragmentPagerAdapter. setFragments swaps in the
 * caller's list and refreshes the pager, and getData returns that same list reference.
 */
package com.dianping.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dianping.fragment.MarketCenterFragment;
import com.meituan.android.paladin.b;

import java.util.List;

public class MarketCenterViewpagerAdapter extends FragmentPagerAdapter {
	private List<MarketCenterFragment> fragments;

	static {
		b.a("8e2c41da1687d1ebe416e0999d61b320");
	}

	public MarketCenterViewpagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(List<MarketCenterFragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public MarketCenterFragment getItem(int position) {
		// getItem relies on setFragments having run. Until then getCount returns 0, so the pager
		// has no position to request.
		if (position >= 0 && position < fragments.size()) {
			return fragments.get(position);
		}

		return null;
	}

	public List<MarketCenterFragment> getData() {
		return fragments;
	}

	@Override
	public int getCount() {
		return (fragments != null) ? fragments.size() : 0;
	}
}
