/*
 * Customer screen built on BizCompassDetailBaseActivity: it supplies the header layout, wires the
 * history button and starts two requests, one for the line-chart points and one for the
 * recent-source list. Pull-to-refresh clears the list and repeats both requests. Each callback
 * matches the request by reference, and only the list request ends the refresh indicator.
 */
package com.dianping.merchant.bizcompass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BizCompassConsumerActivity extends BizCompassDetailBaseActivity {

    /**
     * Each field holds its request while in flight and is cleared when that request finishes or
     * fails.
     */
    MApiRequest getListDataReq;
    MApiRequest getLineDataReq;

    DataAdpter dataAdpter;

    /**
     * This runs from the base class's setHeader during super.onCreate, before this class's
     * onCreate body, so it must not use fields set in initView.
     */
    @Override
    View getHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_bizcompass_consumer, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, because the history view used here is found during the base
        // setHeader.
        initView();

        getLineDataList();
        getListDataList();
    }

    private void initView() {

        history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(BizCompassConsumerActivity.this, "customer_history", "tap");
                // Opens the history screen through an ACTION_VIEW intent on the app's own URI
                // scheme, with the "type" extra set to 1.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://businesscompasshistory"));
                i.putExtra("type", 1);
                startActivity(i);
            }


        });

        dataAdpter = new DataAdpter(true);
        // Refresh is allowed only by pulling from the top, since the list is a single page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(dataAdpter);
    }

    @Override
    protected void onPullToRefresh() {
        // Clears the old rows before both requests are sent again.
        dataAdpter.reset(true);
        getLineDataList();
        getListDataList();
    }

    private void getLineDataList() {
        // Unlike the consume-detail screen, this sends the value of edper() and a fixed "tabindex"
        // parameter.
        getLineDataReq = mapiPost("http://api.merchant.example/compass/customerdiagram.mp", BizCompassConsumerActivity.this, "edper", edper(), "shopid", shopId, "tabindex", "3");
        mapiService().exec(getLineDataReq, this);
    }

    private void getListDataList() {
        getListDataReq = mapiPost("http://api.merchant.example/compass/customerrecentsource.mp", BizCompassConsumerActivity.this, "edper", edper(), "shopid", shopId);
        mapiService().exec(getListDataReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getLineDataReq) {
            getLineDataReq = null;
            DPObject[] dataList = ((DPObject) response.result()).getArray("CurveNodeDoList");
            // Uses the base setData overload that puts a caption into every marker label.
            setData(dataList, "顾客数:");
        } else if (request == getListDataReq) {
            getListDataReq = null;
            // The refresh indicator is stopped when the list request ends, on success or failure.
            listView.onRefreshComplete();
            DPObject dataListResult = (DPObject) response.result();
            dataAdpter.appendList(dataListResult, "PairDoList", null);
            listView.setAdapter(dataAdpter);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getLineDataReq) {
            // A failed chart request only clears the field, so the last drawn chart stays on
            // screen.
            getLineDataReq = null;
        } else if (request == getListDataReq) {
            // Passes the server message to the adapter in place of data, then stops the refresh
            // indicator just as the success path does.
            dataAdpter.appendList(null, response.message().content());
            getListDataReq = null;
            listView.onRefreshComplete();
        }
    }

    class DataAdpter extends BaseDPAdapter {

        public DataAdpter(boolean isSinglePage) {
            super(isSinglePage);
        }

        @Override
        public void loadNextData(int nextStartIndex) {

        }

        /**
         * Binds the "Name" and "Value" strings of each object as they are, with no number
         * formatting.
         */
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            BasicViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(BizCompassConsumerActivity.this).inflate(R.layout.bizcompass_base_item, null);
                viewHolder = new BasicViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title1);
                viewHolder.value = (TextView) convertView.findViewById(R.id.value1);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }

            DPObject obj = (DPObject) getItem(position);

            viewHolder.title.setText(obj.getString("Name"));
            viewHolder.value.setText(obj.getString("Value"));

            return convertView;
        }

        public class BasicViewHolder {
            public TextView title;
            public TextView value;
        }
    }


}
