/*
 * Process-wide singleton that acts only when no shop is selected (shop id -1). It asks the server
 * for the first page of the account's receipt shops and, if exactly one comes back, switches the
 * shop config to it. getDefaultShop sends the request, and both the finish and failure callbacks
 * clear the pending request so a later call can ask again.
 */
package com.dianping.merchant.t.utils;

import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.MApiRequestUtils;
import com.meituan.android.paladin.b;

public class TuanShopListDataHelper implements MApiRequestHandler {

	private MApiService apiService;
	private ShopConfig shopConfig;
	/**
	 * Pending request. While it is non-null, getDefaultShop sends nothing new, and the callbacks
	 * compare against it to recognise their own reply.
	 */
	private MApiRequest getShopListReq;
	private static TuanShopListDataHelper instance;
	static{
		b.a("4834c0cb3bd017d14ba8ef1ffe9345fc");
	}
	private TuanShopListDataHelper(){
		apiService = MerBaseApplication.instance().mapiService();
		shopConfig = MerBaseApplication.instance().shopConfig();
	}

	/**
	 * Built lazily on the first call; the second null check inside the lock stops two racing
	 * threads from each creating an instance.
	 */
	public static TuanShopListDataHelper instance(){
		if (instance == null){
			synchronized (TuanShopListDataHelper.class){
				if (instance == null){
					instance = new TuanShopListDataHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 拿默认的门店 start = 0 那个就是
	 */
	public void getDefaultShop(){
		if (getShopListReq == null){
			// -1 means no shop is chosen; when a shop is already set, nothing is sent.
			if (shopConfig.shopId() == -1){
				Uri.Builder builder = Uri.parse("https://api.merchant.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
				builder.appendQueryParameter("edper", DefaultAccountService.getInstance(MerBaseApplication.instance()).edper());
				builder.appendQueryParameter("start", "0");
				getShopListReq = MApiRequestUtils.mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
				apiService.exec(getShopListReq, this);
			}
		}
	}
	@Override
	public void onRequestStart(MApiRequest request) {

	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if(shopConfig == null){
			return;
		}
		if(request == getShopListReq) {
			DPObject result = (DPObject) response.result();
			DPObject[] aps = result.getArray("List");
			// A shop is picked automatically only when the account has exactly one; with zero or
			// several shops the choice is left alone.
			if (!CollectionUtils.isEmpty(aps) && aps.length == 1) {
				// Checked again because a shop may have been chosen while the request was running.
				if (shopConfig.shopId() == -1){
					shopConfig.switchShop(aps[0], true);
				}
			}
			// Cleared after every reply to this request, even when no switch happened.
			getShopListReq = null;
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if(request == getShopListReq){
			getShopListReq = null;
		}
	}

	@Override
	public void onRequestProgress(MApiRequest request, int progress, int totalProgress) {

	}
}
