/*
 * Builds the header of a deal's review page: title, date, price, average score, a
 * star-distribution list and a four-tab filter strip. Each constructor ends in setView, which
 * inflates the layout and builds the tabs. setView selects tabIndex and immediately sends a
 * statistics request for dealGroupId and reviewsource. When that request finishes, the header
 * text, the tab labels with their counts and one CommentsStarPercent row per star entry are filled
 * in. Texts passed to a constructor are set after setView, and the server's values replace them
 * once the response arrives.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.meituan.android.paladin.b;

public class CommentsDetailHeader extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse> {

    CommentTitleTab commentTitleTab;
    LinearLayout scoreRate;
    Context context;
    TextView dealTitle, dealDate, dealPrice, scroe;
    String dealGroupId;
    MApiRequest getDealCommentDetailReq;
    /**
     * These are the initial labels. Their count decides how many equal tab widths the screen is
     * split into, and onRequestFinish rewrites them with the counts.
     */
    public String CONTENT[] = { "全部()", "好评()", "中评()", "差评()" };
    /**
     * In constructors that do not set these fields, both stay 0, so the first tab is selected and
     * "0" is sent as reviewsource.
     */
    int reviewsource, tabIndex;

    static {
        b.a("7a9dcdf5d4a49b3edd317065f0eba0a4");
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

    public CommentsDetailHeader(Context context, String dealGroupId, String title, String price, String date, String score) {
        super(context);
        this.context = context;
        this.dealGroupId = dealGroupId;
        setView();
        dealTitle.setText(title);
        dealDate.setText(date);
        dealPrice.setText(price);
        scroe.setText(score);
    }

    public CommentsDetailHeader(Context context, String dealGroupId, String title, String price, String date, String score, int reviewsource, int tabIndex) {
        super(context);
        // The fields are assigned before setView because setView reads tabIndex and sends
        // reviewsource in the request.
        this.context = context;
        this.dealGroupId = dealGroupId;
        this.reviewsource = reviewsource;
        this.tabIndex = tabIndex;
        setView();
        dealTitle.setText(title);
        dealDate.setText(date);
        dealPrice.setText(price);
        scroe.setText(score);
    }

    void setView() {
        LayoutInflater lf = LayoutInflater.from(context);
        // The view is inflated without a parent; it is attached at the end of setView with
        // explicit fill-parent params.
        View v = lf.inflate(b.a(R.layout.comments_detail_activity_header), null);
        dealTitle = (TextView) v.findViewById(R.id.deal_title);
        dealDate = (TextView) v.findViewById(R.id.deal_date);
        dealPrice = (TextView) v.findViewById(R.id.deal_price);
        scroe = (TextView) v.findViewById(R.id.scroe);
        scoreRate = (LinearLayout) v.findViewById(R.id.score_rate);
        commentTitleTab = (CommentTitleTab) v.findViewById(R.id.title);
        // Each tab gets an equal share of the screen width minus 40dp. For example, a 1080px
        // screen at density 3 loses 120px, leaving (1080 - 120) / 4 = 240px per tab.
        int with = (ScreenUtils.getScreenWidth(context) - PXUtils.dip2px(context, 40)) / CONTENT.length;
        int height = PXUtils.dip2px(context, 35);
        // The tags must match the strings that onRequestFinish passes to findViewWithTag, or the
        // labels cannot be updated.
        commentTitleTab.addTab(CONTENT[0], "全部", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[1], "好评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[2], "中评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));
        commentTitleTab.addTab(CONTENT[3], "差评", PXUtils.dip2px(context, 3), PXUtils.dip2px(context, 3));

        // This runs after all four tabs exist, so each of them receives the width.
        commentTitleTab.setTabWidth(with, LayoutParams.WRAP_CONTENT);
        // The constructor is still running here, so no listener from
        // setCommentbOnTabChangeListener can hear this selection.
        commentTitleTab.setCurrentTab(tabIndex);
        addView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The request is sent during construction, so the header starts loading as soon as it is
        // created.
        getDealCommentDetail();
    }

    public void setCommentbOnTabChangeListener(CommentTitleTab.OnTabClickListener listener) {
        commentTitleTab.setOnTabChangeListener(listener);
    }

    private Object getService(String serviceName) {
        return MerBaseApplication.instance().getService(serviceName);
    }

    private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    public MApiRequest mapiPost(String url, FullRequestHandle<MApiRequest, MApiResponse> handler, String... params) {
        return MApiRequestUtils.mapiPost(url, handler, params);
    }

    private void getDealCommentDetail() {
        // Parameters are passed as name/value pairs, with reviewsource turned into a string.
        getDealCommentDetailReq = mapiPost("https://api.merchant.example/shopmanage/app/querydealgroupreviewstatistics.mp", this, "reviewsource", reviewsource + "", "dealgroupid", dealGroupId);
        mapiService().exec(getDealCommentDetailReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Responses for any other request are ignored. Clearing the field marks that nothing is
        // pending.
        if (request == getDealCommentDetailReq) {
            getDealCommentDetailReq = null;
            DPObject dpObject = (DPObject) response.result();
            dealTitle.setText(dpObject.getString("DealGroupShortTitle"));
            dealDate.setText(dpObject.getString("SaleBeginDate"));
            dealPrice.setText("￥" + dpObject.getString("Price"));
            scroe.setText(dpObject.getString("AvgScore"));

            // Each label becomes name, line break, count in parentheses. For example,
            // TotalReviewAmount 37 gives "全部\n(37)".
            CONTENT[0] = "全部\n(" + dpObject.getInt("TotalReviewAmount") + ")";
            CONTENT[1] = "好评\n(" + dpObject.getInt("GoodReviewAmount") + ")";
            CONTENT[2] = "中评\n(" + dpObject.getInt("MiddleReviewAmount") + ")";
            CONTENT[3] = "差评\n(" + dpObject.getInt("BadReviewAmount") + ")";

            SpannableStringBuilder style = new SpannableStringBuilder();

            style.append(CONTENT[0]);
            // The span runs from index 2, the line break after the two-character name, to the end.
            // For "全部\n(37)" (length 7) that is 2..7, so the count shows at 12dp under the 16sp
            // name.
            style.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("全部")).setText(style);
            // clear empties the shared builder before it is reused for the next label.
            style.clear();

            style.append(CONTENT[1]);
            style.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[1].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("好评")).setText(style);
            style.clear();

            style.append(CONTENT[2]);
            style.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[2].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("中评")).setText(style);
            style.clear();

            style.append(CONTENT[3]);
            style.setSpan(new AbsoluteSizeSpan(12, true), 2, CONTENT[3].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) commentTitleTab.findViewWithTag("差评")).setText(style);

            // A single params object with a 10px top margin (raw pixels) is shared by all rows.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 0, 0);

            DPObject[] scoreRateList = dpObject.getArray("DealGroupReviewStarScoreList");
            if (scoreRateList != null) {
                // The list is walked backwards, so its last entry is shown first. Score is divided
                // by 10, so a Score of 50 is labelled "5星".
                for (int i = scoreRateList.length - 1; i >= 0; i--) {
                    CommentsStarPercent commentsStarPercent = new CommentsStarPercent(context, scoreRateList[i].getInt("Score") / 10 + "星", scoreRateList[i].getInt("Count"), scoreRateList[i].getInt("Rate"));
                    commentsStarPercent.setLayoutParams(layoutParams);
                    scoreRate.addView(commentsStarPercent);
                }
            }

        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // On failure only the pending marker is cleared, and the header keeps whatever it showed
        // before.
        if (request == getDealCommentDetailReq) {
            getDealCommentDetailReq = null;
        }
    }

    @Override
    public void onRequestStart(MApiRequest request) {
    }

    @Override
    public void onRequestProgress(MApiRequest request, int progress, int total) {
    }
}
