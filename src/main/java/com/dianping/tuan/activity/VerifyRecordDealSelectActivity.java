/*
 * Lets the user pick one deal from a paged, pull-to-refresh list and returns it to the caller as a
 * "TuandanDetail" extra with RESULT_OK. A header row labelled 所有套餐 returns a made-up TuandanDetail
 * whose DealId is "-1", meaning all deals. The incoming "TuandanDetail" extra marks the current
 * choice with a check image, on the header when none or "-1" was passed. DealListAdapter asks for
 * pages through getDealList with the next start index, and the request callbacks feed each result
 * or error message back into the adapter.
 */
package com.dianping.tuan.activity;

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
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.DimensionUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.PaladinResources;

public class VerifyRecordDealSelectActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {
  
    /**
     * Held so the callbacks can tell their own reply apart; set to null once answered.
     */
    MApiRequestSpec getDealListReq;
    BaseDPAdapter adapter;
    /**
     * DealId of the incoming selection, or null when the header holds the check mark.
     */
    String dealId;

    static {
        PaladinResources.register("40b64eb43b965d302a392b7c9dafe2f2");
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only TuandanDetail objects are returned; anything else at that position, such as a
		// non-deal row, is ignored.
		Object obj = parent.getItemAtPosition(position);
		if(DSUtils.isDPObjectof(obj, "TuandanDetail")){
			DPObject item = (DPObject)obj;
			Intent intent = new Intent();
			intent.putExtra("TuandanDetail", item);
			setResult(RESULT_OK, intent);
			VerifyRecordDealSelectActivity.this.finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout allDealView = (RelativeLayout)LayoutInflater.from(VerifyRecordDealSelectActivity.this).inflate(PaladinResources.resolve(R.layout.verify_recond_deal_item),null);
		allDealView.setMinimumHeight(DimensionUtils.dip2px(this,50.0F));
		TextView title = (TextView)allDealView.findViewById(R.id.title);
		title.setText("所有套餐");
		title.setTextColor(getResources().getColor(R.color.text_color_orange));
		allDealView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "-1" is the DealId that onCreate reads back as no specific deal, so reopening
				// with this result checks the header again.
				intent.putExtra("TuandanDetail", new DPObject("TuandanDetail").edit().putString("Title", "所有套餐").putString("DealId", "-1").generate());
				VerifyRecordDealSelectActivity.this.setResult(RESULT_OK, intent);
				VerifyRecordDealSelectActivity.this.finish();
			}
		});
		ImageView selectImage = (ImageView)allDealView.findViewById(R.id.image);
		selectImage.setVisibility(View.GONE);
        DPObject objx = (DPObject) getIntent().getParcelableExtra("TuandanDetail");
		// The check mark goes on the header when there is no prior selection or it was all deals;
		// otherwise dealId lets the matching row show it.
		if(objx != null && !objx.getString("DealId").equals("-1")){
			dealId = objx.getString("DealId");
		} else {
			selectImage.setVisibility(View.VISIBLE);
			selectImage.setImageResource(PaladinResources.resolve(R.drawable.list_item_selected_new));
		}
		
		listView.getRefreshableView().addHeaderView(allDealView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new DealListAdapter();
		listView.setAdapter(adapter);
	}
		
	class DealListAdapter extends BaseDPAdapter{

		@Override
		public View getDPItemView(int index, View view, ViewGroup parent) {
			DPObject item = (DPObject)getItem(index);
			if(view == null){
				view = LayoutInflater.from(VerifyRecordDealSelectActivity.this).inflate(PaladinResources.resolve(R.layout.verify_recond_deal_item), parent, false);  
			}
			TextView title = (TextView)view.findViewById(R.id.title);
			TextView price = (TextView)view.findViewById(R.id.price);
			ImageView selectImage = (ImageView)view.findViewById(R.id.image);
			// Narrows the title as the price gets longer, keeping the two within 18 ems; a price
			// of "99.5" (4 characters) leaves 14 ems for the title.
			title.setMaxEms(18 - item.getString("Price").length());
			// OnlineStatus 1 shows the price in orange; 0 shows it in black and prefixes the title
			// with (已下线).
			if(item.getInt("OnlineStatus") == 1){
				price.setTextColor(VerifyRecordDealSelectActivity.this.getResources().getColor(R.color.text_color_orange));
				title.setText(item.getString("Title"));
			}else if(item.getInt("OnlineStatus") == 0){
				price.setTextColor(VerifyRecordDealSelectActivity.this.getResources().getColor(R.color.text_color_black));
				title.setText("(已下线)" + item.getString("Title"));
			}
			// Rows are recycled, so the check mark is reset on every bind and shown again only for
			// the selected DealId.
			selectImage.setVisibility(View.GONE);
			if(dealId != null && dealId.equals(item.getString("DealId"))){
				selectImage.setVisibility(View.VISIBLE);
				selectImage.setImageResource(PaladinResources.resolve(R.drawable.list_item_selected_new));
			}
			price.setText("￥" + item.getString("Price"));
			return view;
		}

		@Override
		public void loadNextData(int start) {
			VerifyRecordDealSelectActivity.this.getDealList(start);
			
		}
		
	}

	void getDealList(int start){
		String url = Uri.parse("https://apie.dianping.com/mtuangou/transaction/mgetdeallist.mp").buildUpon().build().toString();
		// Posts the account's edper and the start index as the next page's nextstartindex.
		getDealListReq = mapiPost(url, this, "edper",accountService().edper(),"nextstartindex", start+"");
		mapiService().exec(getDealListReq, this);
	}
	
	@Override
	protected void onPullToRefresh() {
		adapter.reset();
	}

	@Override
	public void onRequestFinish(MApiRequestSpec request,MApiResponse response) {
		
		if(request == getDealListReq){
			getDealListReq = null;
			DPObject object = (DPObject) response.result();

			// A null error with the result adds the page; the failure path passes a null list and
			// the server message instead.
			adapter.appendList(object, null);
			if(listView != null){
				// Ends the pull-to-refresh animation once a page arrives or fails.
				listView.onRefreshComplete();
			}
			
		
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
		if(request == getDealListReq){
			getDealListReq = null;
			adapter.appendList(null, response.message().content());
			if(listView != null){
				listView.onRefreshComplete();
			}
		}
	  }
	
	@Override
	public void finish() {
		super.finish();
	}

}
