/*
 * Lists per-day consumption counts for one deal at one shop, under a header with the shop name,
 * deal name and count. It accepts two intent shapes. One is a ConsumeShop object plus DealInfo and
 * a producttype extra; the other is a DailyInfo object plus ShopName and ShopID string extras. The
 * schemetest parameter "1" substitutes sample objects. The adapter's loadNextData posts a
 * daily-list request. Replies are appended, and failures append the server message. Selecting a
 * day row opens the coupon verification list for that day.
 */
package com.dianping.tuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DPObjectUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.PaladinResources;

public class DailyConsumeList extends BasePtrListActivity implements
        AdapterView.OnItemClickListener {

	/**
	 * Identity of the request in flight. Responses are matched against it, and it is cleared on
	 * success, failure or cancel.
	 */
	private MApiRequestSpec getConsumeListReq;
	private ListView mListView;
	private DailyListAdapter dailyListAdapter;
	private View header;
	private TextView dealName;
	private TextView shopName;
	private TextView dealNumber;
	/**
	 * The ids are stored as strings for the request and stay null when neither intent object is
	 * present.
	 */
	private String dealID;
	private String shopID;
	private int producttype;

	static {
		PaladinResources.register("3d28514cfbbc7b804893bfd24251af3e");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DPObject mConsumeShop;
        DPObject mDealInfo;
        DPObject mDailyInfo;
		//test scheme
        if (getStringParam("schemetest") != null && getStringParam("schemetest").equals("1")) {
            mConsumeShop = new DPObject().edit()
                    .putString("BranchName", "BranchName")
                    .putString("ShopName", "ShopName")
                    .putInt("ConsumedNum", 0)
                    .putInt("ShopId",0)
                    .build();

            mDealInfo = new DPObject().edit().putString("DealName", "DealName")
                    .putInt("DealId", 0).build();
            mDailyInfo = new DPObject().edit().putInt("ConsumedNum", 0)
                    .putString("DealName", "DealName")
                    .putInt("DealId", 0)
                    .putInt("ProductType", 0).build();
        } else {
            mConsumeShop = (DPObject) getIntent().getParcelableExtra("ConsumeShop");
            mDealInfo = (DPObject) getIntent().getParcelableExtra("DealInfo");
            mDailyInfo = (DPObject) getIntent().getParcelableExtra("DailyInfo");
        }
		if (listView != null) {
			mListView = listView.getRefreshableView();
			header = LayoutInflater.from(this).inflate(PaladinResources.resolve(R.layout.consume_daily_header), null);
			dealName = (TextView) header.findViewById(R.id.deal_name);
			shopName = (TextView) header.findViewById(R.id.company_name);
			dealNumber = (TextView) header.findViewById(R.id.consume_num);
			// ConsumeShop takes precedence over DailyInfo when both are present. The sample
			// objects from the schemetest branch always take this path.
			if (mConsumeShop != null) {
                if(!TextUtils.isEmpty(mConsumeShop.getString("BranchName"))){
                    shopName.setText(mConsumeShop.getString("ShopName")+"("+ mConsumeShop.getString("BranchName")+")");
                }else{
                    shopName.setText(mConsumeShop.getString("ShopName"));
                }
				dealNumber.setText(mConsumeShop.getInt("ConsumedNum")+"");
                shopID = mConsumeShop.getInt("ShopId")+"";
                if (mDealInfo != null) {
                    dealName.setText(mDealInfo.getString("DealName"));
                    dealID = mDealInfo.getInt("DealId")+"";
                }
                // Read from a separate int extra, defaulting to 0 when absent.
                producttype=getIntent().getIntExtra("producttype",0);
            } else if (mDailyInfo != null) {
                // In this shape the shop name and shop id come from plain string extras rather
                // than from an object.
                shopName.setText(getIntent().getStringExtra("ShopName"));
                dealNumber.setText(mDailyInfo.getInt("ConsumedNum")+"");
                dealName.setText(mDailyInfo.getString("DealName"));
                dealID = mDailyInfo.getInt("DealId")+"";
                shopID = getIntent().getStringExtra("ShopID");
                producttype=mDailyInfo.getInt("ProductType");
            }
			// The header is added even when neither object was present, leaving its text views
			// unset.
			mListView.addHeaderView(header);
			dailyListAdapter = new DailyListAdapter();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setAdapter(dailyListAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
	        long id) {
	    DPObject tem = (DPObject) adapterView.getItemAtPosition(position);
	    // Header rows are not ConsumeDailyListItem objects, so they are ignored. A tap event is
	    // logged before navigating.
	    if (DPObjectUtils.isDPObjectOf(tem, "ConsumeDailyListItem")) {
	    	GAHelper.instance().contextStatisticsEvent(this, "ConsumptionStatistics_3", null, "tap");
	        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumecouponverifylist"));
	        mIntent.putExtra("DealInfo", tem);
	        mIntent.putExtra("DealID", dealID);
	        mIntent.putExtra("ShopID", shopID);
            mIntent.putExtra("producttype",producttype);
	        startActivity(mIntent);
	    }
	}

	@Override
	protected void onPullToRefresh() {
		if (listView != null) {
			// Instead of resetting, a brand-new adapter replaces the old one, so previously loaded
			// rows are dropped. The refresh indicator is ended after a fixed 200 ms delay rather
			// than when a response arrives.
			dailyListAdapter = new DailyListAdapter();
			listView.setAdapter(dailyListAdapter);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 200L);
		}
	}

	private void getDailyListReq(int start) {
		getConsumeListReq = mapiPost(
				"https://api.merchant.example/mtuangou/transaction/mconsumedailylist.mp",
				this, "start", start + "" , "dealid", dealID, "shopid", shopID,
                    "producttype",producttype+"");
		// The request is executed with this activity as its handler, and its reply is routed by
		// identity in onRequestFinish.
		mapiService().exec(getConsumeListReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
		if (request == getConsumeListReq) {
			DPObject dailyList = (DPObject) response.getData();
			dailyListAdapter.appendList(dailyList, null);
			getConsumeListReq = null;
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
		// The dialog is dismissed for any failed request, before the identity check.
		dismissDialog();
		if (request == getConsumeListReq) {
			getConsumeListReq = null;
			// A null list with the server's message hands the error text to the adapter.
			dailyListAdapter.appendList(null, response.getMsg().content());

		}
	}

	@Override
	public void onProgressDialogCancel() {
		if (getConsumeListReq != null) {
			// The in-flight request is aborted and then cleared, so a late reply no longer
			// matches.
			mapiService().abort(getConsumeListReq, this, true);
			getConsumeListReq = null;
		}
	}

	public class DailyListAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(int itemType, View convertView,
		        ViewGroup parent) {
		    ViewHolder2 holder;
			// New views are inflated once and their text views cached in a ViewHolder2 tag.
			// Recycled views reuse the cached lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						PaladinResources.resolve(R.layout.consume_daily_item), null);

				holder = new ViewHolder2();
				holder.timeView = (TextView) convertView
						.findViewById(R.id.time);
				holder.numView = (TextView) convertView
						.findViewById(R.id.daily_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// The parameter named itemType is used as the item position here.
			DPObject mConsumeList = (DPObject) getItem(itemType);
			// A null item leaves whatever text a recycled view already showed.
			if (mConsumeList != null) {
				holder.timeView.setText(mConsumeList.getString("Date"));
				holder.numView.setText(mConsumeList.getInt("ConsumedNum")+"");
			}
			return convertView;
		}

		@Override
		public void loadNextData(int startPosition) {
			getDailyListReq(startPosition);
		}

		public class ViewHolder2 {
			TextView timeView;
			TextView numView;
		}

	}
}
