/*
 * Pull-to-refresh list of marketing scenes with a header of up to three push-effect figures. Three
 * requests are sent: effect figures, scene list pages and whether a message was already sent.
 * onRequestFinish and onRequestFailed tell them apart by comparing against the stored request
 * fields, which are cleared once handled. A tap on a scene's create button stores the scene in
 * objClicked, checks the send state, then opens one of two deep links with request code
 * CREATE_PUSH.
 */
package com.dianping.merchant.marketing.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.base.widget.ShopPower;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.NovaButton;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MarketMainFragment extends BasePtrListFragment {

	public static final String PushDetailUrl = "https://api.merchant.example/gm/accusolution/queryeffectdetail.mp";

	/**
	 * MarketComplexMainFragment checks for this code in onActivityResult.
	 */
	public static final int CREATE_PUSH = 453;
	private static final String MarketListUrl = "https://api.merchant.example/gm/accusolution/exactmarketinglist.mp";
	private static final String SendCodeUrl = "https://api.merchant.example/gm/solution/queryhassendcreatemsg.mp";

	private MApiRequest getPeopleNumReq;
	private MApiRequest getMarketListReq;
	private MApiRequest checkSendCodeReq;

	private TextView[] title;
	private TextView[] num;
	private ImageView info;

	private MarketListAdapter marketListAdapter;
	/**
	 * Holds the scene across the checkSendCode round trip, because the response does not name it;
	 * it is sent on as "marketdetail".
	 */
	private DPObject objClicked;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		marketListAdapter = new MarketListAdapter();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRefreshableView().setDividerHeight(0);
		listView.setAdapter(marketListAdapter);
		// Only the header figures are requested here; list pages are requested from
		// onPullToRefresh and loadNextData.
		getPeopleNum();
	}

	/**
	 * 设置顶部推送效果数字
	 * 
	 * @param detail
	 */
	private void setHeader(final DPObject detail) {
		final DPObject[] detailList = detail.getArray("List");
		// The header is inflated only while the list has one header view or fewer; later calls
		// reuse the stored title, num and info views.
		if (listView.getRefreshableView().getHeaderViewsCount() <= 1) {
			View parent = getActivity().getLayoutInflater().inflate(R.layout.market_main_activity_header, null);
			title = new TextView[] { (TextView) parent.findViewById(R.id.title0),
					(TextView) parent.findViewById(R.id.title1), (TextView) parent.findViewById(R.id.title2) };
			num = new TextView[] { (TextView) parent.findViewById(R.id.num0),
					(TextView) parent.findViewById(R.id.num1), (TextView) parent.findViewById(R.id.num2) };
			info = (ImageView) parent.findViewById(R.id.info);
			listView.getRefreshableView().addHeaderView(parent);
		}
		// At most three figures are shown: five entries fill all three slots, while two entries
		// fill the first two and leave the third with its earlier text.
		int max = 0;
		if (detailList.length <= 3)
			max = detailList.length;
		else
			max = 3;
		for (int i = 0; i < max; i++) {
			// Only the third title gets a ": " suffix.
			title[i].setText(detailList[i].getString("EffectTitle") + (i == 2 ? ": " : ""));
			num[i].setText(detailList[i].getString("EffectValue"));
		}
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alert gets the full list, including entries beyond the third.
				OtherUtils.showPushInfoAlert(getActivity(), detailList);
			}
		});
	}

	@Override
	protected void onPullToRefresh() {
		marketListAdapter.reset(true);
		getPeopleNum();
		getMarketList(0);
	}

	/**
	 * 拉取新的推送效果数字
	 */
	public void getPeopleNum() {
		// type "1" is the only parameter sent for the effect figures.
		getPeopleNumReq = mapiPost(PushDetailUrl, this, "type", "1");
		mapiService().exec(getPeopleNumReq, this);
	}

	/**
	 * 拉取新的营销活动列表
	 * 
	 * @param start
	 */
	public void getMarketList(int start) {
		getMarketListReq = mapiPost(MarketListUrl, this, "start", "" + start);
		mapiService().exec(getMarketListReq, this);
	}

	/**
	 * 查询是否已发送过短信
	 */
	private void checkSendCode() {
		checkSendCodeReq = mapiPost(SendCodeUrl, this);
		mapiService().exec(checkSendCodeReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == getPeopleNumReq) {
			getPeopleNumReq = null;
			// A response that arrives while listView is null is dropped.
			if (listView == null) {
				// do nothing
			} else {
				setHeader((DPObject) response.result());
			}
		} else if (request == getMarketListReq) {
			getMarketListReq = null;
			DPObject obj = (DPObject) response.result();
			if (listView == null) {
				// do nothing
			} else {
				// The "ScenesList" array of the response is appended to the adapter.
				marketListAdapter.appendList(obj, "ScenesList", null);
				listView.onRefreshComplete();
			}
		} else if (request == checkSendCodeReq) {
			checkSendCodeReq = null;
			DPObject dpResult = (DPObject) response.result();
			Uri uri = null;
			// 根据验证结果进入不同页面
			if (!dpResult.getBoolean("HasSendMsg")) {
				uri = Uri.parse("dpmer://marketsendcode");
			} else {
				uri = Uri.parse("dpmer://pmscenedetail");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra("phonedetail", dpResult);
			intent.putExtra("marketdetail", objClicked);
			// Started from the parent fragment's activity, so the CREATE_PUSH result reaches that
			// activity rather than this fragment.
			this.getParentFragment().getActivity().startActivityForResult(intent, CREATE_PUSH);
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getPeopleNumReq) {
			getPeopleNumReq = null;
		} else if (request == getMarketListReq) {
			getMarketListReq = null;
			if (listView == null) {
				// do nothing
			} else {
				listView.onRefreshComplete();
			}
		} else if (request == checkSendCodeReq) {
			checkSendCodeReq = null;
		}
		// A toast is shown for every failure, including failures of requests this fragment no
		// longer tracks.
		showToast(response.message().content());
	}

	public class MarketListAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.market_main_activity_item, null);
				viewHolder = new ViewHolder();
				viewHolder.help = (TextView) convertView.findViewById(R.id.help);
				viewHolder.type = (TextView) convertView.findViewById(R.id.type);
				viewHolder.num = (TextView) convertView.findViewById(R.id.num);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
				viewHolder.shopPower = (ShopPower) convertView.findViewById(R.id.shop_power);
				viewHolder.set = (NovaButton) convertView.findViewById(R.id.create_market_push);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The icon is hidden first because rows are recycled; only ScenesTag 1 (new) or 2
			// (hot) shows it again.
			viewHolder.icon.setVisibility(View.GONE);
			final DPObject obj = (DPObject) getItem(position);
			viewHolder.help.setText("适用商户: " + obj.getString("SuitableShopDesc") + "\n可享优惠形式: "
					+ obj.getString("MarketShape"));
			viewHolder.type.setText(obj.getString("ScenesName"));
			viewHolder.num.setText("" + obj.getInt("JoinShopCount"));
			ImageLoader.getInstance().displayImage(obj.getString("PicUrl"), viewHolder.picture);
			viewHolder.shopPower.setPower(obj.getInt("Score"));
			viewHolder.set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap overwrites objClicked, so after two quick taps the later scene is
					// sent with the single response.
					objClicked = obj;
					checkSendCode();
				}
			});
			int id = obj.getInt("ScenesTag");
			if (id == 1) {
				viewHolder.icon.setBackgroundResource(R.drawable.market_new);
				viewHolder.icon.setVisibility(View.VISIBLE);
			} else if (id == 2) {
				viewHolder.icon.setBackgroundResource(R.drawable.market_hot);
				viewHolder.icon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public void loadNextData(int nextStartIndex) {
			// The adapter asks for the next page with its own start index, which getMarketList
			// sends as a string.
			getMarketList(nextStartIndex);
		}

		public class ViewHolder {
			TextView help;
			TextView num;
			TextView type;
			ImageView picture;
			ImageView icon;
			ShopPower shopPower;
			NovaButton set;
		}
	}
}
