/*
 * Lists the shops of a marketing order grouped by status, and lets the merchant pick shops not yet
 * opened to start an order for. onCreate binds the views, requests the order info from the server
 * and registers a payment-success receiver that onDestroy unregisters. When the response arrives,
 * handlerOrderInfo keeps it in mStartupOrderInfo, and setupShopListView splits its ShopList by
 * status code into three sections, hiding each empty one. Only the unopened section is selectable:
 * its row clicks, the select-all header and the bottom button share one ShopListSelectAdapter, and
 * noticeRelatedShow keeps the header checkbox and the button in step with it.
 */
package com.dianping.merchant.membercard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.membercard.adapter.ShopListNoSelectAdapter;
import com.dianping.merchant.membercard.adapter.ShopListSelectAdapter;
import com.dianping.merchant.membercard.enums.ShopOrderStatus;
import com.dianping.merchant.membercard.receivers.WeLifeOrderPaySuccessReceiver;
import com.dianping.merchant.membercard.utils.ConstantUtils;
import com.dianping.merchant.membercard.utils.WeLifeOrderShopListUtils;
import com.dianping.merchant.membercard.utils.WeLifeUtils;
import com.dianping.widget.MeasuredListView;
import com.dianping.widget.view.NovaButton;

import java.util.List;
import java.util.Map;

/**
 * 微生活营销订单中商户的展示列表
 */
public class WeLifeOrderShopListActivity extends MerchantActivity {
	private MeasuredListView mUnOpenShopListView;
	private TextView mUnOpenShopTextView;

	private TextView mOpenedShopTextView;
	private MeasuredListView mOpenedShopListView;


	private TextView mOpeningShopTextView;
	private TextView mOpeningShopListDesc;
	private MeasuredListView mOpeningShopListView;


	private CheckBox mAllShopCheckBox;
	private RelativeLayout mUnOpenHeadLayout;
	private NovaButton mShopListBottomButton;


