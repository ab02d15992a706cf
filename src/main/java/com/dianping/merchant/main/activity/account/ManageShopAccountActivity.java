/*
 * Lists managed shop accounts, optionally narrowed to one chosen shop, and lets the user add an
 * account or open one for editing. The list adapter pulls pages through loadNextData, which posts
 * a request with the start offset, the edper value and shopId. The response rows or the server's
 * error message are then appended to that adapter. A shop-selection broadcast updates shopId and
 * the header, then swaps in a fresh adapter. An OK result from the add or edit screens also swaps
 * the adapter. getAccountlistReq holds the one pending request so the finish, failure and cancel
 * callbacks can match it.
 */
package com.dianping.merchant.main.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ManageShopAccountActivity extends BasePtrListActivity implements View.OnClickListener {

	/**
	 * Despite the RESULT_ prefix, these three values serve as request codes for
	 * startActivityForResult and are matched against requestCode in onActivityResult.
	 */
	public static int RESULT_SELECTSHOP;
	public static int RESULT_ADDACCOUNT;
	public static int RESULT_EDITACCOUNT;

	private TextView shopNameTextView;
	/**
	 * Sent as the shopid parameter; "0" is the value used when no shop has been chosen.
	 */
	private String shopId;
	private BaseDPAdapter adapter;

	static {
		b.a("b89ce960e5e0b82bcb5ed9b4c3ebd3fd");
		RESULT_SELECTSHOP = 16191;
		RESULT_ADDACCOUNT = 20303;
		RESULT_EDITACCOUNT = 24415;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Starts as "0" so the first page request always carries a shopid before any shop is
		// picked.
		shopId = "0";
		// Pull-to-refresh is turned off, so rows arrive only through the adapter's paging calls.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AccountListAdapter();
		listView.setAdapter(adapter);

		// The receiver listens only for the shop-chosen action sent back by the shop picker that
		// onClick opens.
		if (getApplicationContext() != null)
			BroadcastUtils.registerActions(this, shopSelectReceiver,
					"SHOP_CHOOSED_FROM_SHOPMANAGER_BY_SEARCHKEY");
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(shopSelectReceiver);
		super.onDestroy();
	}

	private void initView() {
		shopNameTextView = (TextView) findViewById(R.id.shop_name_textview);
		findViewById(R.id.btn_add).setOnClickListener(this);
		findViewById(R.id.shop_options_view).setOnClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.manage_shopaccount_activity));
	}

	@Override
	public void onClick(View v) {
		// Adding goes through startActivityForResult so a successful add reloads the list in
		// onActivityResult.
		if (v.getId() == R.id.btn_add) {
			this.startActivityForResult(
					"dpmer://addshopaccount",
					RESULT_ADDACCOUNT);
		} else if (v.getId() == R.id.shop_options_view) {
			try {
				// The bundle key is URL-encoded because it contains its own "/" and "?"
				// characters, which would otherwise be read as part of the outer URI. The selected
				// shop comes back later as a broadcast, not as an activity result.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("dpmer://mtapicasso?url="
								+ URLEncoder.encode(
										"key://MTAParrotPicassoJS/src/citysearch/MerchantCommonSelectShop-bundle.js?notitlebar=1",
										"UTF-8"))));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch only
				// satisfies the checked exception.
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add and the edit result rebuild the list the same way; any other request code
		// or a non-OK result leaves the list as shown.
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_ADDACCOUNT) {
				// A new adapter starts empty, so the rows already shown are dropped and fetched
				// again.
				adapter = new AccountListAdapter();
				listView.setAdapter(adapter);
			} else if (requestCode == RESULT_EDITACCOUNT) {
				adapter = new AccountListAdapter();
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		// Only rows holding a DPObject of type ManagedShopAccountDo open the detail screen;
		// anything else in the list is ignored.
		if (DSUtils.isDPObjectof(obj, "ManagedShopAccountDo")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("dpmer://subaccountinfo"));
			// The whole account object travels as the "managedshopaccountdo" extra, and the edit
			// result returns under RESULT_EDITACCOUNT.
			intent.putExtra("managedshopaccountdo", (DPObject) obj);
			this.startActivityForResult(intent, RESULT_EDITACCOUNT);
		}
	}

	/**
	 * Holds the single request in flight; the callbacks compare by identity and then clear it, so
	 * a late response from an aborted request is ignored.
	 */
	private MApiRequest getAccountlistReq;

	/**
	 * Called only from the adapter's loadNextData, with start as the paging offset; shopId is read
	 * at call time, so a page follows the most recently chosen shop.
	 */
	private void getAccountlistReqList(int start) {
		getAccountlistReq = mapiPost(
				"https://apie.dianping.com/mapi/findmanagedshopaccounts.mp",
				this, "edper", accountService().edper(), "start", start + "",
				"shopid", shopId);
		mapiService().exec(getAccountlistReq, this);
		showProgressDialog("正在获取账号列表...");
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// The dialog is dismissed before the identity check, so it closes even for a response that
		// no longer matches the pending request.
		dismissDialog();
		if (request == getAccountlistReq) {
			DPObject result = (DPObject) response.result();
			// A successful page is appended with no error message; onRequestFailed does the
			// reverse, passing no result and the server message.
			adapter.appendList(result, null);
			getAccountlistReq = null;
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissDialog();
		if (request == getAccountlistReq) {
			getAccountlistReq = null;
			adapter.appendList(null, response.message().content());
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Aborts only the list request; the progress dialog itself is closed by the caller of this
		// hook.
		if (getAccountlistReq != null) {
			mapiService().abort(getAccountlistReq, this, true);
			getAccountlistReq = null;
		}
	}

	class AccountListAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(int position, View convertView,
				ViewGroup parent) {
			// View-holder pattern: the three child views are looked up once per inflated row and
			// cached in its tag, so recycled rows skip findViewById.
			BasicViewHolder mViewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						b.a(R.layout.manage_shopaccount_list_item), parent, false);
				mViewHolder = new BasicViewHolder();
				mViewHolder.shopName = (TextView) convertView
						.findViewById(R.id.shopname_textview);
				mViewHolder.accountName = (TextView) convertView
						.findViewById(R.id.accountname_textview);
				mViewHolder.userIcon = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (BasicViewHolder) convertView.getTag();
			}
			DPObject obj = (DPObject) getItem(position);
			String shopName = obj.getString("ShopName");
			String accountName = obj.getString("AccountName");
			String userFace = obj.getString("UserFace");
			mViewHolder.shopName.setText(shopName);
			mViewHolder.accountName.setText(accountName);
			// The avatar is loaded only when a URL is present; otherwise the ImageView is left
			// untouched.
			if (!TextUtils.isEmpty(userFace))
				Picasso.with(ManageShopAccountActivity.this).load(userFace)
						.into(mViewHolder.userIcon);
			return convertView;
		}

		@Override
		public void loadNextData(int start) {
			getAccountlistReqList(start);
		}

		class BasicViewHolder {
			TextView shopName;
			TextView accountName;
			ImageView userIcon;
		}

	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

	/**
	 * As a field initializer this receiver exists before onCreate runs, so it is non-null when
	 * registered.
	 */
	private BroadcastReceiver shopSelectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is rechecked here so that only the shop-selection broadcast updates the
			// screen.
			if (action != null
					&& action
							.equals("SHOP_CHOOSED_FROM_SHOPMANAGER_BY_SEARCHKEY")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// The "data" extra is a JSON string whose itemName becomes the header text and
					// whose itemId becomes the new shop filter.
					JSONObject json = JSONObject.parseObject(bundle
							.getString("data"));
					String shopName = json.getString("itemName");
					shopNameTextView.setText(shopName);
					shopId = json.getString("itemId");
					// A missing itemId falls back to "0", the same default onCreate sets, so the
					// next request still sends a shopid.
					shopId = shopId == null ? "0"
							: shopId;
					// Swapping in a fresh adapter clears the old shop's rows before the new shop's
					// list is shown.
					adapter = new AccountListAdapter();
					listView.setAdapter(adapter);
				}
			}
		}
	};
}
