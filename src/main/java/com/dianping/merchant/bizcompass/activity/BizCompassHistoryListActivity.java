/*
 * Shows a single-page, pull-to-refresh list of history values for one business metric of the
 * current shop. The intent's type extra picks which endpoint is posted to in onCreate, and which
 * label the adapter puts in each year header. A pull clears the adapter and sends the same request
 * again. On success the response's PairDoList array is appended in onRequestFinish; on failure the
 * message text is passed to the adapter instead. Rows are grouped by year: a header appears on the
 * first row and wherever the year changes from the row above.
 */
package com.dianping.merchant.bizcompass.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BizCompassHistoryListActivity extends BizCompassBasePtrListActivity {

    BusinessCompassHistoryAdapter businessCompassHistoryAdapter;
    int type;// 0代表消费额,1 代表顾客数，2代表门店浏览量
    //请求url
    String getUrl;
    /**
     * Holds the request in flight. The callbacks compare against it by identity, so responses to
     * other requests are ignored, and it is cleared once handled.
     */
    MApiRequest getBusinessHistoryReq;

    static final String getViewHistory = "https://api.e.dianping.com/compass/viewhistory.mp";
    static final String getConsumerHistory = "https://api.e.dianping.com/compass/customerhistory.mp";
    static final String getConsumeHistory = "https://api.e.dianping.com/compass/consumehistory.mp";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the consumption history.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            getUrl = getConsumeHistory;
        } else if (type == 1) {
            getUrl = getConsumerHistory;
        } else if (type == 2) {
            getUrl = getViewHistory;
        }
        // Built as single-page. The adapter's loadNextData is empty, so no further pages are ever
        // fetched.
        businessCompassHistoryAdapter = new BusinessCompassHistoryAdapter(true);
        // Only pull-down from the top is enabled, and that gesture drives onPullToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(businessCompassHistoryAdapter);

        getBusinessHistoryList();

    }

    @Override
    protected void onPullToRefresh() {
        // Resetting first keeps the refreshed result from being appended after the old rows.
        businessCompassHistoryAdapter.reset(true);
        getBusinessHistoryList();
    }

    private void getBusinessHistoryList() {
        // The shop id is read from the shared shop config on each request, so a shop switched
        // elsewhere is used on the next pull.
        getBusinessHistoryReq = mapiPost(getUrl, this, "edper", "", "shopid", MerApplication.instance().bizShopConfig().shopId());

        mapiService().exec(getBusinessHistoryReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getBusinessHistoryReq) {
            dismissProgressDialog();
            getBusinessHistoryReq = null;
            DPObject dpBusinessCompassHistory = (DPObject) response.result();

            // Ends the pull animation before the rows change.
            listView.onRefreshComplete();
            businessCompassHistoryAdapter.appendList(dpBusinessCompassHistory, "PairDoList", null);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getBusinessHistoryReq) {
            dismissProgressDialog();
            getBusinessHistoryReq = null;
            listView.onRefreshComplete();
            // No data is appended; the adapter receives only the response's message text.
            businessCompassHistoryAdapter.appendList(null, response.message().content());

        }
    }


    class BusinessCompassHistoryAdapter extends BaseDPAdapter {
        static final String ConsumeUrl = "消费额(元)";
        static final String ConsumerUrl = "顾客数(人)";
        static final String BrowseUrl = "门店浏览量(次)";
        /**
         * Label for the current type. It is recomputed on every bound row and used only inside the
         * year header.
         */
        String pointYear;

        public BusinessCompassHistoryAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new BizCompassHistoryListActivity.BusinessCompassHistoryAdapter.ViewHolder();
                convertView = LayoutInflater.from(BizCompassHistoryListActivity.this).inflate(R.layout.bizcompass_history_list_item, null);
                holder.year = (TextView) convertView.findViewById(R.id.history_year);
                holder.point = convertView.findViewById(R.id.history_point);
                holder.consume = (TextView) convertView.findViewById(R.id.history_consume);
                holder.month = (TextView) convertView.findViewById(R.id.history_month);
                convertView.setTag(holder);
            } else {
                holder = (BizCompassHistoryListActivity.BusinessCompassHistoryAdapter.ViewHolder) convertView.getTag();
            }

            DPObject obj = (DPObject) getItem(position);
            String date = obj.getString("Name");
            // Name is split on '-'. The first part is shown as the year and the second as the
            // month, so Name must contain at least one dash.
            String[] time = date.split("-");
            holder.month.setText(time[1] + "月");
            if (type == 0) {
                pointYear = ConsumeUrl;
            } else if (type == 1) {
                pointYear = ConsumerUrl;
            } else if (type == 2) {
                pointYear = BrowseUrl;
            }
            // Value arrives as a string and must parse as a double before setCount formats it.
            holder.consume.setText(StringConvertUtils.setCount(Double.parseDouble(obj.getString("Value"))));
            // A recycled row may still carry a visible header from its earlier item, so the header
            // is hidden and blanked before deciding again.
            holder.point.setVisibility(View.GONE);
            holder.year.setText("");
            //开头需要一个年显示
            if (position == 0) {
                holder.point.setVisibility(View.VISIBLE);
                holder.year.setText(time[0] + "年" + " " + pointYear);
            } else {
                DPObject lastObj = (DPObject) getItem(position - 1);
                //如果上一个日期的年份和当前年份不相同，则显示头部年份提示
                if (!(lastObj.getString("Name").substring(0, 4).equals(date.substring(0, 4)))) {
                    holder.point.setVisibility(View.VISIBLE);
                    holder.year.setText(time[0] + "年" + " " + pointYear);
                }
            }


            return convertView;
        }

        class ViewHolder {
            TextView year;
            View point;
            TextView consume;
            TextView month;

        }

        /**
         * Left empty because the whole list arrives in one response.
         */
        @Override
        public void loadNextData(int nextStartIndex) {

        }
    }


}
