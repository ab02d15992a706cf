/*
 * Lists past targeted marketing pushes in a pull-to-refresh list, with a header summarizing
 * effects on top. Three requests share the same callbacks: the effect totals, one page of the
 * list, and a cancel. They are told apart by identity against stored fields, each of which is
 * cleared once answered. Tapping a row opens the detail screen for a result. A RESULT_OK from that
 * screen, or a successful cancel from a row button, resets the adapter and reloads both the header
 * and the list.
 */
package com.dianping.merchant.marketing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;

public class MarketPushHistoryActivity extends BasePtrListActivity {
    /**
     * Each field holds the in-flight request of its kind and is nulled when its answer or failure
     * arrives.
     */
    MApiRequest queryTotalEffectReq, getListReq;
    /**
     * Same four-slot layout as the detail screen, bound when the header is inflated in setHeader.
     */
    private LinearLayout[] detailLinear;
    private TextView subTitle;
    private TextView[] title, num;
    private ImageView info;

    BaseDPAdapter adapter;

    /**
     * Request code used to recognize the detail screen's result in onActivityResult.
     */
    private static final int PUSH_DETAIL = 476;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        //仅从顶部下拉刷新
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new ListAdapter();

        listView.setAdapter(adapter);

        // Only the header query is sent here; getList runs from the adapter's loadNextData and
        // from onPullToRefresh.
        getQueryTotalEffect();
    }

    @Override
    protected void onPullToRefresh() {
        // The adapter is cleared before both requests re-run, and getList(0) restarts paging from
        // the first item.
        adapter.reset(true);
        getQueryTotalEffect();
        getList(0);
    }

    /**
     * The header view is inflated and added only while the list reports at most one header view;
     * calls that skip this reuse the slot arrays bound earlier and only rebind their texts.
     */
    private void setHeader(final DPObject dpResultHeader) {
        final DPObject[] detailList = dpResultHeader.getArray("List");

        if (listView.getRefreshableView().getHeaderViewsCount() <= 1) {// 只添加一次详情header
            View header = getLayoutInflater().inflate(R.layout.market_push_history_avtivity_header, null);
            subTitle = (TextView) header.findViewById(R.id.sub_title0);
            detailLinear = new LinearLayout[4];
            detailLinear[0] = (LinearLayout) header.findViewById(R.id.linear0);
            detailLinear[1] = (LinearLayout) header.findViewById(R.id.linear1);
            detailLinear[2] = (LinearLayout) header.findViewById(R.id.linear2);
            detailLinear[3] = (LinearLayout) header.findViewById(R.id.linear3);
            title = new TextView[4];
            title[0] = (TextView) header.findViewById(R.id.title0);
            title[1] = (TextView) header.findViewById(R.id.title1);
            title[2] = (TextView) header.findViewById(R.id.title2);
            title[3] = (TextView) header.findViewById(R.id.title3);
            num = new TextView[4];
            num[0] = (TextView) header.findViewById(R.id.num0);
            num[1] = (TextView) header.findViewById(R.id.num1);
            num[2] = (TextView) header.findViewById(R.id.num2);
            num[3] = (TextView) header.findViewById(R.id.num3);

            info = (ImageView) header.findViewById(R.id.info);

            listView.getRefreshableView().setFastScrollEnabled(false);
            listView.getRefreshableView().addHeaderView(header);

        }

        // Entry i fills slot i and makes it visible; a null array leaves the header as it was.
        if (detailList != null) {
            for (int i = 0; i < detailList.length; i++) {
                detailLinear[i].setVisibility(View.VISIBLE);
                title[i].setText(detailList[i].getString("EffectTitle"));
                num[i].setText(detailList[i].getString("EffectValue"));
            }

            subTitle.setText(detailList[0].getString("ExtraDesc"));
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    OtherUtils.showPushInfoAlert(MarketPushHistoryActivity.this, detailList);
                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only effect-detail objects open the detail screen; any other item at the tapped position
        // is ignored.
        DPObject obj = (DPObject) parent.getItemAtPosition(position);
        if (DSUtils.isDPObjectof(obj, "AccuSolutionEffectDetailDo")) {
            GAHelper.instance().contextStatisticsEvent(this, "market_push_detail", null, "tap");
            // Opened through a custom-scheme URI; the extra key must match what the detail screen
            // reads.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://marketsolutioneffectdetail"));
            intent.putExtra("accusolutioneffectdetaildo", obj);
            startActivityForResult(intent, PUSH_DETAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen returns RESULT_OK only after a successful cancel, so the list is
        // refreshed to show the new state.
        if (requestCode == PUSH_DETAIL && resultCode == RESULT_OK) {
            onPullToRefresh();
        }
    }

    private void getQueryTotalEffect() {
        // Type "2" with no solution id, unlike the detail screen's per-solution type "3" query.
        queryTotalEffectReq = mapiPost("https://api.merchant.example/gm/accusolution/queryeffectdetail.mp", this, "type", "2");
        mapiService().exec(queryTotalEffectReq, this);
    }

    private void getList(final int startIndex) {
        // start is the offset of the first item of the page: 0 on refresh, the adapter's next
        // index otherwise.
        getListReq = mapiPost("https://api.merchant.example/gm/accusolution/paginateaccusolutionlist.mp", this, "start", "" + startIndex);
        mapiService().exec(getListReq, this);
    }

    /**
     * The id is captured from the tapped row; only the positive button sends the cancel, and the
     * negative button just closes the dialog.
     */
    private void showCancelAlert(final int marketsolutionid) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否取消本次推送")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        cancelPush(marketsolutionid);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Unlike the detail screen, no progress dialog is shown; the answer arrives in
     * onRequestFinish, which refreshes the whole screen.
     */
    private void cancelPush(final int marketsolutionid) {
        cancelReq = mapiPost(CancelPushUrl, this,
                "marketsolutionid", "" + marketsolutionid);
        mapiService().exec(cancelReq, this);
    }

    /**
     * Rows reuse convertView with a view holder stored in its tag, so every binding must reset
     * each view it may have changed on an earlier row.
     */
    class ListAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(final int position, final View convertView, final ViewGroup parent) {
            BasicViewHolder viewHolder;
            View returnView;
            if (convertView == null) {
                returnView = getLayoutInflater().inflate(
                        R.layout.market_main_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.name1 = (TextView) returnView.findViewById(R.id.name1);
                viewHolder.nameYuan = (TextView) returnView.findViewById(R.id.name_yuan);
                viewHolder.name2 = (TextView) returnView.findViewById(R.id.name2);
                viewHolder.date = (TextView) returnView.findViewById(R.id.date);
                viewHolder.num = (TextView) returnView.findViewById(R.id.num);
                viewHolder.type = (TextView) returnView.findViewById(R.id.type);
                viewHolder.status = (TextView) returnView.findViewById(R.id.status);
                viewHolder.cancel = (NovaButton) returnView.findViewById(R.id.cancel_market_push);

                returnView.setTag(viewHolder);
            } else {
                returnView = convertView;
                viewHolder = (BasicViewHolder) returnView.getTag();
            }
            // Each list item wraps the solution fields in a nested object.
            final DPObject marketSolutionDo = ((DPObject) getItem(position)).getObject("AccurateMarketSolutionDo");

            viewHolder.num.setText("浏览人数: " + marketSolutionDo.getString("VisitorNum"));
            // Both views are shown first so a recycled row hidden for a type-4 gift shows them
            // again for other types.
            viewHolder.name2.setVisibility(View.VISIBLE);
            viewHolder.nameYuan.setVisibility(View.VISIBLE);
            if (marketSolutionDo.getInt("GiftType") == 4) {
                //纯文字
                viewHolder.name1.setText(marketSolutionDo.getString("GiftName"));
                viewHolder.name2.setVisibility(View.GONE);
                viewHolder.nameYuan.setVisibility(View.GONE);
            } else {
                // Other gift types put the amount in name1 and the gift name in name2, with the
                // currency label between them.
                viewHolder.name1.setText(marketSolutionDo.getString("DiscountAmount"));
                viewHolder.name2.setText(marketSolutionDo.getString("GiftName"));
            }

            // Visibility is set in both branches so a recycled row never keeps another row's
            // button; the listener captures this row's solution.
            int canBeCanceled = marketSolutionDo.getInt("CanBeCanceled");
            if (canBeCanceled == 1) {
                viewHolder.cancel.setVisibility(View.VISIBLE);
                viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        showCancelAlert(marketSolutionDo.getInt("MarketSolutionId"));
                    }
                });
            } else {
                viewHolder.cancel.setVisibility(View.GONE);
            }

            viewHolder.date.setText("开始时间: " + marketSolutionDo.getString("Startime"));
            viewHolder.type.setText(marketSolutionDo.getString("SceneName"));
            // Status 0 is orange, 1 and 2 are green, 3 is gray.
            int statusNum = marketSolutionDo.getInt("Status");
            if (statusNum == 0) {
                viewHolder.status.setTextColor(getResources().getColor(R.color.orange));
            } else if (statusNum == 1) {
                viewHolder.status.setTextColor(getResources().getColor(R.color.text_green));
            } else if (statusNum == 2) {
                viewHolder.status.setTextColor(getResources().getColor(R.color.text_green));
            } else if (statusNum == 3) {
                viewHolder.status.setTextColor(getResources().getColor(R.color.font_gray));
            }

            return returnView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            // The adapter passes the offset of the next page, which becomes the start parameter.
            getList(nextStartIndex);
        }

        public class BasicViewHolder {
            public TextView name1, nameYuan, name2, date, num, type, status;
            public NovaButton cancel;
        }
    }

    /**
     * Set by cancelPush and matched by identity in both callbacks.
     */
    MApiRequest cancelReq;

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == queryTotalEffectReq) {// 1. 拉取header
            queryTotalEffectReq = null;
            setHeader((DPObject) response.result());
        } else if (request == getListReq) {// 2. 拉取列表
            getListReq = null;
            DPObject dpDealListResult = (DPObject) response.result();
            // A successful page is appended; the failure path calls appendList with null and the
            // message instead.
            adapter.appendList(dpDealListResult, null);
            if (listView != null) {
                // Ends the pull indicator whether the page came from a refresh or from paging.
                listView.onRefreshComplete();
            }
        } else if (request == cancelReq) {
            cancelReq = null;
            showShortToast(((DPObject) response.result()).getString("Content"));
            // A cancel changes both totals and row states, so header and list are reloaded
            // together.
            onPullToRefresh();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == queryTotalEffectReq) {// 1. 拉取header
            queryTotalEffectReq = null;
        } else if (request == getListReq) {// 2. 拉取列表
            getListReq = null;
            adapter.appendList(null, response.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        } else if (request == cancelReq) {
            cancelReq = null;
        }
        // Every failure, whichever request it belongs to, shows the response message.
        showShortToast(response.message().content());
    }

    /**
     * Endpoint used by cancelPush.
     */
    public static final String CancelPushUrl = "https://api.merchant.example/gm/accusolution/cancelaccusolution.mp";
}
