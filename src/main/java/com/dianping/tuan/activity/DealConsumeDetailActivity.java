/*
 * Lists the individual coupon verifications for one deal, shop and day, numbered in order with
 * their verification times. initListView takes the deal id, shop id, day and product type from
 * intent extras, or fixed sample values when schemetest is 1. It shows the day text in the header,
 * then converts that text to epoch milliseconds for the request. The adapter's loadNextData posts
 * the request with the start index. Each reply is appended, and its TotalCount is written into the
 * header with the number colored.
 */
package com.dianping.tuan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.PaladinResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DealConsumeDetailActivity extends BasePtrListActivity{
	private String shop_id;
	private String deal_id;
	/**
	 * Holds the yyyy-MM-dd text first. After parsing, it holds that day's millisecond value as
	 * decimal text.
	 */
	private String time;
	private View header;
	MApiRequestSpec getDetailRequest;
	private DetailAdapter adapter;
	private int productType;

	static {
		PaladinResources.register("77eb716369ef4f45296c98dc9abb2de7");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initListView();
	}
	
	private void initListView(){
		// This local is the inner ListView, while this.listView is the pull-to-refresh wrapper.
		// Both get transparent backgrounds.
		ListView listView = this.listView.getRefreshableView();
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.TRANSPARENT);
		header = LayoutInflater.from(this).inflate(PaladinResources.resolve(R.layout.lv_deal_consume_detail_header), null);
		if(getIntParam("schemetest") == 1){
			deal_id = "7923741";
			shop_id = "42478951";
			time = "2017-10-24";
			productType = 4;
		}else if(getIntent() != null){
			deal_id = getIntent().getStringExtra("DealID");
            shop_id = getIntent().getStringExtra("ShopID");
            DPObject dailyInfo = (DPObject) getIntent().getParcelableExtra("DealInfo");
            // time stays null when no DealInfo object was passed.
            if(dailyInfo!=null){
	            time = dailyInfo.getString("Date");
            }
            productType = getIntent().getIntExtra("producttype", 0);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		TextView tvDate = (TextView) header.findViewById(R.id.tv_date);
		// The header shows the day text as received, before it is converted.
		tvDate.setText(time);
		try {
			// Parsed in the device's default time zone, so a yyyy-MM-dd value becomes that day's
			// local midnight in milliseconds. On a ParseException, time keeps its original text
			// and is sent as is.
			if (time != null) time = format.parse(time).getTime()+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// finish() only schedules the close; the rest of this method still runs and attaches the
		// header and adapter.
		if(TextUtils.isEmpty(deal_id) || TextUtils.isEmpty(shop_id) || TextUtils.isEmpty(time)) finish();
		listView.addHeaderView(header);
		adapter = new DetailAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
	}
	
	@Override
	protected void onPullToRefresh() {
		adapter.reset();
	}
	
	private void sendDetailRequest(int start){
		getDetailRequest = mapiPost(this, "https://api.merchant.example/mtuangou/transaction/mgetcouponverifylist.mp",
				"edper",accountService().edper(),"shopid",shop_id,"dealid",deal_id,"nextstartindex", start+"","date",time+"","producttype",productType+"");
		mapiService().exec(getDetailRequest, this);
	}

	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
		if(request==getDetailRequest){
			getDetailRequest=null;
			DPObject dpObject = (DPObject) response.getData();
			adapter.appendList(dpObject, null);
			// The count view lives in the header, so the lookup finds it once the header is
			// attached to the list.
			TextView tvDealNum = (TextView) findViewById(R.id.tv_consume_deal_ammount);
			if(tvDealNum!=null && dpObject!=null){
				String totalCount = dpObject.getInt("TotalCount")+"";
				String show = "消费"+totalCount+"张";
				SpannableString ss = new SpannableString(show);
				// The span covers only the digits: it starts at the first occurrence of the count
				// text and spans its length. With TotalCount 12, the two characters "12" turn
				// orange. The prefix holds no digits, so indexOf lands on the number.
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), show.indexOf(totalCount), show.indexOf(totalCount)+totalCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				tvDealNum.setText(ss);
			}
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
		if (request == getDetailRequest) {
			getDetailRequest = null;
			// On failure the adapter gets the server message, the refresh ends, and the same
			// message is shown as a toast.
			adapter.appendList(null,response.getMsg().content());
			this.listView.onRefreshComplete();
			this.showShortToast(response.getMsg().content());
		}
	}
	
	class DetailAdapter extends BaseDPAdapter{
		/**
		 * One formatter per adapter, used only on the UI thread in getDPItemView. It shows local
		 * 24-hour time.
		 */
		private SimpleDateFormat timeFormat =  new SimpleDateFormat("HH:mm:ss");
		
		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
			DPObject o = (DPObject) getItem(position);
			ViewHolder2 holder2 = null;
			if(convertView==null){
				convertView = LayoutInflater.from(DealConsumeDetailActivity.this).inflate(PaladinResources.resolve(R.layout.lv_deal_consume_detail_item), null);
				holder2 = new ViewHolder2();
				holder2.idView = (TextView) convertView.findViewById(R.id.tv_id);
				holder2.timeView = (TextView) convertView.findViewById(R.id.tv_consume_time);
				holder2.couponNumView = (TextView) convertView.findViewById(R.id.tv_coupon_num);
				convertView.setTag(holder2);
			}else{
				holder2 = (ViewHolder2) convertView.getTag();
			}
			String couponNum = o.getString("CouponNum");
			holder2.couponNumView.setText(couponNum);
			// VerifiedTime arrives as a string of epoch milliseconds. A non-numeric value throws
			// NumberFormatException.
			long timeStamp = Long.parseLong(o.getString("VerifiedTime"));
			holder2.timeView.setText(timeFormat.format(new Date(timeStamp)));
			// The row number is the position plus one, so the first item reads 1.
			holder2.idView.setText((position+1)+"");
			return convertView;
		}

		@Override
		public void loadNextData(int startPosition) {
			sendDetailRequest(startPosition);
		}
		
		class ViewHolder2{
			TextView idView;
			TextView timeView;
			TextView couponNumView;
		}
		
	}
	
	
}
