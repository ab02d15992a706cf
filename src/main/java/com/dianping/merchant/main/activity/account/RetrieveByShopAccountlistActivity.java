/*
 * Lists the accounts linked to a shop so the user can pick one to recover. The shop id comes from
 * the launching intent, and without it the screen closes. Pages are requested only from the
 * adapter's loadNextData; each request posts shopid and the page start, and its result or error
 * message is appended to the adapter. Tapping an account that has a bound phone stores the row and
 * requests a code with channel "3". On success the row's phone, international code and account id
 * go to the send-code screen with type "3". Rows without a phone show a dialog instead.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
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
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.DSUtils;
import com.dianping.utils.StringUtils2;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.PaladinResources;

/**
 * 通过商户（电话）找回密码
 */
public class RetrieveByShopAccountlistActivity extends BasePtrListActivity
		implements AdapterView.OnItemClickListener {
	/**
	 * Zero means the extra was missing; onCreate closes the screen in that case.
	 */
	int shopid;
	MApiRequestSpec sendCodeReq;
	MApiRequestSpec getAccountlistReq;
	BaseDPAdapter adapter;
	TextView point;
	/**
	 * Set in chooseFinish before the code request so that onRequestFinish can read the chosen
	 * row's fields when the asynchronous reply arrives.
	 */
	DPObject accountChoosed;

	static {
		PaladinResources.register("37516f5aedc38dd6a3e2c95b808b7fa0");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		// Pull-to-refresh is off; more rows arrive only through the adapter's paging.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new ShopAccountAdapter();
		listView.setAdapter(adapter);
		shopid = getIntent().getIntExtra("shopid", 0);
		// getIntExtra falls back to 0, so an absent extra and an explicit 0 both end here; the
		// return skips setting the hint text.
		if (shopid == 0) {
			showShortToast("缺少必要参数");
			finish();
			return;
		}
		point.setText("请选择需要找回的账号\n如果手机号错误，请联系责任销售修改");
	}

	private void initView() {
		point = (TextView) findViewById(R.id.point);
		((PullToRefreshListView) findViewById(R.id.list))
				.setOnItemClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(PaladinResources.resolve(R.layout.retrieve_accountlist_activity));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		// Positions whose item is not a ShopAccountShopInfo object are ignored.
		if (DSUtils.isDPObjectof(obj, "ShopAccountShopInfo")) {
			chooseFinish((DPObject) obj);
		}
	}

	private void getAccountlistReqList(int start) {
		// Numbers are sent as strings; start is the offset the adapter passes to loadNextData.
		getAccountlistReq = mapiPost("https://api.merchant.example/mapi/queryaccountshopinfo.mp",
				this, "shopid", shopid + "",
				"start", start + "");
		mapiService().exec(getAccountlistReq, this);
		showProgressDialog("正在获取商户列表...");
	}

	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
		dismissDialog();
		if (request == getAccountlistReq) {
			DPObject obj = (DPObject) response.getResult();
			// Success passes the page with a null message, and failure passes null with the error
			// text, so each call gives the adapter either data or an error.
			adapter.appendList(obj, null);
			getAccountlistReq = null;
		} else if (request == sendCodeReq) {
			sendCodeReq = null;
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://retrievesendcode"));
			i.putExtra("phone", accountChoosed.getString("PhoneNo"));
			i.putExtra("countrycode", accountChoosed.getString("InterCode"));
			i.putExtra("shopaccountid", accountChoosed.getString("ShopAccountId"));
			i.putExtra("type", "3");
			startActivityForResult(i, 1);
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
		dismissDialog();
		if (request == getAccountlistReq) {
			getAccountlistReq = null;
			adapter.appendList(null, response.getMsg().content());
		} else if (request == sendCodeReq) {
			sendCodeReq = null;
			showShortToast(response.getMsg().content());
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// The list request takes priority; a pending code request is aborted only when no list
		// request is pending.
		if (getAccountlistReq != null) {
			mapiService().abort(getAccountlistReq, this, true);
			getAccountlistReq = null;
		}
		else if (sendCodeReq != null) {
			mapiService().abort(sendCodeReq, this, true);
			sendCodeReq = null;
		}
	}

	private void chooseFinish(DPObject accountChoosed) {
		// An empty or missing phone stops recovery here because the next screen is given this
		// phone number; the alert only dismisses itself.
		if (!StringUtils2.isNotEmpty(accountChoosed.getString("PhoneNo"))) {
			DialogUtils.createAlertDialog(this,
					"该账号没有绑定手机号，无法找回密码，请联系责任销售绑定手机号", "", "确定", false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			this.accountChoosed = accountChoosed;
			sendCode(accountChoosed);
		}
	}

	/**
	 * Sends both the account id and the account name of the chosen row.
	 */
	private void sendCode(DPObject d) {
		sendCodeReq = mapiPost(
				"https://api.merchant.example/mapi/sendverifycodebyaccount.mp", this,
				"shopaccountid", d.getString("ShopAccountId"), 
				"accountname", d.getString("AccountName"), "channel", "3");
		mapiService().exec(sendCodeReq, this);
		showProgressDialog("正在发送验证码...");
	}

	class ShopAccountAdapter extends BaseDPAdapter {
		public class ViewHolder2 {
			public TextView shopNameTextView;
			public TextView accountNameTextView;
			public TextView phoneNoTextView;
			public TextView accountTypeTextView;
			private LinearLayout accountTypeImage;
		}

		@Override
		public View getDPItemView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder2 viewHolder;
			// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						PaladinResources.resolve(R.layout.byshop_account_list_item), parent, false);
				viewHolder = new ViewHolder2();
				viewHolder.shopNameTextView = (TextView) convertView
						.findViewById(R.id.shopname_textview);
				viewHolder.accountNameTextView = (TextView) convertView
						.findViewById(R.id.accountname_textview);
				viewHolder.phoneNoTextView = (TextView) convertView
						.findViewById(R.id.phoneno_textview);
				viewHolder.accountTypeTextView = (TextView) convertView
						.findViewById(R.id.accounttype_textview);
				viewHolder.accountTypeImage = (LinearLayout) convertView
						.findViewById(R.id.accounttype_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			DPObject item = (DPObject) getItem(position);
			String shopName = item.getString("ShopName");
			String accountName = item.getString("AccountName");
			// The phone number is shown only after StringUtils2.maskTail has masked it.
			viewHolder.phoneNoTextView.setText(StringUtils2.maskTail(item
					.getString("PhoneNo")));
			String userTypeStr = item.getString("UserTypeStr");
			int[] modules = item.getIntArray("Modules");
			// Cleared first because a recycled row still holds the previous item's icons.
			viewHolder.accountTypeImage.removeAllViews();
			// Each module code adds at most one 40 by 40 pixel icon with 5 pixel margins: 2 adds
			// the ding drawable, 4 adds the tuan drawable, and any other value adds nothing, so
			// [2, 7, 4] yields two icons.
			for (int i = 0; i < modules.length; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
				params.setMargins(5, 5, 5, 5);
				ImageView modulesImage = new ImageView(RetrieveByShopAccountlistActivity.this);
				modulesImage.setLayoutParams(params);
				switch (modules[i]){
				case 2:
					modulesImage.setBackgroundResource(PaladinResources.resolve(R.drawable.ding));
					viewHolder.accountTypeImage.addView(modulesImage);
					break;
				case 4:
					modulesImage.setBackgroundResource(PaladinResources.resolve(R.drawable.tuan));
					viewHolder.accountTypeImage.addView(modulesImage);
					break;
				}
			}

			viewHolder.shopNameTextView.setText(shopName);
			viewHolder.accountNameTextView.setText(accountName);
			viewHolder.accountTypeTextView.setText(userTypeStr);
			return convertView;
		}

		@Override
		public void loadNextData(int nextStart) {
			getAccountlistReqList(nextStart);
		}
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
}
