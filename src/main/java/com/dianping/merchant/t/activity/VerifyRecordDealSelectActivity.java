/*
 * Lets the user pick one deal, or all deals, and returns the choice to the caller under
 * TuandanDetail. A header row offers the all-deals choice and returns a TuandanDetail whose DealId
 * is "-1". The list below it loads deals page by page through getDealList, and a tapped deal row
 * is returned unchanged. The detail passed in decides which row shows the check image: a real
 * DealId marks the matching list row, while no detail or DealId "-1" marks the header. Pulling
 * from the top resets the adapter.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.PXUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class VerifyRecordDealSelectActivity extends BasePtrListActivity
		implements AdapterView.OnItemClickListener {
	/**
	 * Created in onCreate. The request callbacks append pages to it, and onPullToRefresh resets
	 * it.
	 */
	BaseDPAdapter adapter;

	static {
		b.a("cae858d46d23611ebfbbcead2affba78");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object object = parent.getItemAtPosition(position);

		if (DSUtils.isDPObjectof(object, "TuandanDetail")) {
			Intent intent = new Intent();
			intent.putExtra("TuandanDetail", (DPObject) object);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Binds each deal row and fetches further pages by calling getDealList.
	 */
	class ListViewAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(int position, View view, ViewGroup parent) {
			DPObject deal = (DPObject) getItem(position);
			if (view == null) {
				view = LayoutInflater.from(VerifyRecordDealSelectActivity.this)
						.inflate(b.a(R.layout.verify_recond_deal_item),
								parent, false);
			}

			TextView titleText = ((TextView) view.findViewById(R.id.title));
			TextView priceText = ((TextView) view.findViewById(R.id.price));
			ImageView selectImage = ((ImageView) view.findViewById(R.id.image));
			// Longer prices leave less room for the title; for example, price "128" allows 18 - 3
			// = 15 ems.
			titleText.setMaxEms(18 - deal.getString("Price").length());
			// OnlineStatus 1 gets an orange price. OnlineStatus 0 gets a black price and a title
			// marked as offline.
			if (deal.getInt("OnlineStatus") == 1) {
				priceText.setTextColor(getResources().getColor(
						R.color.text_color_orange));
				titleText.setText((deal.getString("Title")));
			}else if (deal.getInt("OnlineStatus") == 0) {
				priceText.setTextColor(getResources().getColor(
						R.color.text_color_black));
				titleText.setText("(已下线)"+(deal.getString("Title")));
			}
			// Rows are reused, so the check image is hidden first and then shown only on the row
			// whose DealId matches the one passed in.
			selectImage.setVisibility(View.GONE);
			if (dealId != null && dealId.equals(deal.getString("DealId"))) {
				selectImage.setVisibility(View.VISIBLE);
				selectImage.setImageResource(b
						.a(R.drawable.list_item_selected_new));
			}
			priceText.setText("￥" + deal.getString("Price"));
			return view;
		}

		@Override
		public void loadNextData(int nextStartIndex) {
			getDealList(nextStartIndex);
		}

	}

	/**
	 * DealId of the deal passed in. It stays null when all deals were chosen or nothing was
	 * passed, so no list row is checked.
	 */
	String dealId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header reuses the deal row layout with a minimum height of 50 dp and the all-deals
		// title in orange.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(b.a(R.layout.verify_recond_deal_item), null);
		view.setMinimumHeight(PXUtils.dip2px(this, 50));
		TextView titleText = ((TextView) view.findViewById(R.id.title));
		titleText.setText("所有套餐");
		titleText.setTextColor(getResources().getColor(
				R.color.text_color_orange));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra( "TuandanDetail",  new DPObject("TuandanDetail").edit().putString("Title", "所有套餐").putString("DealId", "-1").generate());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
		ImageView selectImage = ((ImageView) view.findViewById(R.id.image));
		selectImage.setVisibility(View.GONE);
		DPObject tuandanDetail = (DPObject) getIntent().getParcelableExtra(
				"TuandanDetail");
		if (tuandanDetail != null && !tuandanDetail.getString("DealId").equals("-1")) {
			dealId = tuandanDetail.getString("DealId");
		}else {
			selectImage.setVisibility(View.VISIBLE);
			selectImage.setImageResource(b
					.a(R.drawable.list_item_selected_new));
		}
		listView.getRefreshableView().addHeaderView(view);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);

	}

	@Override
	public void finish() {
		super.finish();
	}

	MApiRequest getDealListReq;

	/**
	 * Posts edper and nextstartindex. Building the address through Uri leaves it unchanged.
	 */
	void getDealList(int nextStartIndex) {
		getDealListReq = mapiPost(Uri
				.parse("https://apie.dianping.com/mtuangou/transaction/mgetdeallist.mp")
				.buildUpon().build().toString(), this, "edper",
				accountService().edper(), "nextstartindex", nextStartIndex + "");
		mapiService().exec(getDealListReq, this);
	}

	@Override
	protected void onPullToRefresh() {
		adapter.reset();
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == getDealListReq) {
			getDealListReq = null;
			DPObject result = (DPObject) response.result();
			// The whole result object is handed to the adapter, and then the refresh indicator is
			// stopped.
			adapter.appendList(result, null);
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		// A failure ends the refresh indicator and passes the failure message to the adapter.
		if (request == getDealListReq) {
			getDealListReq = null;
			adapter.appendList(null, response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}
}
