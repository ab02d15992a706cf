package com.dianping.reputation.fragment;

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
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.shoplist.iterface.ShopListPager;
import com.dianping.reputation.adpter.ReputationAdapter;
import com.dianping.reputation.view.NewReputationMainActivity;
import com.dianping.utils.DPObjectUtils;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.PullToRefreshBase;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

/**
 * 团单点评列表
 */
public class DealCommentListFragment extends BasePtrListFragment implements ShopListPager {

    /**
     * Built in onCreateActionBar and placed in the title bar again by resetTitleBar whenever the
     * fragment resumes.
     */
    CustomTitleTab customTitleTab;
    // 查询点评接口
    private MApiRequestSpec getCommentRequest;
    private ReputationAdapter adapter;
    /**
     * Starts at 1, which matches tab 0 ("点评评价"); tab 1 sets it to 2. It is sent as a request
     * parameter and passed on to the detail screen.
     */
    private int reviewsource = 1;

    static {
        b.a("b8a48158d9aa5afe918174dbd10dc174");
    }

    public DealCommentListFragment() {
    }

    public void onCreateActionBar() {
        // The tab listener below uses adapter, so this method must run after adapter is created,
        // as onCreateView ensures.
        customTitleTab = (CustomTitleTab) this.getActivity().getLayoutInflater().inflate(b.a(R.layout.custom_title_tab), null);
        ((MerchantActivity) getActivity()).getTitleBar().setCustomContentView(customTitleTab);

        customTitleTab.setTextByIndex(0, "点评评价");
        customTitleTab.setTextByIndex(1, "美团评价");

        final String pageInfoKey = AppUtil.generatePageInfoKey(NewReputationMainActivity.class);

        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View view, int position) {
                // Each tab sets the source before reset and reload, so the first page is fetched
                // with the new value. Any other position is ignored.
                if (position == 0) {
                    reviewsource = 1;
                    adapter.reset();
                    loadNextData(0);
                    Statistics.getChannel("cbg").writeModelView(pageInfoKey, null, null, "c_v2uhpg24");
                } else if (position == 1) {
                    reviewsource = 2;
                    adapter.reset();
                    loadNextData(0);
                    Statistics.getChannel("cbg").writeModelView(pageInfoKey, null, null, "c_486e06by");
                }
            }
        });

        resetTitleBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Created before onCreateActionBar is called, because the tab listener calls
        // adapter.reset().
        adapter = new ReputationAdapter(getActivity(), b.a(R.layout.comment_deal_group_list_item), this);

        // Only pull-from-start is enabled; further pages are requested through loadNextData with a
        // non-zero start.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);

        onCreateActionBar();

        return view;
    }

    @Override
    public void fragmentPause() {
    }

    @Override
    public void fragmentResume() {
        // Restores this fragment's tab view, which another screen may have replaced in the shared
        // title bar.
        resetTitleBar();
    }

    private void resetTitleBar() {
        getTitleBar().setCustomContentView(customTitleTab);
        getTitleBar().show();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);

        // Rows of other types, and overviews with no reviews (ReviewAmount 0), are not opened.
        if (DPObjectUtils.isDPObjectOf(item, "DealGroupReviewOverviewDo")) {
            DPObject dpobj = (DPObject) item;
            if (dpobj.getInt("ReviewAmount") > 0) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://commentsdetail"));
                it.putExtra("DealGroupReviewOverviewDo", dpobj);
                it.putExtra("Reviewsource", reviewsource);
                startActivity(it);
            }
        }

    }

    @Override
    public void loadNextData(int start) {
        // The tab listener also calls this with 0 to load the first page of the newly selected
        // source.
        loadDataFromMAPI(start);
    }

    private void loadDataFromMAPI(int start) {
        // Both values go out as strings, for example start 0 with source 2 sends "0" and "2".
        // Reassigning the field means callbacks from an earlier request no longer match and are
        // dropped.
        getCommentRequest = mapiPost("https://api.merchant.example/shopmanage/app/querydealgroupreviewoverviewlist.mp"
                , this, "start", start + "", "reviewsource", reviewsource + "");
        mapiService().exec(getCommentRequest, this);
    }

    @Override
    public void onRequestFailed(final MApiRequestSpec mapiRequest, MApiResponse mapiResponse) {
        // Passes null data and the text "网络异常" so the adapter can show the failure. The refresh
        // spinner is stopped in both outcomes.
        if (mapiRequest == getCommentRequest) {
            getCommentRequest = null;
            adapter.appendList(null, "网络异常");
            if (listView != null) listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec mapiRequest, MApiResponse mapiResponse) {
        if (mapiRequest == getCommentRequest) {
            // The result is assumed to be a DPObject, and the adapter appends it to the current
            // list.
            DPObject dpResult = (DPObject) mapiResponse.result();
            adapter.appendList(dpResult, null);
            getCommentRequest = null;
            if (listView != null) listView.onRefreshComplete();
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Clears the list before asking for offset 0, so the refreshed page replaces the old rows.
        adapter.reset();
        loadDataFromMAPI(0);
    }

    public CustomTitleTab getCustomTitleTab() {
        return customTitleTab;
    }
}
