/*
 * Shows a paged list of the merchant's shops and returns the tapped one to the caller. The adapter
 * receives the shop passed in under MPShop, or the configured shop id when none is passed. It also
 * receives this activity, which implements ShopListAdapterImpl and so supplies getShopList. A
 * tapped row that is an MPShop object is returned with RESULT_OK under the same key.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.b;

public class VerifyRecondShopSelectActivity extends BaseShopListActivity
		implements AdapterView.OnItemClickListener, ShopListAdapterImpl {

	static {
		b.a("910b5ed8bc0a6a40089bda8c3322a67e");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		DPObject shop = (DPObject) getIntent().getParcelableExtra("MPShop");
		setAdapter(new ShopListAdapter(this, shop == null ? shopConfig()
				.shopId() : shop.getInt("ShopId"), this));
		listView.setAdapter(getAdapter());
		initView();
	}

	private void initView() {
		PullToRefreshListView localListView = (PullToRefreshListView) findViewById(R.id.list);
		localListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object object = parent.getItemAtPosition(position);

		// Rows that are not MPShop objects are ignored, and the screen stays open.
		if (DSUtils.isDPObjectof(object, "MPShop")) {
			Intent intent = new Intent();
			intent.putExtra("MPShop", (DPObject) object);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	MApiRequest getShopListReq;

	@Override
	public void getShopList(int nextStartIndex) {
		Uri.Builder uri = Uri.parse(
				"https://apie.dianping.com/mtuangou/app/mgetreceiptshoplist.mp")
				.buildUpon();
		uri.appendQueryParameter("edper", accountService().edper());
		uri.appendQueryParameter("start", nextStartIndex + "");
		getShopListReq = mapiGet(uri.build().toString(), this,
				CacheType.CRITICAL);
		mapiService().exec(getShopListReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {

		if (request == getShopListReq) {
			getShopListReq = null;
			DPObject dpObject = (DPObject) response.result();
			// The page's List array is stored, the whole result object is appended to the adapter,
			// and then the refresh indicator is stopped.
			setDpShopList(dpObject.getArray("List"));
			getAdapter().appendList(dpObject, null);
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getShopListReq) {
			getShopListReq = null;
			// On failure the adapter receives no data and gets the server message instead.
			getAdapter().appendList(null, response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
