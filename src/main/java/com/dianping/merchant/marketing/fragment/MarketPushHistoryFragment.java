/*
 * Shows a merchant's history of marketing pushes in a pull-to-refresh list, with a header that
 * summarises their total effect. Requests for the header summary, for list pages and for
 * cancelling a push go out through the mapi service. onRequestFinish and onRequestFailed tell the
 * replies apart by comparing each one against the stored request fields, so each field holds only
 * the in-flight request of its kind. The summary reply fills up to four header slots, and list
 * pages are appended to the adapter. Tapping a row opens its effect detail, and a successful
 * cancel or an OK result from the detail screen triggers a full refresh.
 */
package com.dianping.merchant.marketing.fragment;

import android.app.Activity;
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
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;

public class MarketPushHistoryFragment extends BasePtrListFragment {
	
	public static final String CancelPushUrl="https://apie.dianping.com/gm/accusolution/cancelaccusolution.mp";

	/**
	 * Request code for the detail screen; onActivityResult refreshes only when this code comes
	 * back with RESULT_OK.
	 */
	public static final int PUSH_DETAIL = 476;


	/**
	 * In-flight list-page request, compared by identity in the callbacks and set to null once it
	 * is answered or fails.
	 */
	MApiRequest getListReq;

	/**
	 * In-flight header summary request, cleared in either callback.
	 */
	MApiRequest queryTotalEffectReq;

	/**
	 * In-flight cancel request; a successful reply refreshes the whole screen.
	 */
	MApiRequest cancelReq;

	BaseDPAdapter adapter;

