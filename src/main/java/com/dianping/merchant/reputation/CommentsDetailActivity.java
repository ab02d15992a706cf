/*
 * Shows one deal group's review list under a header built from an overview object passed in the
 * intent. Rows are paged from the server. Choosing a tab or pulling to refresh replaces the
 * adapter, and the new adapter fetches pages again through loadNextData with the current filter.
 * Each response is matched to the pending request by identity before it is appended to the
 * adapter. Rows show the rating, user, date and body, and, depending on CanReplay and any existing
 * merchant reply, a reply button and the reply text.
 */
package com.dianping.merchant.reputation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.base.widget.ShopPower;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.widget.CommentTitleTab;
import com.dianping.merchant.widget.CommentsDetailHeader;
import com.dianping.merchant.widget.FoldableLayout;
import com.dianping.merchant.widget.ReplyDialog;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class CommentsDetailActivity extends BasePtrListActivity {
    // 评价总览接口
    DPObject dealDeail;
    // 数据来源，来自团单
    int reviewsource;
    /**
     * Decimal text of the overview's DealGroupId. It is sent with each list request and passed to
     * the reply dialog.
     */
    String dealGroupId;

    BaseDPAdapter adapter;
    /**
     * Only a response whose request is this same instance is handled, and the field is cleared
     * once it is handled.
     */
    MApiRequest getCommentlistReq; //获取列表数据

    CommentsDetailHeader commentsDetailHeader;

    // 评价筛选条件，默认全部
    int commentType = 0;

    // 评价TabTab选中的顺序
    int tabIndex = 0;
    ListView mListView;

    static {
        b.a("90d66b0da68beb7165012bd9e8bf5323");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealDeail = (DPObject) getIntent().getParcelableExtra("DealGroupReviewOverviewDo");
        reviewsource = getIntent().getIntExtra("Reviewsource", 0);
        // With no overview object, or a source of 0, setup stops here: no header or adapter is
        // created and the list stays empty.
        if (dealDeail == null || reviewsource == 0) {
            return;
        }

        dealGroupId = "" + dealDeail.getInt("DealGroupId");
        if (listView != null) {
            mListView = listView.getRefreshableView();
            setHeader();
            adapter = new CommentListAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 设置下拉刷新模式
            listView.setAdapter(adapter);
        }
    }

    // 设置头部
    void setHeader() {
        // The header is rebuilt from the same overview fields and the current tabIndex, so a
        // refreshed header keeps the selected tab.
        commentsDetailHeader = new CommentsDetailHeader(this, dealGroupId,
                dealDeail.getString("DealGroupShortTitle"),
                dealDeail.getString("Price"),
                dealDeail.getString("SaleBeginDate"),
                dealDeail.getString("AvgScore"), reviewsource, tabIndex);
        mListView.addHeaderView(commentsDetailHeader);
        commentsDetailHeader.setCommentbOnTabChangeListener(new CommentTitleTab.OnTabClickListener() {
            // Maps tab position to the reviewtype sent to the server: tab 0 sends 0, tab 1 sends
            // 2, tab 2 sends 3 and tab 3 sends 1. For example, clicking the second tab sets
            // commentType to 2.
            final int commentTypes[] = new int[]{0, 2, 3, 1};

            @Override
            public void onTabClick(CommentTitleTab tabHost, View tab, final int tabnum, int index) {
                commentType = commentTypes[tabnum];
                tabIndex = tabnum;
                // A new adapter drops the rows already loaded, so the list fills again from the
                // start under the new filter.
                adapter = new CommentListAdapter();
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onPullToRefresh() {
        if (mListView != null) {

            // The old header is removed first; without this, setHeader would stack a second header
            // above the list.
            mListView.removeHeaderView(commentsDetailHeader);
            setHeader();
            adapter = new CommentListAdapter();
            listView.setAdapter(adapter);
        }
    }

    class CommentListAdapter extends BaseDPAdapter {
        public CommentListAdapter() {
        }

        @Override
        public View getDPItemView(final int position, View view, ViewGroup parent) {

            BasicViewHolder holder;

            if (view == null) {
                view = CommentsDetailActivity.this.getLayoutInflater().inflate(b.a(R.layout.comment_list_item), parent, false);
                holder = new BasicViewHolder();
                holder.userName = (TextView) view.findViewById(R.id.user);
                holder.commentTime = (TextView) view.findViewById(R.id.date);
                holder.tv_reply_content = (TextView) view.findViewById(R.id.tv_reply_content);
                holder.commentDetail = (FoldableLayout) view.findViewById(R.id.content);
                holder.shopPower = (ShopPower) view.findViewById(R.id.shop_power);
                holder.vg_reply_tip = (ViewGroup) view.findViewById(R.id.vg_reply_tip);
                holder.vg_reply_button_content = (ViewGroup) view.findViewById(R.id.vg_reply_button_content);
                view.setTag(holder);
            } else {
                holder = (BasicViewHolder) view.getTag();
                // A recycled row's foldable body is reset so that the fold state of the previous
                // review does not carry over.
                holder.commentDetail.reset();
            }

            final DPObject obj = (DPObject) getItem(position);


            // The score is cut down to a multiple of 10, and anything outside 10–50 becomes 0. For
            // example, 37 gives 30, 55 gives 50, 8 gives 0 and 60 gives 0.
            int power = obj.getInt("Score") / 10 * 10;
            if (power < 10 || power > 50) {
                power = 0;
            }
            holder.shopPower.setPower(power);
            holder.userName.setText(obj.getString("UserNickName"));
            holder.commentTime.setText(obj.getString("LastDate"));
            holder.commentDetail.setText(obj.getString("ReviewBody"));

            // The button bar is hidden only when replying is not allowed and there is no reply to
            // show. Otherwise CanReplay 0 shows only the reply text, and CanReplay 1 also shows
            // the reply button.
            if (obj.getInt("CanReplay") == 0 && TextUtils.isEmpty(obj.getString("MerchantReplyBody"))) {
                holder.vg_reply_button_content.setVisibility(View.GONE); // 不可回复，并且没有回复内容，隐藏按钮栏
            } else {
                holder.vg_reply_button_content.setVisibility(View.VISIBLE);
                // Only the values 0 and 1 set the reply button's visibility.
                if (obj.getInt("CanReplay") == 0) {
                    holder.vg_reply_tip.setVisibility(View.GONE);  // 不可回复只展示内容，隐藏回复按钮
                } else if (obj.getInt("CanReplay") == 1) {
                    holder.vg_reply_tip.setVisibility(View.VISIBLE);
                    // The listener is replaced on each bind and captures this row's obj, so a tap
                    // opens the reply dialog for this row's ReviewId.
                    holder.vg_reply_tip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReplyDialog.show(CommentsDetailActivity.this,
                                    obj.getInt("ReviewId"), reviewsource, dealGroupId);
                        }
                    });
                }
                if (!TextUtils.isEmpty(obj.getString("MerchantReplyBody"))) {  // 回复内容不为空
                    holder.tv_reply_content.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spanbuilder = new SpannableStringBuilder("商家回应：" + obj.getString("MerchantReplyBody"));
                    // The span covers characters 0–3, the four characters before the full-width
                    // colon, so the colon and the reply body keep the default color.
                    spanbuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.tv_reply_content.setText(spanbuilder);
                } else {
                    holder.tv_reply_content.setVisibility(View.GONE);
                }
            }


            return view;
        }

        @Override
        public void loadNextData(int index) {
            getCommentlistReqList(index);
        }

        public class BasicViewHolder {
            public TextView tv_reply_content;
            public FoldableLayout commentDetail;
            public TextView userName;
            public ShopPower shopPower;
            public TextView commentTime;
            public ViewGroup vg_reply_tip;
            public ViewGroup vg_reply_button_content;
        }
    }


    /**
     * Posts a page request for the given start offset, using the current commentType as
     * reviewtype. The request is kept in getCommentlistReq so the callbacks can recognise it.
     */
    private void getCommentlistReqList(int start) {

        getCommentlistReq = mapiPost("https://apie.dianping.com/shopmanage/app/querydealgroupreviewdetaillist.mp",
                this,
                "reviewsource", "" + reviewsource,
                "start", "" + start,
                "reviewtype", "" + commentType,
                "dealgroupid", dealGroupId
        );
        mapiService().exec(getCommentlistReq, this);
    }


    @Override
    public void onRequestFinish(MApiRequest mapiRequest, MApiResponse mApiResponse) {
        // The identity check ignores callbacks for any other request sent through this activity.
        if (mapiRequest == getCommentlistReq) {
            getCommentlistReq = null;

            DPObject comment = (DPObject) mApiResponse.result();

            // Success appends the result object with a null message. Failure appends a null list
            // with the server's message instead.
            adapter.appendList(comment, null);

            if (listView != null) {
                // Ends the pull-to-refresh indicator whether the page came from a refresh or from
                // paging.
                listView.onRefreshComplete();
            }

        }
    }


    @Override
    public void onRequestFailed(MApiRequest mapiRequest, MApiResponse mApiResponse) {

        if (mapiRequest == getCommentlistReq) {
            getCommentlistReq = null;

            adapter.appendList(null, mApiResponse.message().content());

            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }
}