	/**
	 * Kept so onDestroy can abort a query that is still running.
	 */
	private MApiRequest mQueryOrderInfoRequest;
	private WeLifeOrderPaySuccessReceiver mReceiver;
	private TextView hotline;
	/**
	 * Last order info received. handleOpeningShop reads MobileNo from it and the bottom button
	 * passes it on, so it must be set before setupShopListView runs.
	 */
	private DPObject mStartupOrderInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		fetchOrderInfo();
		// The receiver is given this activity. It is registered here and unregistered in
		// onDestroy, so the two calls stay paired.
		mReceiver = new WeLifeOrderPaySuccessReceiver(this);
		registerReceiver(mReceiver, WeLifeOrderPaySuccessReceiver
				.getThisIntent());
	}

	private void initView() {
		mShopListBottomButton = (NovaButton) findViewById(R.id.list_bottom_button);
		mUnOpenShopTextView = (TextView) findViewById(R.id.unOpenTextView);
		mUnOpenShopListView = (MeasuredListView) findViewById(R.id.unOpenList);
		mOpeningShopTextView = (TextView) findViewById(R.id.openingTextView);
		mOpeningShopListDesc = (TextView) findViewById(R.id.openingDesc);
		mOpeningShopListView = (MeasuredListView) findViewById(R.id.openingList);
		mOpenedShopTextView = (TextView) findViewById(R.id.openedTextView);
		mOpenedShopListView = (MeasuredListView) findViewById(R.id.openedList);
		mAllShopCheckBox = (CheckBox) findViewById(R.id.allShopCheck);
		mUnOpenHeadLayout = (RelativeLayout) findViewById(R.id.unOpenHead);
		hotline=(TextView)findViewById(R.id.hotline);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.welife_order_shop_list);
	}

	@Override
	public void onDestroy() {
		if (mQueryOrderInfoRequest != null) {
			// Cancels a query that may still be running before the activity goes away, then clears
			// the field.
			mapiService().abort(mQueryOrderInfoRequest,
					WeLifeOrderShopListActivity.this, true);
			mQueryOrderInfoRequest = null;
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void fetchOrderInfo() {
		Uri.Builder builder = Uri.parse("https://api.merchant.example/mc/order/queryorderinfo.mp")
				.buildUpon();
		// The account's edper is the only query parameter, and caching is disabled so each load
		// goes to the server.
		builder.appendQueryParameter("edper", accountService().edper());
		mQueryOrderInfoRequest = mapiGet(builder.toString(),
				WeLifeOrderShopListActivity.this, CacheType.DISABLED);
		mapiService().exec(mQueryOrderInfoRequest,
				WeLifeOrderShopListActivity.this);
		// The dialog is shown after exec, and both result callbacks dismiss it.
		showProgressDialog("正在加载...");
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Only one request is ever issued, so the result is not matched against
		// mQueryOrderInfoRequest. A null result is dropped by handlerOrderInfo.
		DPObject orderInfo = (DPObject) response.result();
		dismissProgressDialog();
		handlerOrderInfo(orderInfo);
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		// The server's message is shown as a toast, then the alert offers a retry that issues a
		// fresh query, or closes the screen.
		showShortToast(response.message().content());
		showAlert("出错了", "请重试", true, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetchOrderInfo();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	private void handlerOrderInfo(DPObject orderInfo) {
		if (orderInfo != null) {
			mStartupOrderInfo = orderInfo;
			setupShopListView(mStartupOrderInfo);
		}
	}

	/**
	 * 根据相应的门店状态进行显示
	 * 
	 * @param mStartupOrderInfo
	 */
	private void setupShopListView(DPObject mStartupOrderInfo) {

		// Groups ShopList by status code. Map.get yields null for a status with no shops, and each
		// handler tests its list with WeLifeUtils.isEmpty before touching it.
		Map<Integer, List<DPObject>> shopList = WeLifeOrderShopListUtils
				.splitShopList(mStartupOrderInfo.getArray("ShopList"));

		init();

		handleUnOpenShop(shopList.get(ShopOrderStatus.UN_OPENED.getCode()));

		handleOpeningShop(shopList.get(ShopOrderStatus.OPENING.getCode()));

		handleOpenedShop(shopList.get(ShopOrderStatus.OPENED.getCode()));
	}

	private void init() {
		hotline.setOnClickListener(getPhoneCall());
	}

	private void handleOpenedShop(List<DPObject> list) {
		// An empty opened group hides only its heading text.
		if (WeLifeUtils.isEmpty(list)) {
			setHidden(mOpenedShopTextView);

		} else {
			ShopListNoSelectAdapter shopListSelectAdapter = new ShopListNoSelectAdapter(
					list, WeLifeOrderShopListActivity.this);
			mOpenedShopListView.setAdapter(shopListSelectAdapter);
			shopListSelectAdapter.notifyDataSetChanged();
		}
	}

	private void handleOpeningShop(List<DPObject> list) {
		if (WeLifeUtils.isEmpty(list)) {
			setHidden(mOpeningShopTextView);
			setHidden(mOpeningShopListDesc);
		} else {
			ShopListNoSelectAdapter shopListSelectAdapter = new ShopListNoSelectAdapter(
					list, WeLifeOrderShopListActivity.this);
			mOpeningShopListView.setAdapter(shopListSelectAdapter);
			shopListSelectAdapter.notifyDataSetChanged();
			
			// The tip is built from the order's MobileNo after ConstantUtils.formatPhoneNumber, so
			// it depends on the field set in handlerOrderInfo.
			String openingDesc = ConstantUtils
					.formatPurchasedStartupTip(ConstantUtils
							.formatPhoneNumber(mStartupOrderInfo
									.getString("MobileNo")));
			mOpeningShopListDesc.setText(openingDesc);
		}
	}

	private View.OnClickListener getPhoneCall() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm button dismisses the dialog and opens the dialer with a tel: URI
				// through ACTION_VIEW.
				showAlert("提示",
						"确认拨打微生活服务热线 \r\n 400-123-4567 ？",
						true, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse("tel:4001234567"));
								startActivity(intent);
							}
						}, null);
				
			}
		};
	}

	private void setHidden(View textView) {
		textView.setVisibility(View.GONE);
	}

	private void handleUnOpenShop(List<DPObject> orderList) {
		// With no unopened shops, the select-all header and the bottom button are hidden, since
		// nothing can be chosen.
		if (WeLifeUtils.isEmpty(orderList)) {
			setHidden(mUnOpenHeadLayout);
			mShopListBottomButton.setVisibility(View.GONE);

		} else {

			// Both flags are set because the click handlers keep their toggle state in the
			// selected flag, and noticeRelatedShow later sets selected and checked together.
			mAllShopCheckBox.setSelected(true); // 默认为全选状态
			mAllShopCheckBox.setChecked(true);
			final ShopListSelectAdapter shopListSelectAdapter = new ShopListSelectAdapter(
					orderList, WeLifeOrderShopListActivity.this);
			mUnOpenShopListView.setAdapter(shopListSelectAdapter);
			shopListSelectAdapter.notifyDataSetChanged();
			// 选择listview的item
			mUnOpenShopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.checkbox);
					// The row checkbox's selected flag is the toggle. Flipping it and then calling
					// select or unSelect keeps the adapter's selection matching the tap. For
					// example, tapping a selected row clears the flag and unSelect removes that
					// shop.
					checkBox.setSelected(!checkBox.isSelected());

					/**
					 * 选择，或反选
					 */
					if (checkBox.isSelected()) {
						shopListSelectAdapter.select((DPObject) shopListSelectAdapter.getItem(position));
					} else {
						shopListSelectAdapter.unSelect(shopListSelectAdapter.getItem(position));
					}

					/**
					 * 1 根据是否全选，设置全部复选框 2 根据是否有选项，设置底部button的状态
					 */
					noticeRelatedShow(shopListSelectAdapter);

				}
			});

			/**
			 * 全选按钮
			 */

			mUnOpenHeadLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the header flag and applies it to every row. noticeRelatedShow then
					// recomputes the flag from the adapter, so both end in the same state.
					mAllShopCheckBox.setSelected(!mAllShopCheckBox
							.isSelected());
					if (mAllShopCheckBox.isSelected()) {
						shopListSelectAdapter.selectAll();
					} else {
						shopListSelectAdapter.unSelectAll();
					}

					noticeRelatedShow(shopListSelectAdapter);
				}
			});

			mShopListBottomButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null result from getSelectedSet is treated as nothing chosen and blocks
					// the order with an alert.
					int[] selectedShops = shopListSelectAdapter
							.getSelectedSet();
					if (selectedShops == null) {
						showAlert("至少选择一个门店");
						return;
					}
					// The order info and the selected shop array go to the createwelifeorder deep
					// link under these full extra key strings.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("dpmer://createwelifeorder"));
					intent.putExtra(
							"com.dianping.merchant.membercard.activity.WeLifeOrderShopListActivity.order.info",
							mStartupOrderInfo);
					intent.putExtra(
							"com.dianping.merchant.membercard.activity.WeLifeOrderShopListActivity.selected.shops",
							selectedShops);

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Recomputes header and button state from the adapter after any change. The header is checked
	 * only when isSelectedAll holds, and the button is enabled unless isUnSelectedAll holds. For
	 * example, with three shops and two selected, the header clears and the button stays enabled.
	 * notifyDataSetChanged then redraws the rows.
	 */
	private void noticeRelatedShow(ShopListSelectAdapter shopListSelectAdapter) {
		mAllShopCheckBox.setSelected(shopListSelectAdapter.isSelectedAll());
		mAllShopCheckBox.setChecked(shopListSelectAdapter.isSelectedAll());
		mShopListBottomButton.setEnabled(!shopListSelectAdapter
				.isUnSelectedAll());
		shopListSelectAdapter.notifyDataSetChanged();
	}
}
