/*
 * Shows a pull-to-refresh list of settlement summaries for one customer, whose id is carried in
 * the fragment arguments set by newInstance. When the adapter's loadNextData runs, the fragment
 * posts a request. The finish and failure callbacks hand the result or the error text back to the
 * adapter, end the refresh spinner and schedule the base class handler to resize the list to fit
 * its rows. Tapping a row opens a payment screen for that product and customer.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.newbill.BillManageBaseFragment;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class RevenueFragment extends BillManageBaseFragment {

	private static final String CUSTOMERID = "customerid";
	/**
	 * Created in onViewCreated; onPullToRefresh and both request callbacks dereference it, so they
	 * depend on the view having been created first.
	 */
	private MyAdapter adapter;
	/**
	 * The request in flight, or null once its callback has run; the callbacks compare against it
	 * by identity to ignore any other request.
	 */
	private MApiRequest getTuangouShanhuiInfoReq;

	static {
		b.a("18b4fe1442c6ee56b39fd00851ff5db5");
	}

	/**
	 * The customer id is stored in the argument bundle so it survives fragment re-creation, and it
	 * is read back for each request and each item click.
	 */
	public static RevenueFragment newInstance(int customerid) {
		RevenueFragment fragment = new RevenueFragment();
		Bundle args = new Bundle();
		args.putInt(CUSTOMERID, customerid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView lv = listView.getRefreshableView();
		// Rows are separated by 3dp light grey dividers, and the base class counts this divider
		// height when it sums the list height.
		lv.setDivider(new ColorDrawable(Color.parseColor("#f5f5f5")));
		lv.setDividerHeight(PXUtils.dip2px(getActivity(), 3));
		lv.setFooterDividersEnabled(true);
		adapter = new MyAdapter(true);
		lv.setAdapter(adapter);
		// Message 0, delivered 50 ms later, makes the base class handler set the list height to
		// the sum of its rows.
		handler.sendEmptyMessageDelayed(0, 50);
		lv.setOnItemClickListener(this);
	}

	private void getTuangouShanhuiInfo() {
		// The customer id is sent as a decimal string, so 1024 becomes "1024"; the reply arrives
		// through onRequestFinish or onRequestFailed on this fragment.
		getTuangouShanhuiInfoReq = mapiPost(this, "https://api.bill.example/billapp/settlesummarylist.mp", "selectedcustomerid", getArguments().getInt(CUSTOMERID) + "");
		mapiService().exec(getTuangouShanhuiInfoReq, this);
	}
	
	@Override
	protected void onPullToRefresh() {
		// Refresh is left entirely to the adapter's reset; no request is sent here directly.
		adapter.reset();
	}
	
	/**
	 * Public entry to the same reset, guarded so it does nothing until both the list and the
	 * adapter exist.
	 */
	public void resonsePullToRefresh() {
		if (this.listView != null && adapter != null)
			adapter.reset();
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Only this fragment's own request is handled; the field is cleared first so a repeated
		// callback for it no longer matches.
		if (request == getTuangouShanhuiInfoReq) {
			getTuangouShanhuiInfoReq = null;
			DPObject result = (DPObject) response.result();
			adapter.appendList(result, null);
			if (listView != null)
				listView.onRefreshComplete();
		}
		// This runs for any request, so the list height is recomputed 50 ms after every response.
		handler.sendEmptyMessageDelayed(0, 50);
	}


	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getTuangouShanhuiInfoReq) {
			getTuangouShanhuiInfoReq = null;
			// On failure the adapter gets no data and receives the server's message text instead.
			adapter.appendList(null, response.message().content());
			if (listView != null)
				listView.onRefreshComplete();
		}
		handler.sendEmptyMessageDelayed(0, 50);
	}

	/**
	 * Binds each DPObject row to a card showing the product name, the amount and three labelled
	 * lines, and fetches data through the fragment whenever loadNextData is called.
	 */
	class MyAdapter extends BaseDPAdapter {

		public MyAdapter(boolean keepLast) {
			super(keepLast);
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_money;
			TextView tv_revenue_type;
			TextView tv_revenue_cycle;
			TextView tv_revenue_date;
		}

		@Override
		public void loadNextData(int paramInt) {
			getTuangouShanhuiInfo();
		}

		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
			DPObject item = (DPObject) getItem(position);
			ViewHolder holder;
			// A newly inflated row keeps its five TextViews in a ViewHolder tag, so recycled rows
			// skip the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(DPApplication.instance()).inflate(
						b.a(R.layout.fragment_revenue_item), null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_revenue_type = (TextView) convertView.findViewById(R.id.tv_revenue_type);
				holder.tv_revenue_cycle = (TextView) convertView.findViewById(R.id.tv_revenue_cycle);
				holder.tv_revenue_date = (TextView) convertView.findViewById(R.id.tv_revenue_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(item.getString("ProductName"));
			holder.tv_money.setText(item.getString("RealBalanceStr"));
			
			// Settlement type, cycle and next pay date all follow the same pattern: a blank or
			// whitespace-only value clears the line; otherwise the five-character label, colon
			// included, is grey #666666 and the value after it is the darker #333333.
			String settlletype = item.getString("SettleType");
			if (!TextUtils.isEmpty(settlletype) && !TextUtils.isEmpty(settlletype.trim())) {
				String fulltext = "结算方式:" + settlletype;
				SpannableString spannableString = new SpannableString(fulltext);
				// Worked case: the value "T+1" gives a full text of length 8, so the label span
				// runs from 0 to 5 and the value span from 5 to 8.
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), fulltext.indexOf(settlletype), fulltext.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tv_revenue_type.setText(spannableString);
			} else {
				// The empty text is needed because a recycled view would otherwise keep the
				// previous row's line.
				holder.tv_revenue_type.setText("");
			}
			
			String SettleCycleAndWithDrawTypeStr = item.getString("SettleCycleAndWithDrawTypeStr");
			if (!TextUtils.isEmpty(SettleCycleAndWithDrawTypeStr) && !TextUtils.isEmpty(SettleCycleAndWithDrawTypeStr.trim())) {
				
				String fulltext = "结款周期:" + SettleCycleAndWithDrawTypeStr;
				SpannableString spannableString = new SpannableString(fulltext);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), fulltext.indexOf(SettleCycleAndWithDrawTypeStr), fulltext.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tv_revenue_cycle.setText(spannableString);
			} else {
				holder.tv_revenue_cycle.setText("");
			}
			
			String settledate = item.getString("NextPayDateStr");
			if (!TextUtils.isEmpty(settledate) && !TextUtils.isEmpty(settledate.trim())) {
				
				String fulltext = "下次结款:" + settledate;
				SpannableString spannableString = new SpannableString(fulltext);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), fulltext.indexOf(settledate), fulltext.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tv_revenue_date.setText(spannableString);
			} else {
				holder.tv_revenue_date.setText("");
			}
			return convertView;
		}

	}


	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int pos, long id) {
		// The instanceof check also rules out null, so a row that is not a DPObject does nothing.
		final Object object = listView.getItemAtPosition(pos);
		if (object != null && object instanceof DPObject) {
			final DPObject dpObject = (DPObject) object;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://payment"));
			intent.putExtra("product_code", dpObject.getInt("ProductCode"));
			intent.putExtra("product_name", dpObject.getString("ProductName"));
			intent.putExtra("costomer_id", getArguments().getInt(CUSTOMERID));
			startActivity(intent);
		}
	}

}
