/*
 * Shows a paged, pull-to-refresh list of reviews for one deal group, under a header whose tabs
 * choose the review type. The deal object and review source come from the intent. Without either,
 * onCreate returns before the list is built. The adapter pages through loadNextData, which posts
 * the query with the current start, commentType and dealGroupId, and each reply is appended to the
 * adapter. Switching tab or pulling to refresh installs a new adapter, and a refresh also rebuilds
 * the header with the current tabIndex.
 */
package com.dianping.merchant.t.activity;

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
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.widget.CommentTitleTab;
import com.dianping.merchant.t.widget.CommentsDetailHeader;
import com.dianping.merchant.t.widget.FoldableLayout;
import com.dianping.merchant.t.widget.ReplyDialog;
import com.dianping.widget.ShopPower;
import com.dianping.widget.view.BaseDPAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 评价列表
 */
public class CommentsDetailActivity extends BasePtrListActivity {
	DPObject dealDeail;
	int reviewsource;
	String dealGroupId;

	ListView mListView;
	/**
	 * The review type sent to the server, set from the tab index through commentTypes.
	 */
	int commentType = 0;
	/**
	 * The selected tab, passed to a rebuilt header so that a refresh keeps the same tab.
	 */
	int tabIndex = 0;

	CommentsDetailHeader commentsDetailHeader;

	BaseDPAdapter adapter;

	/**
	 * Only the latest request is tracked, and replies to any other request are ignored.
	 */
	MApiRequest getCommentlistReq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dealDeail = (DPObject) getIntent().getParcelableExtra("DealGroupReviewOverviewDo");
		reviewsource = getIntent().getIntExtra("Reviewsource", 0);
		// Returning here leaves the list with no header and no adapter.
		if (dealDeail == null || reviewsource == 0) {
			return;
		}

