/*
 * Order form for a startup purchase. It prefills contact, phone and QQ from an order-info object
 * and a shop-id list carried by the launching intent. Once the input is valid it posts them to a
 * create-order API, then hands the created order to a payment screen through a dpmer URL. The
 * created order is merged into mStartupOrderInfo under "OrderInfo", so a later submit sends its
 * OrderId as oldorderid. A broadcast receiver is registered in onCreate and removed in onDestroy,
 * which also aborts any pending request.
 */
package com.dianping.merchant.membercard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.membercard.receivers.WeLifeOrderPaySuccessReceiver;
import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaTextView;

public class CreateWeLifeOrderActivity extends MerchantActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	static final String PROTOCOL_CONTENT_URL = "http://e.merchant.example/mc/showWelifeAgree";
	private TextView mShopListTextView;
	private EditText mContactEditText;
	private EditText mPhoneEditText;
	private EditText mQQEditText;
	private CheckBox mProcotolCheckBox;
	private NovaTextView mProcotolContentButton;
	private NovaButton mConfirmButton;
	private TextView mShopListArrowIndicator;
	/**
	 * Shop ids taken from the intent extras; their count fills the shop label, and they are sent
	 * comma-joined.
	 */
	private int[] selectedShops;

	/**
	 * Starts as the order info passed in, and after a successful create also holds the server's
	 * order under "OrderInfo".
	 */
	private DPObject mStartupOrderInfo;
	private MApiRequest mCreateOrdeRequest;
    private WeLifeOrderPaySuccessReceiver mReceiver;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		initView();
		initOrderInfo();

        mReceiver = new WeLifeOrderPaySuccessReceiver(this);
        registerReceiver(mReceiver, WeLifeOrderPaySuccessReceiver.getThisIntent());
	}
	
	private void initView() {
		mShopListTextView = (TextView)findViewById(R.id.shop_list_textview);

		mContactEditText = (EditText)findViewById(R.id.contact);
		mPhoneEditText = (EditText)findViewById(R.id.phone);
		mQQEditText = (EditText)findViewById(R.id.qq);
		mShopListArrowIndicator = (TextView)findViewById(R.id.shop_list_indicator);

		mProcotolContentButton = (NovaTextView)findViewById(R.id.protocol_content_textview);
		mProcotolCheckBox = (CheckBox)findViewById(R.id.protocol_checkbox);

		mConfirmButton = (NovaButton)findViewById(R.id.confirm_button);

		mConfirmButton.setOnClickListener(this);
		mProcotolContentButton.setOnClickListener(this);
		mProcotolCheckBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onDestroy() {
		if (mCreateOrdeRequest != null) {
			// Aborting stops the pending request from calling back into this activity after it is
			// destroyed.
			mapiService().abort(mCreateOrdeRequest, this, true);
			mCreateOrdeRequest = null;
		}

        unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_create_we_life_order);
	}
	
	private void initOrderInfo() {
		// Both extras are read without checks, so the launching intent must carry the shop array
		// and the order info.
		selectedShops = getIntent().getExtras().getIntArray("com.dianping.merchant.membercard.activity.WeLifeOrderShopListActivity.selected.shops");
		mStartupOrderInfo = (DPObject)getIntent().getExtras().get("com.dianping.merchant.membercard.activity.WeLifeOrderShopListActivity.order.info");
		
		updateOrderInput();
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		DPObject orderInfo = (DPObject)response.result();
		dismissProgressDialog();
		startPay(orderInfo);
	}
	
	private void startPay(DPObject orderInfo) {
		if (orderInfo != null) {
			// DPObject is rebuilt through edit and generate, and the new object replaces the field
			// so oldOrderId can see the order.
			mStartupOrderInfo = mStartupOrderInfo.edit().putObject("OrderInfo", orderInfo).generate();
			DPObject order = mStartupOrderInfo.getObject("OrderInfo");
			int dealOrderId = order.getInt("DealOrderId");
			int productCode = order.getInt("ProductCode");
			pay(dealOrderId, productCode);
		}
	}
	
	private void pay(int dealOrderId, int productcode) {
		final String url = String.format("dpmer://minipayorder?orderid=%d&productcode=%d&callbackfailurl=%s", dealOrderId, productcode, "dpmer://welifeorderpayfail");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		String phone = mPhoneEditText.getText().toString();
		// The phone travels as the "phone" query value, which is the parameter the success screen
		// reads.
		final String callBackUrl = String.format("%s?phone=%s", "dpmer://welifeorderpaysuccess", phone);
		intent.putExtra("callbackurl", callBackUrl);
		startActivity(intent);
	}

	private void updateOrderInput() {
		// Example: three selected shops show "3家门店".
		mShopListTextView.setText(String.format("%s家门店", selectedShops.length));
		String qq = mStartupOrderInfo.getString("Qq");
		if (!android.text.TextUtils.isEmpty(qq)) {
			mQQEditText.setText(qq);
		}
		
		String name = mStartupOrderInfo.getString("Name");
		if (!android.text.TextUtils.isEmpty(name)) {
			mContactEditText.setText(name);
		}
		
		String mobileNo = mStartupOrderInfo.getString("MobileNo");
		if (!android.text.TextUtils.isEmpty(mobileNo)) {
			mPhoneEditText.setText(mobileNo);
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_button) {
			confirmButtonClicked();
		} else if (v.getId() == R.id.protocol_content_textview) {
			showProcotolContent();
		}
	}
	
	private void showProcotolContent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
		intent.putExtra("url", PROTOCOL_CONTENT_URL);
		startActivity(intent);
	}
	
	private void confirmButtonClicked() {
		// The confirm button is enabled only while the protocol box is checked, so validation here
		// covers only the text fields.
		if (!checkInputValues()) {
			showInputHintDialog();
		} else {
			String phone = mPhoneEditText.getText().toString();
			String name = mContactEditText.getText().toString();
			String qq = mQQEditText.getText().toString();
			createOrder(phone, name, qq);
		}
	}
	
	private void createOrder(String phone, String name, String qq) {
		// The value is 0 until a previous create call in this screen has returned an order.
		String oldOrderId = String.valueOf(oldOrderId());
		String cityId = String.valueOf(DPApplication.instance().cityConfig().locationCity().id());

		Uri.Builder builder = Uri.parse("http://api.merchant.example/mc/order/createstartuporder.mp").buildUpon();
		mCreateOrdeRequest = mapiPost(builder.toString(), this, "edper", accountService().edper(),
				"shopidlist", shopList(), "qq", qq,"mobileno", phone, "name", name,
				"oldorderid", oldOrderId, "cityid", cityId);
		mapiService().exec(mCreateOrdeRequest, this);
		showProgressDialog("正在创建订单...");
	}
	
	private String shopList() {
		final StringBuilder stringBuilder = new StringBuilder();
		// Example: ids {5, 9} build "5,9," and the trailing comma is then removed, giving "5,9".
		for (int shopId : selectedShops) {
			stringBuilder.append(String.valueOf(shopId));
			stringBuilder.append(",");
		}
		//去除最后的逗号
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		return stringBuilder.toString();
	}
	
	private int oldOrderId() {
		int oldOrderId = 0;

		if (mStartupOrderInfo != null) {

			DPObject orderInfo = mStartupOrderInfo.getObject("OrderInfo");
			if (orderInfo != null) {
				oldOrderId = orderInfo.getInt("OrderId");
			}
		}
		
		return oldOrderId;
	}
	
	private void showInputHintDialog() {
		// Phone is checked before contact, so when both are missing only the phone alert appears.
		if (!isPhoneInput()) {
			showAlert("请输入联系电话", "* 是必填信息哦", "我知道了", null, null, null);
		} else if(!isContactInput()){
			showAlert("请输入联系人", "* 是必填信息哦", "我知道了", null, null, null);
		}
	}
	
	private boolean checkInputValues() {
		return isContactInput() && isPhoneInput();
	}
	
	private boolean isContactInput() {
		return !TextUtils.isEmpty(mContactEditText.getText().toString());
	}

	private boolean isPhoneInput() {
		String phone = mPhoneEditText.getText().toString();
		// Exactly 11 characters are required; "1380000000" (10 digits) fails.
		return !TextUtils.isEmpty(phone) && phone.length() == 11;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateConfirmButtonStatus(isChecked);
	}
	
	private void updateConfirmButtonStatus(boolean isChecked) {
		mConfirmButton.setEnabled(isChecked);
	}

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();

        showShortToast(response.message().content());
        // The confirming button resubmits through confirmButtonClicked, which validates the fields
        // again before posting.
        showAlert("出错了", "请重试", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmButtonClicked();
            }
        }, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }
}
