/*
 * Shows a pull-to-refresh list of deal-group review overviews whose source is switched by a
 * two-tab title bar. onCreateView builds the DealGroupAdapter, passing this fragment as its
 * TuanCommonDataLoader, then installs the tabs. Each tab change stores reviewsource, resets the
 * adapter and reloads from offset 0. loadNextData posts start and reviewsource to the overview
 * endpoint and keeps the request in getCommentRequest, so the finish and failure callbacks act
 * only on that request; both append to the adapter and end the refresh indicator. Tapping an
 * overview that has reviews opens the comment detail page with the current reviewsource.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.DealGroupAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.reputation.view.NewReputationMainActivity;
import com.dianping.utils.DSUtils;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.PullToRefreshBase;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

/**
 * 团单点评列表
 */
public class DealCommentListFragment extends BasePtrListFragment implements TuanCommonDataLoader {

    private DealGroupAdapter adapter;
    /**
     * The list request currently in flight. Callbacks compare against it by identity and then
     * clear it, so a response to an earlier request that has since been replaced is dropped.
     */
    private MApiRequest getCommentRequest;
    /**
     * Review source sent with every list request and with the detail intent: the first tab sets 1
     * and the second sets 2. It starts at 1, the first tab's value.
     */
    private int reviewsource = 1;

    CustomTitleTab customTitleTab;

    static {
        b.a("456fca5b61bfed9c559f4d53d9fa1265");
    }

    public void onCreateActionBar() {
        // The tab view is kept in a field so that resetTitleBar can install it again each time the
        // fragment resumes.
        customTitleTab = (CustomTitleTab) getActivity().getLayoutInflater().inflate(b.a(R.layout.custom_title_tab), null);
        ((MerchantActivity) this.getActivity()).getTitleBar().setCustomContentView(customTitleTab);
        customTitleTab.setTextByIndex(0, "点评评价");
        customTitleTab.setTextByIndex(1, "美团评价");
        // The page key for the view events below is built from NewReputationMainActivity's class,
        // not from this fragment's class.
        final String  page_info_key = AppUtil.generatePageInfoKey(NewReputationMainActivity.class);
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View view, int position) {
                if (position == 0) {
                    DealCommentListFragment.this.reviewsource = 1;
                    // The adapter is cleared before reloading from offset 0, so rows from the
                    // previous source are not mixed with the new ones.
                    adapter.reset();
                    loadNextData(0);
                    Statistics.getChannel("cbg").writeModelView(page_info_key, null, null, "c_v2uhpg24");
                } else if (position == 1) {
                    DealCommentListFragment.this.reviewsource = 2;
                    adapter.reset();
                    loadNextData(0);
                    Statistics.getChannel("cbg").writeModelView(page_info_key, null, null, "c_486e06by");
                }
            }
        });
        // Installs the tabs again through getTitleBar and also makes the bar visible.
        resetTitleBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView is used only after the base view has been created.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new DealGroupAdapter(getActivity(), b.a(R.layout.comment_deal_group_list_item), this);
        // Only pulling from the top is enabled, and that pull triggers onPullToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
        // The tabs are installed after the adapter exists because their listener resets it.
        onCreateActionBar();
        return contentView;
    }

    @Override
    public void fragmentResume() {
        resetTitleBar();
    }

    private void resetTitleBar() {
        getTitleBar().setCustomContentView(customTitleTab);
        getTitleBar().show();
    }

    @Override
    public void fragmentPause() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Only DealGroupReviewOverviewDo rows with a ReviewAmount above zero open the detail page.
        // Other rows, and groups with zero reviews, do nothing on click.
        if (DSUtils.isDPObjectof(object, "DealGroupReviewOverviewDo")) {
            DPObject dpObv = (DPObject) object;
            if (dpObv.getInt("ReviewAmount") > 0) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://commentsdetail"));
                i.putExtra("DealGroupReviewOverviewDo", dpObv);
                // Passes the source of the tab that is currently selected.
                i.putExtra("Reviewsource", reviewsource);
                startActivity(i);
            }
        }

    }

    @Override
    public void loadNextData(int start) {
        loadDataFromMAPI(start);
    }

    private void loadDataFromMAPI(int start) {
        // Both values are sent as strings. Reassigning getCommentRequest here means any reply to
        // an earlier request is ignored from now on.
        getCommentRequest = mapiPost("https://api.example/shopmanage/app/querydealgroupreviewoverviewlist.mp", this,
                "start", "" + start, "reviewsource", "" + reviewsource);
        mapiService().exec(getCommentRequest, this);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getCommentRequest) {
            this.getCommentRequest = null;
            // Appends no data and passes the network-error text to the adapter instead.
            adapter.appendList(null, "网络异常");
            // Guarded because the callback may run while listView is null.
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getCommentRequest) {
            // The result is cast to DPObject and handed unchanged to the adapter, which does the
            // parsing.
            DPObject result = (DPObject) response.result();
            adapter.appendList(result, null);
            getCommentRequest = null;
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        // A pull-down clears the existing rows and fetches again from offset 0 with the current
        // reviewsource.
        adapter.reset();
        loadDataFromMAPI(0);
    }

    /**
     * Returns null until onCreateView has run onCreateActionBar.
     */
    public CustomTitleTab getCustomTitleTab() {
        return customTitleTab;
    }
}
