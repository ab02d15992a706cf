/*
 * Lists one customer's expense records in pages, on top of BillManageBaseFragment. The adapter's
 * loadNextData calls getTuangouShanhuiInfo with a start index. Each success or failure is handed
 * to the adapter and completes the pull-to-refresh. After the view is created and after every
 * response, message 0 is posted to the base class's handler with a 50 ms delay.
 */
package com.dianping.merchant.t.bill.home;

import android.os.Bundle;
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
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class CostFragment extends BillManageBaseFragment {
	private static final String CUSTOMERID = "customerid";

	static {
		b.a("a55491e0829fe720e97155fbc9ff11a6");
	}

	/**
	 * The customer id goes into the arguments, and getTuangouShanhuiInfo reads it back for each
	 * request.
	 */
	public static CostFragment newInstance(int customerid) {
		CostFragment f = new CostFragment();
		Bundle b = new Bundle();
		b.putInt(CUSTOMERID, customerid);
		f.setArguments(b);
		return f;
	}

	private MyAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView list = listView.getRefreshableView();
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		handler.sendEmptyMessageDelayed(0, 50);
		list.setFooterDividersEnabled(true);
		list.setOnItemClickListener(this);
	}

	private MApiRequest getCostListReq;

	/**
	 * 获取费用明细
	 * 
	 * @param begin 起始位置
	 */
	private void getTuangouShanhuiInfo(int begin) {
		// Only the customer id and the start index are sent, both as strings.
		getCostListReq = mapiPost(
				this,
				"https://apie.dianping.com/billapp/expensedetaillist.mp",
				"selectedcustomerid",
				getArguments().getInt(CUSTOMERID) + "", "start", begin + "");
		mapiService().exec(getCostListReq, this);
	}
	
	@Override
	protected void onPullToRefresh() {
		adapter.reset();
	}

	/**
	 * A refresh entry for callers outside this fragment. It does nothing before onViewCreated has
	 * created the list and adapter.
	 */
	public void resonsePullToRefresh(){
		if (listView != null && adapter != null){
			adapter.reset();
		}
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Unrelated requests skip the adapter, but the delayed handler message below is still
		// posted.
		if (request == getCostListReq) {
			getCostListReq = null;
			DPObject responseObj = (DPObject) response.result();
			adapter.appendList(responseObj, null);
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
		handler.sendEmptyMessageDelayed(0, 50);
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getCostListReq) {
			getCostListReq = null;
			// A null list plus the server message lets the adapter show the error.
			adapter.appendList(null, response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
		handler.sendEmptyMessageDelayed(0, 50);
	}


	class MyAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(int position, View view, ViewGroup parent) {
			DPObject item = (DPObject) getItem(position);
			ViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(DPApplication.instance()).inflate(b.a(R.layout.fragment_cost_item),null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
				viewHolder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The title gets a currency-unit suffix, and the amount is prefixed with a minus sign
			// so it reads as a deduction.
			viewHolder.tv_title.setText(item.getString("ExpenseTypeName") + "（元）");
			viewHolder.tv_money.setText("-" + item.getString("AmountStr"));
			viewHolder.tv_time.setText(item.getString("PayDateStr"));
			viewHolder.tv_status.setText(item.getString("PayStatusStr"));
			return view;
		}

		@Override
		public void loadNextData(int begin) {
			getTuangouShanhuiInfo(begin);
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_time;
			TextView tv_money;
			TextView tv_status;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