	private TextView subTitle;
    private ImageView info;//问号
	private LinearLayout[] detailLinear;
	private TextView[] title, num;
	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the base class's onActivityCreated, so listView is touched only after that
		// call.
		initView();
	}

	private void initView() {
		// Only a pull from the top refreshes; further pages are requested through the adapter's
		// loadNextData.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);



		// Only the header summary is requested here; list pages come through loadNextData or
		// onPullToRefresh.
		getQueryTotalEffect();
	}

	@Override
	protected void onPullToRefresh() {
		// Clears the adapter before page 0 is requested, so fresh rows are not appended after
		// stale ones.
		adapter.reset(true);
		getQueryTotalEffect();
		getList(0);
	}

	private void setHeader(DPObject dpResultHeader) {
		final DPObject[] detailList = dpResultHeader.getArray("List");
		// The header is inflated only while the list holds at most one header view. Later
		// refreshes therefore reuse the slot views found here instead of stacking a second header.
		if (listView.getRefreshableView().getHeaderViewsCount() <= 1) {
			View header = getActivity().getLayoutInflater().inflate(
					R.layout.market_push_history_avtivity_header, null);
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
		// Precondition: the summary list holds at most four entries, one per slot, and at least
		// one, because entry 0 supplies the subtitle. Slots past the list's length keep whatever
		// visibility they had before.
		if (detailList != null) {
			for (int i = 0; i < detailList.length; i++) {
				detailLinear[i].setVisibility(View.VISIBLE);
				title[i].setText(detailList[i].getString("EffectTitle"));
				num[i].setText(detailList[i].getString("EffectValue"));
			}
			subTitle.setText(detailList[0].getString("ExtraDesc"));
			// The info icon opens a dialog built from the summary list captured here; each refresh
			// replaces the listener with the newest list.
			info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OtherUtils.showPushInfoAlert(getActivity(),detailList);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DPObject obj = (DPObject) parent.getItemAtPosition(position);
		// Only rows whose DPObject is of this type open the detail screen; any other item is
		// ignored.
		if (DSUtils.isDPObjectof(obj, "AccuSolutionEffectDetailDo")) {
			GAHelper instance = GAHelper.instance();
			instance.contextStatisticsEvent(getActivity(),
					"market_push_detail", null, "tap");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://marketsolutioneffectdetail"));
			intent.putExtra("accusolutioneffectdetaildo", obj);
			// The detail screen is started through the parent fragment's activity, using
			// PUSH_DETAIL as the request code.
			getParentFragment().getActivity().startActivityForResult(intent,
					PUSH_DETAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PUSH_DETAIL && resultCode == Activity.RESULT_OK) {
			onPullToRefresh();
		}
	}

	private void getQueryTotalEffect() {
		// Posts type=2 to the effect-summary endpoint; the reply reaches setHeader through
		// onRequestFinish.
		queryTotalEffectReq = mapiPost(
				"https://apie.dianping.com/gm/accusolution/queryeffectdetail.mp",
				this, "type", "2");
		mapiService().exec(queryTotalEffectReq, this);
	}

	private void getList(int startIndex) {
		// startIndex is sent as a decimal string, and 0 asks for the first page.
		getListReq = mapiPost( "https://apie.dianping.com/gm/accusolution/paginateaccusolutionlist.mp",
				this, "start", "" + startIndex);
		mapiService().exec(getListReq, this);
	}

	class ListAdapter extends BaseDPAdapter {
		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
            final BasicViewHolder viewHolder;

            if(convertView==null)
            {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.market_main_item,
                        parent, false);

                viewHolder=new BasicViewHolder();
                viewHolder.name1 = (TextView) convertView.findViewById(R.id.name1);
				viewHolder.nameYuan=(TextView) convertView.findViewById(R.id.name_yuan);
				viewHolder.name2=(TextView) convertView.findViewById(R.id.name2);
                viewHolder.date=(TextView)  convertView.findViewById(R.id.date);
                viewHolder.num=(TextView)  convertView.findViewById(R.id.num);
                viewHolder.type=(TextView)convertView.findViewById(R.id.type);
                viewHolder.status=(TextView)convertView.findViewById(R.id.status);
				viewHolder.cancel = (NovaButton)convertView.findViewById(R.id.cancel_market_push);
                convertView.setTag(viewHolder);
            }else
            {
                viewHolder=(BasicViewHolder)convertView.getTag();
            }

			// Each list item wraps the solution record under AccurateMarketSolutionDo, and every
			// row field is read from that inner object.
			final DPObject marketSolutionDo = ((DPObject) getItem(position)).getObject("AccurateMarketSolutionDo");

			viewHolder.num.setText("浏览人数: " + marketSolutionDo.getString("VisitorNum"));
			// Both views are made visible again on every bind, because a recycled row may have
			// hidden them for a GiftType 4 item.
			viewHolder.name2.setVisibility(View.VISIBLE);
			viewHolder.nameYuan.setVisibility(View.VISIBLE);

			// A GiftType 4 row shows only GiftName in name1 and hides the amount suffix and the
			// second name. Any other row shows DiscountAmount with GiftName beside it.
			if(marketSolutionDo.getInt("GiftType")==4)
			{
				viewHolder.name1.setText(marketSolutionDo.getString("GiftName"));
				viewHolder.name2.setVisibility(View.GONE);
				viewHolder.nameYuan.setVisibility(View.GONE);
			}else{
				viewHolder.name1.setText(marketSolutionDo.getString("DiscountAmount"));
				viewHolder.name2.setText(marketSolutionDo.getString("GiftName"));
			}

			int canBeCanceled = marketSolutionDo.getInt("CanBeCanceled");//是否可以取消推送
			// The cancel button shows only when CanBeCanceled is 1. Its listener is replaced on
			// every bind, so a recycled row always cancels the solution id it currently shows.
			if (canBeCanceled == 1) {
				viewHolder.cancel.setVisibility(View.VISIBLE);
				viewHolder.cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showCancelAlert(marketSolutionDo.getInt("MarketSolutionId"));
					}
				});
			} else {
				viewHolder.cancel.setVisibility(View.GONE);
			}
			viewHolder.date.setText(marketSolutionDo.getString("Startime"));
			viewHolder.type.setText(marketSolutionDo.getString("SceneName"));
			viewHolder.status.setText(marketSolutionDo.getString("StatusStr"));
            int statusNum = marketSolutionDo.getInt("Status");
			// Status 0 is drawn orange, 1 and 2 green, and 3 gray.
			if (statusNum== 0) {
				viewHolder.status.setTextColor(getResources().getColor(
						R.color.orange));
			} else if (statusNum == 1) {
				viewHolder.status.setTextColor(getResources().getColor(
						R.color.text_green));
			} else if (statusNum== 2) {
				viewHolder.status.setTextColor(getResources().getColor(
						R.color.text_green));
			} else if (statusNum== 3) {
				viewHolder.status.setTextColor(getResources().getColor(
						R.color.font_gray));
			}
			
			return convertView;
		}



		@Override
		public void loadNextData(int startIndex) {
			// Called by the adapter for further pages; the reply is appended in onRequestFinish.
			getList(startIndex);
		}

        /**
         * Holds a row's views in the row's tag, so recycled rows skip findViewById.
         */
        public class BasicViewHolder{

			public  TextView name1, name2,	date,type,num,status,nameYuan;
			public NovaButton cancel;

        }

	}
	
	private void showCancelAlert(final int marketsolutionid)//取消推送
	{
		// Asks for confirmation first; only the positive button sends the cancel request, and the
		// negative one just closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("是否取消本次推送")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelPush(marketsolutionid);
					
					}
				}).setNegativeButton("取消", null).show();
	}
	
	private void cancelPush(int marketsolutionid)//取消推送
	{
		// The solution id is sent as a decimal string; on success the server's Content text is
		// toasted and the screen refreshes.
		cancelReq = mapiPost( "https://apie.dianping.com/gm/accusolution/cancelaccusolution.mp",
				this, "marketsolutionid", ""+marketsolutionid);
		mapiService().exec(cancelReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == queryTotalEffectReq) {
			queryTotalEffectReq = null;
			// The reply result is cast directly to DPObject and handed to setHeader.
			setHeader((DPObject) response.result());
		} else if (request == getListReq) {
			getListReq = null;
			DPObject dpDealListResult = (DPObject) response.result();
			// A null error text tells the adapter that this is a successful page.
			adapter.appendList(dpDealListResult, null);
			if (listView != null) {
				// Ends the refresh indicator once the page has been appended.
				listView.onRefreshComplete();
			}
		} else if (request==cancelReq){
			cancelReq = null;
			showToast(((DPObject) response.result()).getString("Content"));
			// Reloads the header and the list so they show the server state after the cancel.
			onPullToRefresh();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == queryTotalEffectReq) {
			queryTotalEffectReq = null;
		} else if (request == getListReq) {
			getListReq = null;
			// Hands the adapter a null page together with the server's message as the error text.
			adapter.appendList(null, response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}else if (request==cancelReq){
			cancelReq = null;
		}
		// Every failure, whatever the request kind, also shows the server message as a toast.
		showToast(response.message().content());
	}

}
