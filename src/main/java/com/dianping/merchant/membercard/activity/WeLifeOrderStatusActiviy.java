/*
 * Shows the summary of an order already placed: the shop count, the total price and a tip built
 * from the phone number. onCreate first reads an optional "order" extra. If one is present it is
 * rendered directly; otherwise the order query is sent to the server and the response is rendered.
 */
package com.dianping.merchant.membercard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.membercard.utils.ConstantUtils;

/**
 * 
 * 微营销订单状态界面（查看用户已经下单的内容）
 */
public class WeLifeOrderStatusActiviy extends MerchantActivity {
	private TextView mOrderInfoTipTextView;
	private TextView mServiceContentTextView;

	private TextView mAmountTextView;
	private TextView mSumPriceTextView;
	private TextView mOrderStatusTextView;
	private DPObject mStartupOrderInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent();
		initView();
		if (mStartupOrderInfo != null) {// 已传入订单信息，直接渲染页面即可
			updateOrderContent(mStartupOrderInfo);
		} else { // 未传入订单信息，需要获取订单信息
			fetchOrderInfo();
		}
	}

	private void initView() {
		mServiceContentTextView = (TextView) findViewById(R.id.service_content_textview);
		mAmountTextView = (TextView) findViewById(R.id.shop_amount_textview);
		mSumPriceTextView = (TextView) findViewById(R.id.price_amount_textview);
		mOrderStatusTextView = (TextView) findViewById(R.id.order_status_content_textview);
		mOrderInfoTipTextView = (TextView) findViewById(R.id.order_info_tip_textview);
	}

	private void parseIntent() {
		Intent i = getIntent();
		// 获取intent中传入的订单信息（DPObject）
		Bundle extras = i.getExtras();
		// Extras may be null when the activity is started without any. The order then stays null,
		// and onCreate fetches instead.
		DPObject order = extras == null ? null : (DPObject) extras.getParcelable(
				"order");
		if (order != null) {
			mStartupOrderInfo = order;
		}
	}

	@Override
	public void onSetContentView() {

		setContentView(R.layout.activity_we_life_order_status);
	}

	/**
	 * 从服务器端根据edper查找订单信息
	 */
	private void fetchOrderInfo() {
		Uri.Builder builder = Uri.parse("https://api.merchant.example/mc/order/queryorderinfo.mp")
				.buildUpon();
		// The query is keyed by the account's edper and is not cached. The request object is not
		// kept, and either callback dismisses the progress dialog.
		builder.appendQueryParameter("edper", accountService().edper());
		MApiRequest request = mapiGet(builder.toString(),
				WeLifeOrderStatusActiviy.this, CacheType.DISABLED);
		mapiService().exec(request, WeLifeOrderStatusActiviy.this);
		showProgressDialog("正在加载...");
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// 如果服务请求成功，获取订单信息
		DPObject orderInfo = (DPObject) response.result();
		dismissProgressDialog();
		updateOrderContent(orderInfo);
	}

	private void updateOrderContent(DPObject orderInfo) {
		// Shop count and price come from the nested OrderInfo object, while MobileNo is read from
		// the outer object. If OrderInfo is absent, nothing on screen changes.
		DPObject order = orderInfo.getObject("OrderInfo");
		if (order != null) {
			int amount = order.getInt("Amount");
			String sumPrice = order.getString("SumPrice");
			// The phone number is formatted first and then placed into the purchased-startup tip
			// text.
			String maskedPhone =ConstantUtils.formatPhoneNumber(orderInfo
					.getString("MobileNo"));
			String desc=ConstantUtils.formatPurchasedStartupTip(maskedPhone);
			mOrderInfoTipTextView.setText(desc);
			mAmountTextView.setText(String.valueOf(amount));
			mSumPriceTextView.setText(sumPrice);
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		// On failure, the alert offers a retry that sends a fresh query, or closes the screen.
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
}
