/*
 * Shows a paged list of expense records for one customer inside the pull-to-refresh list that
 * BillManageBaseFragment owns. The customer id travels in the fragment arguments from newInstance.
 * CostAdapter asks for each page through loadNextData, which posts a request carrying that id and
 * the start offset. onRequestFinish and onRequestFailed match the reply against getCostListReq,
 * pass either the result object or the error text to the adapter, and end the refresh indicator. A
 * refresh, whether from the base class or from the hosting activity, resets the adapter.
 */
package com.dianping.bill;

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
import com.dianping.widget.view.BaseDPAdapter;

public class CostFragment extends BillManageBaseFragment {
    private CostAdapter adapter;
    /**
     * Holds the request in flight, or null. The callbacks compare against it by identity, so
     * replies to any other request are ignored here.
     */
    private MApiRequest getCostListReq;

    private static final String CUSTOMERID = "customerid";

    static {
        com.meituan.android.paladin.b.a("077e5b776302a64d1bc96abba400d0df");
    }

    /**
     * The id is stored under "customerid", the same literal that getTuangouShanhuiInfo reads back
     * from the arguments.
     */
    public static CostFragment newInstance(int customerid) {
        CostFragment fragment = new CostFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CUSTOMERID, customerid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView is the inherited pull-to-refresh wrapper. The adapter and the click listener go
        // on the inner ListView it returns.
        ListView listView = this.listView.getRefreshableView();
        adapter = new CostAdapter();
        listView.setAdapter(adapter);
        handler.sendEmptyMessageDelayed(0, 50);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(this);
    }

    private void getTuangouShanhuiInfo(int start) {
        // The adapter's index becomes the start parameter, so loadNextData(20) sends start=20.
        // Both values are sent as strings.
        getCostListReq = mapiPost(this, "https://apie.merchant.example/billapp/expensedetaillist.mp", "selectedcustomerid", getArguments().getInt("customerid") + "", "start", start+"");
        mapiService().exec(getCostListReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        adapter.reset();
    }

    /**
     * Called by the hosting activity's pull-to-refresh. The null checks cover a call made before
     * onViewCreated has built the list and the adapter.
     */
    public void resonsePullToRefresh() {
        if (listView != null && adapter != null) {
            adapter.reset();
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == getCostListReq) {
            // Cleared before the result is used, so the field again means no request is pending.
            getCostListReq = null;
            DPObject result = (DPObject) mApiResponse.result();
            // Success passes the result with a null error. The failure path below passes the
            // reverse.
            adapter.appendList(result, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        // Sent whether or not the reply matched getCostListReq.
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == getCostListReq) {
            getCostListReq = null;
            String error = mApiResponse.message().content();
            adapter.appendList(null, error);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        handler.sendEmptyMessageDelayed(0, 50);
    }

    class CostAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dpo = (DPObject) getItem(position);
            CostItemHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view. Otherwise the holder
                // saved in the view's tag skips the findViewById lookups.
                convertView = LayoutInflater.from(DPApplication.instance()).inflate(com.meituan.android.paladin.b.a(R.layout.fragment_cost_item), null);
                holder = new CostItemHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (CostItemHolder) convertView.getTag();
            }
            // The type name gets a full-width yuan unit suffix and the amount gets a leading
            // minus, so an AmountStr of "12.50" shows as "-12.50".
            holder.title.setText(dpo.getString("ExpenseTypeName") + "（元）");
            holder.money.setText("-" + dpo.getString("AmountStr"));
            holder.time.setText(dpo.getString("PayDateStr"));
            holder.status.setText(dpo.getString("PayStatusStr"));
            return convertView;
        }

        @Override
        public void loadNextData(final int index) {
            getTuangouShanhuiInfo(index);
        }

        class CostItemHolder {
            TextView title;
            TextView money;
            TextView time;
            TextView status;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
