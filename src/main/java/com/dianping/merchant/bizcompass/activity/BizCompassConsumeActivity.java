/*
 * Shows a consumption chart and a paged comparison list under the header from the base activity.
 * onCreate builds the views and then requests the chart data. List pages are requested from the
 * tab listener, from pull-to-refresh and from the adapter's loadNextData hook. Each request is
 * kept in its own field so onRequestFinish and onRequestFailed can match responses by reference
 * and route them to setData or to one of two adapters. The shared listType field decides which
 * adapter, request, item fields and detail extras are used.
 */
package com.dianping.merchant.bizcompass.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.bizcompass.widget.CompassTitleTab;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.utils.DSUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BizCompassConsumeActivity extends BizCompassDetailBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getLineDataReq();
	}
	
	/**
	 * Looked up and shown only when shopId is "-1"; for any other shop id it stays null.
	 */
	CompassTitleTab compassTitleTab;
	
	/**
	 * 0 selects the project list and 1 the shop list; only a tab click changes it, so without the
	 * tab bar it stays 0.
	 */
	int listType;
	
	ListView mListView;
	
	/**
	 * The array length also sets the tab width: on a 1080 px wide screen each of the two tabs gets
	 * 1080 / 2 = 540 px.
	 */
	public String[] CONTENT = new String[]{"项目比较","门店比较"};
	
	@Override
	View getHeaderView(){
		return LayoutInflater.from(this).inflate(R.layout.activity_bizcompass_consume, null);
	}
	
	void initView(){
		history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAHelper.instance().statisticsEvent(BizCompassConsumeActivity.this, "consumption_history", "tap");
				startActivity("dpmer://businesscompasshistory");
			}
		});
		// The two-tab mode is only entered when shopId is "-1".
		if("-1".equals(shopId)){
			GAHelper.instance().statisticsEvent(this, "consumption_tabbar", "tap");
			textTitle.setText("预定项目数据准备中，敬请期待");
			compassTitleTab = (CompassTitleTab) header.findViewById(R.id.titletab);
			compassTitleTab.setVisibility(View.VISIBLE);
			compassTitleTab.addTab(CONTENT[0] ,CONTENT[0]);
			compassTitleTab.addTab(CONTENT[1] ,CONTENT[1]);
			compassTitleTab.setTabWidth(ScreenUtils.getScreenWidth(this)/CONTENT.length);
			compassTitleTab.setOnTabChangeListener(new CompassTitleTab.OnTabClickListener() {
				@Override
				public void onTabClick(CompassTitleTab titleTab, View target, int currentTabIndex, int  lastTabIndex) {
					// Each tab reuses its cached adapter if there is one; otherwise it creates a
					// new adapter and requests the first page from offset 0.
					listType = currentTabIndex;
					if(listType == 0 && dataDealAdpter != null){
						listView.setAdapter(dataDealAdpter);
					}else if(listType == 0 && dataDealAdpter == null){
						dataDealAdpter = new BusinessCompassListAdapter();
						getDeallistReqList(0);
					}else if(listType == 1 && dataShopAdpter != null){
						GAHelper.instance().statisticsEvent(BizCompassConsumeActivity.this, "consumption_shop_comparation", "tap");
						listView.setAdapter(dataShopAdpter);
					}else if(listType == 1 && dataShopAdpter == null){
						GAHelper.instance().statisticsEvent(BizCompassConsumeActivity.this, "consumption_shop_comparation", "tap");
						dataShopAdpter = new BusinessCompassListAdapter();
						listView.setAdapter(dataShopAdpter);
						getShoplistReqList(0);
					}
										
				}
			});
		}
		mListView = listView.getRefreshableView();
		// The project adapter is created and attached for every shop id, so the first list shown
		// matches the default listType of 0.
		dataDealAdpter = new BusinessCompassListAdapter();
		// Only pulling from the start is enabled; further pages come through the adapter's
		// loadNextData.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(dataDealAdpter);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item must match both the current tab and the expected DPObject class name; for
		// anything else the method returns without starting the detail screen.
		Object object = parent.getItemAtPosition(position);
		DPObject dpo = (DPObject) object;		
        Intent dealDetailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bizcompassconsumedetail"));
		if(listType == 1 && DSUtils.isDPObjectof(dpo, "ConsumeShopItemDo")){//门店业绩比较
			GAHelper.instance().statisticsEvent(this, "consumption_shop_detail", "tap");
			dealDetailIntent.putExtra("detail", dpo);
			// Shop rows always send type 0, while project rows forward their own Type field, which
			// the adapter renders as 1 or 2.
			dealDetailIntent.putExtra("type", 0);			
		}else if(listType == 0 && DSUtils.isDPObjectof(dpo, "ConsumeProjectItemDo")){
			GAHelper.instance().statisticsEvent(this, "consumption_project_detail", "tap");
			dealDetailIntent.putExtra("detail", dpo);
			dealDetailIntent.putExtra("type", dpo.getInt("Type"));			
		}else{
			return;
		}
		
        startActivity(dealDetailIntent);
	}
	
	@Override
	protected void onPullToRefresh() {
		// Every refresh reloads the chart, whatever tab is selected.
		getLineDataReq();
		if("-1".equals(shopId)){
			if(listType == 0){
				// reset(true) is called on the adapter before page 0 is appended to it.
				dataDealAdpter.reset(true);
				getDeallistReqList(0);
			}else if(listType == 1){
				getShoplistReqList(0);
				dataShopAdpter.reset(true);
			}
		}else{
			dataDealAdpter.reset(true);
			getDeallistReqList(0);
		}
	}
	/**
	 * Each request field holds the request in flight. If a new request replaces it, the older
	 * response matches no field and is dropped.
	 */
	MApiRequest getLineReq;
	private void getLineDataReq() {		
		getLineReq = mapiPost("https://api.merchant.example/compass/consumediagram.mp", this, "edper", accountService().edper(), "shopid", shopId);
		mapiService().exec(getLineReq, this);
	}	
	MApiRequest getShoplistReq;
	private void getShoplistReqList(int start) {	
		// The shop comparison sends only edper and the start offset, with no shop id.
		getShoplistReq = mapiPost("https://api.merchant.example/compass/consumeshopcompare.mp", this, "edper", accountService().edper(), "start",start+"");
		mapiService().exec(getShoplistReq, this);
	}
	MApiRequest getDeallistReq;
	private void getDeallistReqList(int start) {	
		// The start offset is sent as a string, e.g. 20 becomes "20".
		getDeallistReq = mapiPost("https://api.merchant.example/compass/consumeprojectcompare.mp", this, "edper", accountService().edper(), "start",start+"", "shopid", shopId);
		mapiService().exec(getDeallistReq, this);
	}
	BusinessCompassListAdapter dataDealAdpter;
	BusinessCompassListAdapter dataShopAdpter;
	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if(request == getLineReq){
			getLineReq = null;
			DPObject dpo = (DPObject)response.result();
			// The chart takes the CurveNodeDoList array together with the label passed alongside
			// it.
			DPObject[] dpArray = dpo.getArray("CurveNodeDoList");
			setData(dpArray, "消费额:");
		}else if(request == getDeallistReq){
			getDeallistReq = null;
			DPObject dpCommentListResult = (DPObject) response.result();
			// Pages are appended to the adapter. onRefreshComplete then stops the pull indicator.
			dataDealAdpter.appendList(dpCommentListResult ,null );
			if (listView != null)
				listView.onRefreshComplete();
		}else if(request == getShoplistReq){
			getShoplistReq = null;
			DPObject dpCommentListResult = (DPObject) response.result();
			dataShopAdpter.appendList(dpCommentListResult ,null);
			if (listView != null)
				listView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if(request == getLineReq){
			// A chart failure only shows the server message as a toast.
			Toast.makeText(this, response.message().content(), Toast.LENGTH_SHORT).show();			
		}
		if(request == getDeallistReq){
			getDeallistReq = null;
			// On a list failure a null result and the message are passed, so the adapter receives
			// the error text in place of data.
			dataDealAdpter.appendList(null ,response.message().content());
			if (listView != null)
				listView.onRefreshComplete();
		}else if(request == getShoplistReq){
			getShoplistReq = null;
			dataShopAdpter.appendList(null ,response.message().content());
			if (listView != null)
				listView.onRefreshComplete();
		}
	}
	
	
	/**
	 * Both lists use this one class. It reads listType each time it binds a row, so fields are
	 * chosen by the current tab.
	 */
	class BusinessCompassListAdapter extends BaseDPAdapter  {
		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
			BasicViewHolder viewHolder;
			// Views are inflated and looked up only once per recycled row; later calls take the
			// holder from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.bizcompass_list_item, parent, false);
				viewHolder = new BasicViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.price = (LinearLayout) convertView.findViewById(R.id.price);
				viewHolder.priceNew = (TextView) convertView.findViewById(R.id.price_new);
				viewHolder.priceOld = (TextView) convertView.findViewById(R.id.price_old);
				viewHolder.online = (TextView) convertView.findViewById(R.id.online);
				viewHolder.yesterday = (TextView) convertView.findViewById(R.id.yesterday);	
				viewHolder.point = (LinearLayout) convertView.findViewById(R.id.pointtotle);
				viewHolder.value = (LinearLayout) convertView.findViewById(R.id.value);
				viewHolder.totle =(TextView) convertView.findViewById(R.id.totle);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.deal_icon);				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BasicViewHolder) convertView.getTag();
			}
			DPObject dpo = (DPObject)getItem(position);
			// Project rows show DealGroupName and shop rows show ShopName.
			String title = dpo.getString(listType==0?"DealGroupName":"ShopName");
			viewHolder.title.setText(title);
			if(listType == 1){
				// For shop rows the icon becomes a 4 x 14 dp bar filled with new_bg, with margins
				// of 15, 3, 5 and 0 dp.
				LinearLayout.LayoutParams  paramsShop = new LinearLayout.LayoutParams(PXUtils.dip2px(BizCompassConsumeActivity.this, 4), PXUtils.dip2px(BizCompassConsumeActivity.this, 14));
				paramsShop.setMargins(PXUtils.dip2px(BizCompassConsumeActivity.this, 15), PXUtils.dip2px(BizCompassConsumeActivity.this, 3), PXUtils.dip2px(BizCompassConsumeActivity.this, 5), 0);
				viewHolder.icon.setLayoutParams(paramsShop);
				viewHolder.icon.setBackgroundColor(getResources().getColor(R.color.new_bg));
				// Both counts go through StringConvertUtils.setCount before display.
				String online = "在线闪惠：" + StringConvertUtils.setCount( dpo.getInt("OnlineHui")) + "     在线团单：" + StringConvertUtils.setCount( dpo.getInt("OnlineTuan"));
				viewHolder.online.setText(online);
			}else{
				String online = "在线："+StringConvertUtils.setCount( dpo.getInt("OnlineDays"))+"天";
				viewHolder.online.setText(online);
				// The icon is 25 dp square with 10 dp margins on all sides. Its image depends on
				// whether IsOnline equals 1.
				if(dpo.getInt("Type") == 1){//团单								
					int dp25 = PXUtils.dip2px(BizCompassConsumeActivity.this, 25);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp25, dp25);
					int dp10 = PXUtils.dip2px(BizCompassConsumeActivity.this, 10);
					params.setMargins(dp10, dp10, dp10, dp10);
					viewHolder.icon.setLayoutParams(params);
					if(dpo.getInt("IsOnline") != 1){
						viewHolder.icon.setImageResource(R.drawable.tuan_hui);				
					}else{
						viewHolder.icon.setImageResource(R.drawable.tuan);					
					}
					String price = dpo.getString("Price");
					viewHolder.price.setVisibility(View.VISIBLE);
					// The price block is filled only when Price is neither empty nor the literal
					// text "null". Double.parseDouble throws NumberFormatException on text that is
					// not a number.
					if(!TextUtils.isEmpty(price) && !price.equals("null")){
						viewHolder.priceNew.setText("¥" + StringConvertUtils.setCount( Double.parseDouble(dpo.getString("Price"))));
						viewHolder.priceOld.setText("¥" + StringConvertUtils.setCount(Double.parseDouble( dpo.getString("OriginalPrice"))));						
						viewHolder.priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}
					// The block is shown only when both PurchaseRate and TotalView are non-empty;
					// the empty branch leaves the point and value visibility unchanged.
					if(TextUtils.isEmpty(dpo.getString("PurchaseRate")) || TextUtils.isEmpty( dpo.getString("TotalView"))){						
					}else{
						viewHolder.point.setVisibility(View.VISIBLE);
						viewHolder.value.setVisibility(View.VISIBLE);
						// These two views are looked up here on every bind rather than when the
						// holder is created.
						viewHolder.totlebrowse = (TextView) convertView.findViewById(R.id.totlebrowse);
						viewHolder.percent = (TextView) convertView.findViewById(R.id.percent);
						viewHolder.totlebrowse.setText(StringConvertUtils.setCount( Double.parseDouble(dpo.getString("TotalView"))));
						viewHolder.percent.setText(dpo.getString("PurchaseRate"));
					}
				}else if(dpo.getInt("Type") == 2){//闪惠		
					// Type 2 rows hide the price, point and value blocks. They use a 33 dp icon
					// with 5 dp horizontal and 10 dp vertical margins.
					viewHolder.price.setVisibility(View.GONE);
					viewHolder.point.setVisibility(View.GONE);
					viewHolder.value.setVisibility(View.GONE);
					int dp33 = PXUtils.dip2px(BizCompassConsumeActivity.this, 33);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp33, dp33);
					int dpv = PXUtils.dip2px(BizCompassConsumeActivity.this, 10);
					int dph = PXUtils.dip2px(BizCompassConsumeActivity.this, 5);
					params.setMargins(dph, dpv, dph, dpv);
					viewHolder.icon.setLayoutParams(params);
					if(dpo.getInt("IsOnline") != 1){
						viewHolder.icon.setImageResource(R.drawable.hui_hui);				
					}else{
						viewHolder.icon.setImageResource(R.drawable.hui);					
					}							
				}
			}	
			// Both amounts are parsed from strings for every row. Double.parseDouble throws on
			// null or non-numeric text.
			viewHolder.yesterday.setText(StringConvertUtils.formatMoney(Double.parseDouble(dpo.getString("YesterdayConsume"))));
			viewHolder.totle.setText(StringConvertUtils.formatMoney(Double.parseDouble(dpo.getString("TotalConsume"))));
			
			return convertView;
		}
				
		/**
		 * Caches the row's child views so binding avoids repeated findViewById calls.
		 */
		public class BasicViewHolder {
			public TextView title;
			public TextView priceNew;
			public TextView priceOld;
			public TextView online;
			public TextView	yesterday;
			public TextView totle;
			public TextView	totlebrowse;
			public TextView percent;
			public LinearLayout price;
			public LinearLayout point;
			public LinearLayout value;
			public ImageView icon;
		}

		@Override
		public void loadNextData(int start) {
			if(listType == 0)
			getDeallistReqList(start);
			else if(listType == 1)
			getShoplistReqList(start);
		}

	}

}