		dealGroupId = "" + dealDeail.getInt("DealGroupId");
		// listView comes from the base class and may be null, in which case nothing is set up.
		if (listView != null) {
			mListView = listView.getRefreshableView();
			setHeader();

			adapter = new CommentListAdapter();

			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setAdapter(adapter);
		}
	}

	void setHeader() {
		commentsDetailHeader = new CommentsDetailHeader(CommentsDetailActivity.this, dealGroupId,
				dealDeail.getString("DealGroupShortTitle"), dealDeail.getString("Price"),
				dealDeail.getString("SaleBeginDate"), dealDeail.getString("AvgScore"), reviewsource, tabIndex);
		mListView.addHeaderView(commentsDetailHeader);

		commentsDetailHeader.setCommentbOnTabChangeListener(new CommentTitleTab.OnTabClickListener() {

			// Maps tab index to review type: tab 0 sends 0, tab 1 sends 2, tab 2 sends 3 and tab 3
			// sends 1.
			final int[] commentTypes = {0,2,3,1};

			@Override
			public void onTabClick(CommentTitleTab titleTab, View view, int index, int lastIndex) {
				commentType = commentTypes[index];
				tabIndex = index;
				// The adapter is replaced rather than cleared, so loading for the new type goes
				// through the new adapter's loadNextData.
				adapter = new CommentListAdapter();
				listView.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onPullToRefresh() {
		if (mListView != null) {
			// The old header is removed before setHeader adds a new one, so headers do not stack.
			mListView.removeHeaderView(commentsDetailHeader);
			setHeader();
			adapter = new CommentListAdapter();
			listView.setAdapter(adapter);
		}
	}

	private void getCommentlistReqList(int start) {
		// All values are sent as strings, and start comes from the adapter's paging.
		getCommentlistReq = mapiPost("https://api.e.dianping.com/shopmanage/app/querydealgroupreviewdetaillist.mp",
				CommentsDetailActivity.this, "reviewsource", "" + reviewsource, "start", "" + start, "reviewtype", ""
						+ commentType, "dealgroupid", dealGroupId);
		mapiService().exec(getCommentlistReq, CommentsDetailActivity.this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == getCommentlistReq) {
			getCommentlistReq = null;
			DPObject dpCommentListResult = (DPObject) response.result();
			// appendList gets the result here. On failure it gets a null list and the server
			// message instead.
			adapter.appendList(dpCommentListResult, null);
			if (listView != null) {
				// Ends the pull-to-refresh state whether the page loaded or failed.
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getCommentlistReq) {
			getCommentlistReq = null;
			adapter.appendList(null, response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	class CommentListAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(final int position, View convertView, ViewGroup parent) {
			BasicViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
				viewHolder = new BasicViewHolder();
				viewHolder.userName = (TextView) convertView.findViewById(R.id.user);
				viewHolder.commentTime = (TextView) convertView.findViewById(R.id.date);
				viewHolder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
				viewHolder.commentDetail = (FoldableLayout) convertView.findViewById(R.id.content);
				viewHolder.shopPower = (ShopPower) convertView.findViewById(R.id.shop_power);
				viewHolder.vg_reply_tip = (ViewGroup) convertView.findViewById(R.id.vg_reply_tip);
				viewHolder.vg_reply_button_content = (ViewGroup) convertView.findViewById(R.id.vg_reply_button_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BasicViewHolder) convertView.getTag();
				// A recycled row's FoldableLayout is reset so the fold state of the previous
				// review does not carry over.
				viewHolder.commentDetail.reset();
			}
			final DPObject obj = (DPObject) getItem(position);
			// The score is rounded down to a multiple of 10, so 47 becomes 40. Values outside 10
			// to 50 show as 0.
			int starValue = obj.getInt("Score") / 10 * 10;
			if (starValue < 10 || starValue > 50) {
				starValue = 0;
			}
			viewHolder.shopPower.setPower(starValue);

			viewHolder.userName.setText(obj.getString("UserNickName"));
			viewHolder.commentTime.setText(obj.getString("LastDate"));
			viewHolder.commentDetail.setText(obj.getString("ReviewBody"));

			// The reply area is hidden only when replying is not allowed (CanReplay 0) and no
			// merchant reply exists.
			if (obj.getInt("CanReplay") == 0 && TextUtils.isEmpty(obj.getString("MerchantReplyBody"))) {
				viewHolder.vg_reply_button_content.setVisibility(View.GONE);
			} else {
				viewHolder.vg_reply_button_content.setVisibility(View.VISIBLE);

				// A CanReplay value other than 0 or 1 leaves the tip's visibility as the recycled
				// row had it.
				if (obj.getInt("CanReplay") == 0) {
					viewHolder.vg_reply_tip.setVisibility(View.GONE);
				} else if (obj.getInt("CanReplay") == 1) {
					viewHolder.vg_reply_tip.setVisibility(View.VISIBLE);
					// The listener captures this row's obj, so a recycled view gets a new listener
					// on each bind.
					viewHolder.vg_reply_tip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ReplyDialog.show(CommentsDetailActivity.this, obj.getInt("ReviewId"), reviewsource,
									dealGroupId);
						}
					});

				}
				if (!TextUtils.isEmpty(obj.getString("MerchantReplyBody"))) {
					viewHolder.tv_reply_content.setVisibility(View.VISIBLE);
					SpannableStringBuilder ssb;
					ssb = new SpannableStringBuilder("商家回应：" + obj.getString("MerchantReplyBody"));
					// Colours the first four characters, 商家回应, and leaves the full-width colon in
					// the default colour.
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 0, 4,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					viewHolder.tv_reply_content.setText(ssb);
				} else {
					viewHolder.tv_reply_content.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		@Override
		public void loadNextData(int start) {
			getCommentlistReqList(start);
		}

		/**
		 * Caches the row's child views in the view's tag so findViewById runs only when a row is
		 * inflated.
		 */
		public class BasicViewHolder {
			public TextView userName;
			public TextView commentTime;
			public FoldableLayout commentDetail;
			public TextView tv_reply_content;
			public ShopPower shopPower;
			public ViewGroup vg_reply_tip;
			public ViewGroup vg_reply_button_content;

		}

	}
}
