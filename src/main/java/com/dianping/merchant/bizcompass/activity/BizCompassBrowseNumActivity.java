/*
 * Shows a shop browse-count chart above a list, filled by three server requests whose responses
 * are matched back by request identity. For a single shop the list holds the channel breakdown.
 * For all shops ("-1") a two-tab bar switches between that single-page breakdown and a paged shop
 * comparison. Each tab has its own adapter, so switching tabs reuses loaded data instead of
 * refetching. Pull-to-refresh reloads the chart and the list of the current tab.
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
import com.dianping.merchant.bizcompass.widget.CompassTitleTab;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BizCompassBrowseNumActivity extends BizCompassDetailBaseActivity {
    /**
     * Tab labels, "main channels" then "store comparison"; array index equals the tab position
     * stored in currentIndex.
     */
    public String[] CONTENT = new String[] {
            "主要渠道", "门店比较"
    }; // title
    CompassTitleTab compassTitleTab;
    /**
     * 0 is the channel list and 1 the shop comparison; it stays 0 when no tab bar is shown.
     */
    int currentIndex;
    DataAdpter dataShopAdpter;
    DataAdpter dataProjectAdpter;

    /**
     * Each field holds its in-flight request so the shared callbacks can tell responses apart; it
     * is set to null once answered.
     */
    MApiRequest getLineDataReq;
    MApiRequest getShopListDataReq;
    MApiRequest getProjectListDataReq;

    @Override
    View getHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_bizcompass_browsenum, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before any request, because the response handlers append into
        // dataProjectAdpter, which initView creates.
        initView();
        getLineDataList();
        getProjectListDataList();
    }

    private void initView() {
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(BizCompassBrowseNumActivity.this, "shopPV_history", "tap");
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("dpmer://businesscompasshistory"));
                it.putExtra("type", 2);
                startActivity(it);
            }
        });

        // The tab bar is only used for the all-shops view; single shops see just the channel list.
        if (AllShopId.equals(shopId)) {
            GAHelper.instance().statisticsEvent(this, "shopPV_tabbar", "tap");
            compassTitleTab = (CompassTitleTab) header.findViewById(R.id.titletab);
            compassTitleTab.setVisibility(View.VISIBLE);
            compassTitleTab.addTab(CONTENT[0], CONTENT[0]);
            compassTitleTab.addTab(CONTENT[1], CONTENT[1]);
            // Tabs split the screen evenly, e.g. a 1080 px screen gives two 540 px tabs.
            compassTitleTab.setTabWidth(ScreenUtils.getScreenWidth(this) / CONTENT.length);

            compassTitleTab.setOnTabChangeListener(new CompassTitleTab.OnTabClickListener() {
                @Override
                public void onTabClick(CompassTitleTab titleTab, View view, int currentTabPos, int lastTabPos) {
                    currentIndex = currentTabPos;
                    // The existing adapter is reattached with its data, so going back to the first
                    // tab sends no request.
                    if (currentIndex == 0 && dataProjectAdpter != null) {
                        listView.setAdapter(dataProjectAdpter);
                    } else if (currentIndex == 0 && dataProjectAdpter == null) {
                        dataProjectAdpter = new DataAdpter(true);
                        getProjectListDataList();
                    } else if (currentIndex == 1 && dataShopAdpter != null) {
                        GAHelper.instance().statisticsEvent(BizCompassBrowseNumActivity.this, "shopPV_shop_comparation", "tap");
                        listView.setAdapter(dataShopAdpter);
                    } else if (currentIndex == 1 && dataShopAdpter == null) {
                        GAHelper.instance().statisticsEvent(BizCompassBrowseNumActivity.this, "shopPV_shop_comparation", "tap");
                        dataShopAdpter = new DataAdpter(false);
                        listView.setAdapter(dataShopAdpter);
                        getShopListDataList(0);
                    }
                }
            });
        }
        // The channel adapter is single-page and is the initial list in both modes.
        dataProjectAdpter = new DataAdpter(true);
        // Only pull-from-start is enabled; further pages come through the adapter's loadNextData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(dataProjectAdpter);
    }

    @Override
    protected void onPullToRefresh() {
        getLineDataList();
        // The chart is always reloaded; only the list of the visible tab is reset and refetched.
        if (AllShopId.equals(shopId)) {
            if (currentIndex == 0) {
                dataProjectAdpter.reset(true);
                getProjectListDataList();
            } else if (currentIndex == 1) {
                getShopListDataList(0);
                dataShopAdpter.reset(true);
            }
        } else {
            dataProjectAdpter.reset(true);
            getProjectListDataList();
        }
    }

    // getdata
    private void getLineDataList() {
        getLineDataReq = mapiPost(BaseUrl + "viewdiagram.mp", this, "edper", edper(), "shopid", shopId);
        mapiService().exec(getLineDataReq, this);
    }

    private void getProjectListDataList() {
        getProjectListDataReq = mapiPost(BaseUrl + "viewprojectcompare.mp", this, "edper", accountService().edper(), "start", "0",
                "shopid", shopId);
        mapiService().exec(getProjectListDataReq, this);
    }

    private void getShopListDataList(int start) {
        // The shop comparison request carries no shop id, only the paging offset.
        getShopListDataReq = mapiPost(BaseUrl + "viewshopcompare.mp", this, "edper", accountService().edper(), "start", "" + start);
        mapiService().exec(getShopListDataReq, this);
    }

    // 请求结束返回数据
    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Responses are matched by reference against the stored requests; the matching field is
        // cleared so a later request can replace it.
        if (request == getLineDataReq) {
            getLineDataReq = null;
            // The chart points come from the "CurveNodeDoList" array; the label means "shop page
            // views".
            DPObject[] lineData = ((DPObject) response.result()).getArray("CurveNodeDoList");
            setData(lineData, "门店浏览量:");
        } else if (request == getShopListDataReq) {
            getShopListDataReq = null;
            listView.onRefreshComplete();
            // A null error message marks a successful page for the adapter.
            dataShopAdpter.appendList((DPObject) response.result(), null);
        } else if (request == getProjectListDataReq) {
            getProjectListDataReq = null;
            listView.onRefreshComplete();
            // Channel rows are read from the "PairDoList" array of the result.
            dataProjectAdpter.appendList((DPObject) response.result(), "PairDoList", null);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getLineDataReq) {
            getLineDataReq = null;
        } else if (request == getShopListDataReq) {
            getShopListDataReq = null;
            listView.onRefreshComplete();
            // On failure the adapter gets no data and the server's message, and refresh is stopped
            // as on success.
            dataShopAdpter.appendList(null, response.message().content());
        } else if (request == getProjectListDataReq) {
            getProjectListDataReq = null;
            listView.onRefreshComplete();
            dataProjectAdpter.appendList(null, response.message().content());
        }
    }

    class DataAdpter extends BaseDPAdapter {

        /**
         * true gives a single page (channel list); false allows paging (shop comparison).
         */
        public DataAdpter(boolean singlePage) {
            super(singlePage);
        }

        @Override
        public void loadNextData(int nextStart) {
            // Only the shop tab pages; the single-page channel list never asks for more.
            if (currentIndex == 1) {
                getShopListDataList(nextStart);
            }
        }

        @Override
        public View getDPItemView(int index, View convertView, ViewGroup parent) {
            BasicViewHolder holder;
            // New rows cache their two text views in a tag holder, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(BizCompassBrowseNumActivity.this).inflate(R.layout.bizcompass_base_item, null);
                holder = new BasicViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title1);
                holder.value = (TextView) convertView.findViewById(R.id.value1);
                convertView.setTag(holder);
            } else {
                holder = (BasicViewHolder) convertView.getTag();
            }
            // Each item is a DPObject whose "Name" and "Value" strings fill the row.
            DPObject obj = (DPObject) getItem(index);
            holder.title.setText(obj.getString("Name"));
            holder.value.setText(obj.getString("Value"));
            return convertView;
        }

        public class BasicViewHolder {
            public TextView title;
            public TextView value;

        }
    }
}
