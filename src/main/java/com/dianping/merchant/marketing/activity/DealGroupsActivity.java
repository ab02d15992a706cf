/*
 * Shows a paged deal-group list with pull-to-refresh. BaseDPAdapter asks for more rows through
 * loadNextData, which calls loadData to post a paginate request with the next "start" index.
 * onRequestFinish appends the result's "List" array to the adapter, and onRequestFailed appends an
 * error carrying the server message. Only the latest request is kept in request, and responses to
 * any other request are ignored.
 */
package com.dianping.merchant.marketing.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.base.widget.NetworkThumbView;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public class DealGroupsActivity extends BasePtrListActivity{
    DealGroupAdapter adapter;
    MApiRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DealGroupAdapter();
        // Only pulling from the top is enabled; later pages come through the adapter's
        // loadNextData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
    }

    /**
     * Each call replaces request, so the callbacks act only on the most recent page query.
     */
    public void loadData(int start) {
        request = mapiPost(
                "https://api.shopservice.example/gm/solution/paginatemarketdealgroups.mp",
                this, "start", "" + start);
        mapiService().exec(request, this);
    }

    @Override
    protected void onPullToRefresh() {
        // Pulling down resets the adapter's accumulated rows.
        adapter.reset();
    }

    @Override
    public void onRequestFinish(MApiRequest mRequest, MApiResponse mResponse) {
        if (request == mRequest) {
            request = null;
            DPObject result = (DPObject) mResponse.result();
            // The adapter reads the rows from the "List" array of the response object.
            adapter.appendList(result, "List", null);
            // listView is checked for null before its refresh state is ended.
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mRequest, MApiResponse mResponse) {
        if (request == mRequest) {
            request = null;
            // No data is passed, only the server's message, so the adapter can show the failure.
            adapter.appendList(null, mResponse.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    class DealGroupAdapter extends BaseDPAdapter{
        @Override
        public View getDPItemView(int position, View converView, ViewGroup parent) {
            BasicViewHolder holder = null;
            if (converView == null) {
                converView = getLayoutInflater().inflate(
                        R.layout.deal_groups_item, parent, false);
                holder = new BasicViewHolder();
                holder.imPic = (NetworkThumbView) converView.findViewById(R.id.imPic);
                holder.tvMoney = (TextView) converView.findViewById(R.id.tvMoney);
                holder.tvTitle = (TextView) converView.findViewById(R.id.tvTitle);
                holder.tvOnlineTime = (TextView) converView.findViewById(R.id.tvOnlineTime);
                holder.tvSaleTime = (TextView) converView.findViewById(R.id.tvSaleTime);
                holder.tvEffectiveTime = (TextView) converView.findViewById(R.id.tvEffectiveTime);
                converView.setTag(holder);
            } else {
                holder = (BasicViewHolder) converView.getTag();
            }
            DPObject obj = (DPObject) getItem(position);
            holder.imPic.setImage(obj.getString("PicUrl"));
            holder.tvMoney.setText("￥"+obj.getString("Price"));
            holder.tvTitle.setText(obj.getString("DisplayDealGroupName"));
            holder.tvOnlineTime.setText(obj.getString("BeginTime"));
            holder.tvSaleTime.setText(obj.getString("SalesEndTime"));
            holder.tvEffectiveTime.setText(obj.getString("ReceiptEndTime"));
            return converView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            DealGroupsActivity.this.loadData(nextStartIndex);
        }

        /**
         * Holds one row's child views so rebinding skips findViewById.
         */
        public class BasicViewHolder{
            public NetworkThumbView imPic;
            public TextView tvMoney;
            public TextView tvTitle;
            public TextView tvOnlineTime;
            public TextView tvSaleTime;
            public TextView tvEffectiveTime;
        }
    }
}
