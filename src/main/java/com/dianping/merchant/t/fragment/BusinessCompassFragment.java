/*
 * Shows a pull-to-refresh list of sales figures, which a header tab switches between deal groups
 * (listType 0) and shops (listType 1). The adapter's loadNextData posts a paged request of the
 * selected kind. onRequestFinish and onRequestFailed match the response against the stored request
 * field before appending data or an error message to the current adapter. Switching tabs or
 * pulling to refresh installs a fresh adapter in place of the old one. Tapping a row opens a
 * detail screen chosen by the list type and the object's type.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.BusinessCompassHeader;
import com.dianping.merchant.t.widget.CompassTitleTab;
import com.dianping.utils.DSUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BusinessCompassFragment extends BasePtrListFragment {

    ListView mListView;
    BaseDPAdapter adapter;
    BusinessCompassHeader businessCompassHeader;
    /**
     * Each field holds the pending request of one kind. The callbacks compare by identity against
     * these fields, so once a field is nulled, a later response to that request matches neither
     * branch and is dropped.
     */
    MApiRequest getShoplistReq;

    MApiRequest getDeallistReq;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the inherited listView is null, no header or adapter is created and the list stays
        // empty, but the action bar is still set up.
        if (listView != null) {
            mListView = listView.getRefreshableView();

            // The header is added before the adapter is set, which ListView requires on older
            // Android versions.
            setHeader();
            adapter = new BusinessCompassListAdapter();
            // Only a pull from the top triggers onPullToRefresh.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(adapter);

        }
        setHasActionBar(true);
        setTitle("业务营收");
    }

    // 0: deal group list, 1: shop list
    int listType;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DPObject obj = (DPObject) adapterView.getItemAtPosition(position);
        // Both the list type and the object's type name must match, so an item of the other kind
        // opens nothing.
        if (listType == 1 && DSUtils.isDPObjectof(obj, "ShopSaleDo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shopconsumedetail"));
            intent.putExtra("detail", obj);
            startActivity(intent);
        } else if ((listType == 0) && DSUtils.isDPObjectof(obj, "DealGroupSaleDo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuandandealdetail"));
            intent.putExtra("detail", obj);
            startActivity(intent);
        }
    }

    void setHeader() {
        businessCompassHeader = new BusinessCompassHeader(getActivity());
        // The tab starts at the current listType, which is 0, deal groups, on first creation.
        businessCompassHeader.setTitleTabIndex(listType);
        mListView.addHeaderView(businessCompassHeader);
        businessCompassHeader.setCommentbOnTabChangeListener(new CompassTitleTab.OnTabClickListener() {

            @Override
            public void onTabClick(CompassTitleTab titleTab,
                                   View view,
                                   int currentTabIndex,
                                   int lastTabIndex) {
                listType = currentTabIndex;
                // Nulling both request fields makes any response still pending for the old tab go
                // unmatched in the callbacks, so it is not appended to the new adapter.
                getDeallistReq = null;
                getShoplistReq = null;
                adapter = new BusinessCompassListAdapter();
                listView.setAdapter(adapter);

            }
        });

    }

    class BusinessCompassListAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position,
                                  View convertView, ViewGroup parent) {
            BasicViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.business_compass_list_item,
                        parent,
                        false);
                viewHolder = new BasicViewHolder();
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.title);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.online = (TextView) convertView.findViewById(R.id.online);
                viewHolder.yesterday = (TextView) convertView.findViewById(R.id.yesterday);
                viewHolder.totle = (TextView) convertView.findViewById(R.id.totle);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.deal_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }
            DPObject obj = (DPObject) getItem(position);
            // The field key follows listType at bind time, e.g. "DealGroupName" for deals and
            // "ShopName" for shops.
            String title = obj.getString(listType == 0 ? "DealGroupName"
                    : "ShopName");
            viewHolder.title.setText(title);
            // Shop rows have neither a deal icon nor a price.
            if (listType == 1) {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.price.setVisibility(View.GONE);
            } else {
                // Offline deals get the grey icon and online deals the normal one, so a recycled
                // view never keeps the other's icon.
                if (obj.getInt("IsOnline") != 1) {
                    viewHolder.icon.setImageResource(R.drawable.tuan_hui);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.tuan);
                }
                // The price arrives as a string and is parsed to a double before setCount formats
                // it; a non-numeric value makes parseDouble throw NumberFormatException.
                viewHolder.price.setText("¥ " + StringConvertUtils.setCount(Double.parseDouble(obj.getString("Price"))));
            }
            // Deals show their days online, and shops show how many deal groups they have online.
            String s = listType == 0 ? "在线时长：" + StringConvertUtils.setCount(obj.getInt("OnlineDays")) + "天"
                    : "在线团单：" + StringConvertUtils.setCount(obj.getInt("OnlineDealGroupCount"));
            viewHolder.online.setText(s);

            // Html.fromHtml colours only the number red: a ConsumeAmount of "12.5" is parsed to
            // 12.5, formatted by setCount and wrapped in the font tag after the label.
            viewHolder.yesterday.setText(Html.fromHtml("昨日:<font color=\"#FF0000\">" + StringConvertUtils.setCount(Double.parseDouble(obj.getString("ConsumeAmount"))) + "</font>"));
            viewHolder.totle.setText(Html.fromHtml("累计:<font color=\"#FF0000\">" + StringConvertUtils.setCount(Double.parseDouble(obj.getString("TotalConsumeAmount"))) + "</font>"));
            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            // Any listType other than 0 or 1 requests nothing.
            if (listType == 0) {
                getDeallistReqList(nextStartIndex);
            } else if (listType == 1) {
                getShoplistReqList(nextStartIndex);
            }
        }

        public class BasicViewHolder {
            public TextView title;
            public TextView price;
            public TextView online;
            public TextView yesterday;
            public TextView totle;
            public ImageView icon;
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Reloads the header, replaces the list adapter, then ends the refresh indicator after 200
        // ms whether or not new data has arrived.
        if (businessCompassHeader != null) {
            businessCompassHeader.refresh();
        }
        if (listView != null) {
            adapter = new BusinessCompassListAdapter();
            listView.setAdapter(adapter);

            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    private void getShoplistReqList(int start) {
        // Sends edper and the start offset, as text, taken from the index passed to loadNextData.
        // The request is stored so onRequestFinish can recognise it.
        getShoplistReq = mapiPost("https://api.merchant.example/transaction/shopcompare.mp",
                this,
                "edper",
                accountService()
                        .edper(),
                "start",
                ""
                        + start);
        mapiService().exec(getShoplistReq, this);
    }

    private void getDeallistReqList(int start) {
        // Same request as the shop list but against the deal-group endpoint, stored in
        // getDeallistReq.
        getDeallistReq = mapiPost("https://api.merchant.example/transaction/dealgroupcompare.mp",
                this,
                "edper",
                accountService()
                        .edper(),
                "start",
                ""
                        + start);
        mapiService().exec(getDeallistReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request,
                                MApiResponse response) {
        if (request == getDeallistReq) {
            // The field is cleared first so the same request cannot be matched twice. The result
            // is then cast to DPObject and appended with no error text.
            getDeallistReq = null;
            DPObject dpCommentListResult = (DPObject) response
                    .result();
            adapter.appendList(dpCommentListResult, null);
        } else if (request == getShoplistReq) {
            getShoplistReq = null;
            DPObject dpCommentListResult = (DPObject) response
                    .result();
            adapter.appendList(dpCommentListResult, null);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request,
                                MApiResponse response) {
        if (request == getDeallistReq) {
            getDeallistReq = null;
            // On failure the adapter gets no data and the server's message content in its place.
            adapter.appendList(null, response.message()
                    .content());
        } else if (request == getShoplistReq) {
            getShoplistReq = null;
            adapter.appendList(null, response.message()
                    .content());
        }
    }

    @Override
    public void fragmentPause() {
        super.fragmentPause();
        // Hides the action bar while paused; fragmentResume shows it again, as onActivityCreated
        // does.
        setHasActionBar(false);
    }

    @Override
    public void fragmentResume() {
        super.fragmentResume();
        setHasActionBar(true);
    }
}
