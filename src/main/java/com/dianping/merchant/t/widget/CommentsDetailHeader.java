/*
 * Header for a deal's review details: it shows the deal's title, date, price and score, a four-tab
 * filter strip for all, good, middle and bad reviews, and a container of per-star rows. setView,
 * called by every constructor, builds the views and immediately posts a statistics request
 * carrying reviewsource and dealGroupId. The header is its own request handler. When the response
 * arrives it overwrites the texts, rewrites each tab label with its count, and appends one rate
 * row per star level. Responses are matched by identity against the pending request field, which
 * is cleared on both finish and failure.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;

public class CommentsDetailHeader extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse> {

    CommentTitleTab commentTitleTab;

    /**
     * Starting tab labels, with empty counts; this instance's copy is overwritten with real counts
     * when the response arrives.
     */
    public String[] CONTENT = new String[] { "全部()", "好评()", "中评()", "差评()" };

    LinearLayout scoreRate;

    TextView dealTitle;

    TextView dealDate;

    TextView dealPrice;

    TextView scroe;

    MApiRequest getDealCommentDetailReq;

    String dealGroupId;

    /**
     * reviewsource and tabIndex stay 0 for the constructors that do not take them, so 0 is sent in
     * the request and tab 0 is selected.
     */
    int reviewsource;

    int tabIndex;

    Context context;

    public CommentsDetailHeader(Context context, String dealGroupId, String title, String price, String date,
            String score) {
        super(context);
        this.context = context;
        this.dealGroupId = dealGroupId;
        // setView must run first because it creates the views set below; it has also already
        // posted the request, so these texts last only until the response replaces them.
        setView();
        dealTitle.setText(title);
        dealDate.setText(date);
        dealPrice.setText(price);
        scroe.setText(score);
    }

    public CommentsDetailHeader(Context context, String dealGroupId, String title, String price, String date,
            String score, int reviewsource, int tabIndex) {
        super(context);
        this.context = context;
        this.dealGroupId = dealGroupId;
        this.reviewsource = reviewsource;
        this.tabIndex = tabIndex;
        // The fields are assigned before setView, which reads tabIndex for the selection and
        // reviewsource and dealGroupId for the request.
        setView();
        dealTitle.setText(title);
        dealDate.setText(date);
        dealPrice.setText(price);
        scroe.setText(score);
    }

    public CommentsDetailHeader(Context context) {
        super(context);
        this.context = context;
        setView();
    }

    public CommentsDetailHeader(Context context, String dealGroupId) {
        super(context);
        this.context = context;
        this.dealGroupId = dealGroupId;
        setView();
    }

    void setView() {
        View containView = LayoutInflater.from(context).inflate(R.layout.comments_detail_activity_header, null);
        dealTitle = (TextView) containView.findViewById(R.id.deal_title);
        dealDate = (TextView) containView.findViewById(R.id.deal_date);
        dealPrice = (TextView) containView.findViewById(R.id.deal_price);
        scroe = (TextView) containView.findViewById(R.id.scroe);
        scoreRate = (LinearLayout) containView.findViewById(R.id.score_rate);
        commentTitleTab = (CommentTitleTab) containView.findViewById(R.id.title);
        // Splits the screen width, less 40dp, evenly across the four tabs. For example, on a
        // 1080px screen at density 3, 40dp is 120px, giving (1080 - 120) / 4 = 240px per tab.
        int ivWidth = (ScreenUtils.getScreenWidthPixels(context) - PXUtils.dip2px(context, 40)) / CONTENT.length;
        int ivHeight = PXUtils.dip2px(context, 35);
        // The bare category words are used as tags so onRequestFinish can find each tab's TextView
        // with findViewWithTag.
        commentTitleTab.addTab(CONTENT[0], "全部", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[1], "好评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[2], "中评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[3], "差评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.setTabWidth(ivWidth, LayoutParams.WRAP_CONTENT);
        // addTab has already selected tab 0; this moves the selection to tabIndex, or logs and
        // keeps tab 0 if the index is outside 0 to 3. No tab listener can be set yet, so none is
        // notified.
        commentTitleTab.setCurrentTab(tabIndex);
        addView(containView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The request goes out during construction, before the caller can attach a tab listener.
        getDealCommentDetail();
    }

    public void setCommentbOnTabChangeListener(
            com.dianping.merchant.t.widget.CommentTitleTab.OnTabClickListener onTabChangeListener) {
        commentTitleTab.setOnTabChangeListener(onTabChangeListener);
    }

    private Object getService(String name) {
        return DPApplication.instance().getService(name);
    }

    private DefaultAccountService accountService() {
        return (DefaultAccountService) getService(Context.ACCOUNT_SERVICE);
    }

    private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    public MApiRequest mapiPost(String url, FullRequestHandle<MApiRequest, MApiResponse> handler,
            CacheType defaultCacheType, String... forms) {
        return MApiRequestUtils.mapiPost(this, url, handler, defaultCacheType, forms);
    }

    /**
     * Short form of mapiPost with caching disabled.
     */
    public MApiRequest mapiPost(String url, FullRequestHandle<MApiRequest, MApiResponse> handler, String... forms) {
        return this.mapiPost(url, handler, CacheType.DISABLED, forms);
    }

    @Override
    public void onRequestStart(MApiRequest req) {

    }

    @Override
    public void onRequestProgress(MApiRequest req, int count, int total) {

    }

    private void getDealCommentDetail() {
        // Form values are given as name and value pairs, with reviewsource converted to a string.
        getDealCommentDetailReq = mapiPost("http://api.e.dianping.com/shopmanage/app/querydealgroupreviewstatistics.mp", this, "reviewsource", reviewsource + "", "dealgroupid", dealGroupId);
        mapiService().exec(getDealCommentDetailReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse rsp) {
        // Ignores responses to any other request; clearing the field marks that no request is
        // pending.
        if (req == getDealCommentDetailReq) {
            getDealCommentDetailReq = null;
            DPObject dealCommentDetail = (DPObject) rsp.result();

            dealTitle.setText(dealCommentDetail.getString("DealGroupShortTitle"));
            dealDate.setText(dealCommentDetail.getString("SaleBeginDate"));
            dealPrice.setText("￥" + dealCommentDetail.getString("Price"));
            scroe.setText(dealCommentDetail.getString("AvgScore"));

            // Each label becomes the two-character category word, a newline, and the count in
            // parentheses.
            CONTENT[0] = "全部" + "\n" + "(" + dealCommentDetail.getInt("TotalReviewAmount") + ")";
            CONTENT[1] = "好评" + "\n" + "(" + dealCommentDetail.getInt("GoodReviewAmount") + ")";
            CONTENT[2] = "中评" + "\n" + "(" + dealCommentDetail.getInt("MiddleReviewAmount") + ")";
            CONTENT[3] = "差评" + "\n" + "(" + dealCommentDetail.getInt("BadReviewAmount") + ")";

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(CONTENT[0]);
            // The span starts at index 2, just after the category word, and runs to the end, so
            // the newline and count are drawn at 12dip. For example, a total of 35 gives a
            // 7-character label, and indexes 2 to 7 cover the newline and "(35)".
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[0].length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("全部")).setText(ssb);

            // The same builder is cleared of its text and spans and reused for each tab.
            ssb.clear();
            ssb.append(CONTENT[1]);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[1].length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("好评")).setText(ssb);

            ssb.clear();
            ssb.append(CONTENT[2]);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[2].length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("中评")).setText(ssb);

            ssb.clear();
            ssb.append(CONTENT[3]);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[3].length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("差评")).setText(ssb);

            // A single LayoutParams instance, with a 10px top margin, is shared by every star row
            // added below.
            LayoutParams layoutParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(0, 10, 0, 0);

            DPObject[] dealCommentStarScoreList = dealCommentDetail.getArray("DealGroupReviewStarScoreList");

            if (dealCommentStarScoreList != null) {
                // The list is walked from last to first, so the rows appear in the reverse of the
                // server's order.
                for (int i = dealCommentStarScoreList.length - 1; i >= 0; i--) {
                    // The star label uses integer division: a Score of 50 gives 5, and 45 gives 4.
                    CommentsStarPercent commentsStarPercent = new CommentsStarPercent(context, dealCommentStarScoreList[i].getInt("Score") / 10 + "星",
                            dealCommentStarScoreList[i].getInt("Count"), dealCommentStarScoreList[i].getInt("Rate"));
                    commentsStarPercent.setLayoutParams(layoutParam);
                    scoreRate.addView(commentsStarPercent);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse rsp) {
        // On failure only the pending marker is cleared, and the views keep their current text.
        if (req == getDealCommentDetailReq) {
            getDealCommentDetailReq = null;
        }
    }
}
