/*
 * Shows a merchant's settlement account for one product and customer: a list header with balances,
 * settlement details, bank info and a withdraw button, above a paged list of settlement records.
 * The adapter asks for each page through getBillInfo. That request posts the shop, the customer,
 * the product code, and the account id and query end time kept from the previous response.
 * onRequestFinish appends the page, and when the response names a shop, updateUI refreshes the
 * header and those kept fields. Pull to refresh, picking a different shop, or a successful
 * withdrawal clears the header and resets the adapter.
 */
package com.dianping.merchant.t.bill.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.util.PopUtil;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.text.DecimalFormat;

public class Bill_Fragment extends BasePtrListFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * These keys name both the fragment arguments and the Intent extras that RevenueActivity reads
	 * to build this fragment.
	 */
	public static final String CUSTOMER_ID = "costomer_id";
	public static final String PRODUCT_CODE = "product_code";
	public static final String PRODUCT_NAME = "product_name";
	
	/**
	 * The request codes tell onActivityResult whether the withdraw screen or the shop selector
	 * returned.
	 */
	private final static int REQUEST_CODE_WITHDRAW = 1;
	private final static int REQUEST_CODE_SELECTE_SHOP = 0;
	
	/**
	 * These fields are filled by updateUI from the latest response and stay null until a response
	 * with a shop name arrives. They feed the next page request and the withdraw and bank screens.
	 */
	private String amount;
	private String accountId;
	private String phoneNumber;
	private String selectedaccountid;
	private String queryendtimestr;
	private String bank_card_name;
	private String bank_card_num;
	private String bank_name;
	
	/**
	 * Stays -1 until a response or the shop selector sets it. It is sent as selectedshopid and
	 * handed to the shop selector.
	 */
	private int current_shop_id = -1;

	private MyAdapter adapter;

	static {
		b.a("75eee9a71a1f86dfea15589d0054c2b7");
	}

	/**
	 * Other code calls getArguments().getInt(...) without a null check, so the fragment has to be
	 * built here for those arguments to exist.
	 */
	public static Bill_Fragment newInstance(int productCode,int customerId) {
		Bill_Fragment f = new Bill_Fragment();
		Bundle b = new Bundle();
		b.putInt(PRODUCT_CODE, productCode);
		b.putInt(CUSTOMER_ID, customerId);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView list = listView.getRefreshableView();
		// Pull only from the top, because later pages come through the adapter's loadNextData.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setBackgroundColor(0);
		list.setBackgroundColor(0);
		listView.setOnItemClickListener(this);
		
		
		View headerView = LayoutInflater.from(DPApplication.instance()).inflate(b.a(R.layout.fragment_bill_header), null);
		// The header goes onto the inner ListView before setAdapter. Older Android releases reject
		// addHeaderView after an adapter is set.
		list.addHeaderView(headerView);
		headerView.findViewById(R.id.header_rl_account).setOnClickListener(this);
		headerView.findViewById(R.id.header_withdraw).setOnClickListener(this);
		
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		// The same asset font is applied to the four amount fields.
		Typeface fontFace= Typeface.createFromAsset(getContext().getAssets(), "DINPro-Medium.ttf");
		((TextView)headerView.findViewById(R.id.header_account_balance)).setTypeface(fontFace);
		((TextView)headerView.findViewById(R.id.header_confirmed_money)).setTypeface(fontFace);
		((TextView)headerView.findViewById(R.id.header_not_confirmed_money)).setTypeface(fontFace);
		((TextView)headerView.findViewById(R.id.header_paying_money)).setTypeface(fontFace);
		// Each of the four question icons opens a popup tip that explains the amount next to it.
		headerView.findViewById(R.id.header_question_one).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						PopUtil.showTipPopupWindow(v, "截止目前，待结款给商家款项");
					}
			
		});
		headerView.findViewById(R.id.header_question_two).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PopUtil.showTipPopupWindow(v, "从上一次结算日至昨日23:59:59期间，未结款的金额，已扣除商家应承担的退款");
			}
			
		});
		headerView.findViewById(R.id.header_question_three).setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			PopUtil.showTipPopupWindow(v, "今日用户已消费待系统确认结算款项，已扣除商家应承担费用");
		}
			
		});
		headerView.findViewById(R.id.header_question_four).setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			PopUtil.showTipPopupWindow(v, "已提交打款申请款项，待支付机构确认");
		}
			
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A shop selector result only reloads when the returned shop_id differs from the current
		// one. The new shop name is shown at once, and onPullToRefresh then fetches with the new
		// current_shop_id.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECTE_SHOP) {
			if(current_shop_id == data.getIntExtra("shop_id", -1))
				return;
			current_shop_id = data.getIntExtra("shop_id", -1);
			((TextView)listView.findViewById(R.id.header_account)).setText(data.getStringExtra("shop_name"));
			onPullToRefresh();
		}else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_WITHDRAW) {
			onPullToRefresh();
		}
	}

	/**
	 * Blanks every amount, hides both the withdraw button and the next-payment row, and detaches
	 * the bank row, so stale values do not show while a reload runs. The shop name is left as it
	 * is.
	 */
	private void resetUI() {
		if(listView != null) {
			((TextView)listView.findViewById(R.id.header_account_balance)).setText(null);
			((TextView)listView.findViewById(R.id.header_confirmed_money)).setText(null);
			((TextView)listView.findViewById(R.id.header_not_confirmed_money)).setText(null);
			((TextView)listView.findViewById(R.id.header_paying_money)).setText(null);
			((TextView)listView.findViewById(R.id.header_settlement_method)).setText(null);
			((TextView)listView.findViewById(R.id.header_closing_cycle)).setText(null);
			((TextView)listView.findViewById(R.id.header_bank_info)).setText(null);
			((TextView)listView.findViewById(R.id.header_next_payment)).setText(null);
			listView.findViewById(R.id.header_withdraw).setVisibility(View.GONE);
			listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.GONE);
			listView.findViewById(R.id.header_rl_bank).setBackgroundResource(0);
			listView.findViewById(R.id.header_rl_bank).setOnClickListener(null);
		}
	}

	/**
	 * Called only for responses whose CurrentShopName is non-blank. Both null checks guard against
	 * a destroyed view or a missing result.
	 */
	private void updateUI(DPObject dpObject) {
		if(listView != null && dpObject != null) {
			((TextView)listView.findViewById(R.id.header_account)).setText(dpObject.getString("CurrentShopName"));
			((TextView)listView.findViewById(R.id.header_account_balance)).setText(moneyFormat(dpObject.getString("RealBanlanceStr")));
			((TextView)listView.findViewById(R.id.header_confirmed_money)).setText(moneyFormat(dpObject.getString("SettledStr")));
			((TextView)listView.findViewById(R.id.header_not_confirmed_money)).setText(moneyFormat(dpObject.getString("UnsettledStr")));
			((TextView)listView.findViewById(R.id.header_paying_money)).setText(moneyFormat(dpObject.getString("PayingStr")));
			((TextView)listView.findViewById(R.id.header_settlement_method)).setText(dpObject.getString("SettleType"));
			
			// These values feed later requests and the launched screens. accountId and
			// selectedaccountid both take CurrentAccountId.
			current_shop_id = dpObject.getInt("CurrentShopId");
			amount = dpObject.getString("BalanceStr");
			accountId = dpObject.getString("CurrentAccountId");
			queryendtimestr = dpObject.getString("QueryEndTimeStr");
			phoneNumber = dpObject.getString("PhoneNumber");
			selectedaccountid = dpObject.getString("CurrentAccountId");
			
			// Status 2 makes the bank row tappable, with an arrow, black text and stored bank
			// fields. Any other status shows the text in orange with no click and no arrow.
			if(dpObject.getInt("BankCardStatus") == 2){
				listView.findViewById(R.id.header_rl_bank).setBackgroundResource(b.a(R.drawable.table_view_item));
				listView.findViewById(R.id.header_rl_bank).setOnClickListener(this);
				listView.findViewById(R.id.iv_arrow2).setVisibility(View.VISIBLE);
				// Note the mapping: bank_card_name holds BankName, bank_card_num holds BankNumber,
				// and bank_name holds BankAccountName.
				bank_card_name = dpObject.getString("BankName");
				bank_card_num = dpObject.getString("BankNumber");
				bank_name = dpObject.getString("BankAccountName");
				TextView tv = ((TextView)listView.findViewById(R.id.header_bank_info));
				tv.setText("收款人 "+dpObject.getString("BankAccountName"));
				tv.setTextColor(getResources().getColor(R.color.black));
				// Text that wraps onto more than one line is left-aligned, and a single line is
				// right-aligned.
				if(tv.getLineCount() > 1){
					tv.setGravity(Gravity.LEFT);
				}else{
					tv.setGravity(Gravity.RIGHT);
				}
			}else{
				listView.findViewById(R.id.header_rl_bank).setBackgroundResource(0);
				listView.findViewById(R.id.header_rl_bank).setOnClickListener(null);
				listView.findViewById(R.id.iv_arrow2).setVisibility(View.GONE);
				TextView tv = ((TextView)listView.findViewById(R.id.header_bank_info));
				tv.setText(dpObject.getString("BankAccountName"));
				tv.setTextColor(getResources().getColor(R.color.orange));
				if(tv.getLineCount() > 1){
					tv.setGravity(Gravity.LEFT);
				}else{
					tv.setGravity(Gravity.RIGHT);
				}
			}
			
			
			((TextView)listView.findViewById(R.id.header_closing_cycle)).setText(dpObject.getString("SettleCycleAndWithDrawTypeStr"));
			
			// Either the withdraw button or the next pay date is visible, never both.
			if(dpObject.getBoolean("CanWithDrawNow")){
				listView.findViewById(R.id.header_withdraw).setVisibility(View.VISIBLE);
				listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.GONE);
			}else{
				listView.findViewById(R.id.header_withdraw).setVisibility(View.GONE);
				listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.VISIBLE);
				((TextView)listView.findViewById(R.id.header_next_payment)).setText(dpObject.getString("NextPayDateStr"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.header_rl_account){//选择门店
			// The shop row opens the shop selector for this fragment's product code.
			selectedShop(getArguments().getInt(PRODUCT_CODE));
		}else if(v.getId() == R.id.header_withdraw){// 申请提现
			GAHelper.instance().contextStatisticsEvent(this.getActivity(), "shenqingtixian", null, "tap");
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("dpmer://withdrawmain"));
			intent.putExtra("amount", amount);
			// The product code is sent as a string extra, while accountId and phoneNum come from
			// the last updateUI.
			intent.putExtra("productCode", (getArguments().getInt(PRODUCT_CODE)) + "");
			intent.putExtra("accountId", accountId);
			intent.putExtra("phoneNum", phoneNumber);
			// Started for a result so that RESULT_OK triggers a reload in onActivityResult.
			startActivityForResult(intent,REQUEST_CODE_WITHDRAW);
		}else if(v.getId() == R.id.header_rl_bank){//银行信息页
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("dpmer://billbankcardinfo"));
			intent.putExtra("bank_card_name", bank_card_name);
			intent.putExtra("bank_card_num", bank_card_num);
			intent.putExtra("bank_name", bank_name);
			startActivity(intent);
		}

	}
	
	/**
	 * 选择门店
	 */
	public void selectedShop(int product_code) {
		// Passes the current shop id, the customer id and the product code. The reply comes back
		// under REQUEST_CODE_SELECTE_SHOP.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("dpmer://billshopselect"));
		intent.putExtra("shop_id", current_shop_id);
		intent.putExtra("selected_customer_id", getArguments().getInt(CUSTOMER_ID));
		intent.putExtra("product_code", product_code);
		startActivityForResult(intent, REQUEST_CODE_SELECTE_SHOP);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition counts the header row. The header's item is not a DPObject, so taps on
		// it fall through the instanceof check.
		Object o = parent.getItemAtPosition(position);
		if (o instanceof DPObject) {
			Intent i = new Intent("android.intent.action.VIEW", Uri.parse("dpmer://shanhuicurrentbilldetail"));
			i.putExtra("PayPlanDo", (DPObject) o);
			i.putExtra("type", getArguments().getInt(PRODUCT_CODE));
			startActivity(i);
		}
	}

	private MApiRequest getBillInfoReq;

	/**
	 * 获取账单信息
	 * 
	 * @param begin 起始位置
	 */
	private void getBillInfo(int begin) {
		// begin is the start index the adapter asks for. For example, the first page with no shop
		// known yet sends startindex "0" and selectedshopid "-1". The request is kept so the
		// callbacks can match their own request.
		getBillInfoReq = mapiPost(
				this,
				"https://apie.dianping.com/billapp/payplanrecord.mp",
				"startindex",
				begin + "",
				"selectedaccountid",
				selectedaccountid,
				"selectedshopid",
				current_shop_id + "",
				"selectedcustomerid",
				getArguments().getInt(CUSTOMER_ID) + "",
				"selectedproductcode",
				getArguments().getInt(PRODUCT_CODE) + "",
				"queryendtimestr", queryendtimestr);

		mapiService().exec(getBillInfoReq, this);
	}

	@Override
	protected void onPullToRefresh() {
		// Clear the header first, then reset the adapter so the list starts over.
		resetUI();
		adapter.reset();
	}
	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		// Responses to other requests are ignored.
		if (request == getBillInfoReq) {
			getBillInfoReq = null;
			showToast(response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
				// A null list together with the server message lets the adapter show the failure
				// in place of rows.
				adapter.appendList(null, response.message().content());
			}
		}
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == getBillInfoReq) {
			getBillInfoReq = null;
			if (listView != null) {
				listView.onRefreshComplete();
				DPObject responseObj = (DPObject) response.result();
				// The page is appended first. The header is updated only when the response carries
				// a non-blank shop name.
				adapter.appendList(responseObj, null);
				if(responseObj!=null&&responseObj.getString("CurrentShopName") != null&&!TextUtils.isEmpty(responseObj.getString("CurrentShopName").trim())){
					updateUI(responseObj);
				}
			}
		}
	}
	
	/**
	 * Parses the amount and groups thousands with two decimals. For example, "1234.5" becomes
	 * "1,234.50". The pattern leaves no digit before the point for values under 1, so "0.5" gives
	 * ".50", which then becomes "0.50". Null or unparseable input throws, and the method returns
	 * "0.00".
	 */
	private String moneyFormat(String money ){
		try{
			double d =Double.valueOf(money);
			DecimalFormat df= new DecimalFormat("#,###.00");  
			String str=df.format(d).toString(); 
			if(str.startsWith("."))
				str = "0"+str;
			return str;
		}catch (Exception e){
			return "0.00";
		}
	}


	/**
	 * Each row shows the settlement time range, the pay status and the amount string exactly as
	 * the server sent it. loadNextData connects the adapter's paging to getBillInfo.
	 */
	class MyAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(int position, View view, ViewGroup parent) {
			DPObject item = (DPObject) getItem(position);
			ViewHolder viewHolder;
			// Rows are inflated once, and recycled views reuse the ViewHolder stored in their tag.
			if (view == null) {
				view = LayoutInflater.from(DPApplication.instance()).inflate(b.a(R.layout.lv_bill_item),null);
				viewHolder = new ViewHolder();
				viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				viewHolder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tv_date.setText(item.getString("SettleTimeRangeStr"));
			viewHolder.tv_status.setText(item.getString("PayStatusStr"));
			viewHolder.tv_money.setText(item.getString("AmountStr"));
			return view;
		}

		@Override
		public void loadNextData(int begin) {
			getBillInfo(begin);
		}

		class ViewHolder {
			TextView tv_date;
			TextView tv_status;
			TextView tv_money;
		}
	}
	
}
