/*
 * Keeps the currently selected shop and its uniqueness flag in memory and persists them to a
 * private SharedPreferences file. Loading decodes a URL-safe Base64 "profile" string back into a
 * DPObject. Saving runs through a Handler on the Daemon looper, so switchShop returns before the
 * write happens. shop() falls back to a placeholder object whose id is SHOP_ID when nothing is
 * stored, and reset() wipes both memory and the file.
 */
package com.dianping.merchant.bizcompass.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.util.Daemon;
import com.dianping.util.URLBase64;
import com.dianping.utils.DSLog;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 信息管理者
 */
public class BizShopConfig{

	private static final String SHOP_CONFIG_FILE = "MP20160308UIRE10GL";
	public static final String CLASS_NAME = "ShopItemDo";
	public static final String COLUMN_ID = "ShopId";
	public static final String COLUMN_SHOP_NAME = "ShopName";
	public static final String COLUMN_BRANCH_NAME = "BranchName";
	public static final String COLUMN_UNIQUE = "IsUnique";

	public static final String SHOP_ID = "";
	private static final int CMD_SAVE = 1;
	protected Context mContext;
	protected DPObject mCurrentShop;
	protected boolean isUnique;
	
	public BizShopConfig(Context context){
		mContext = context;
		doLoad();
	}
	

	/**
	 * The load is retried lazily, so a shop cleared by reset or a failed earlier load can still be
	 * picked up. The placeholder built here is kept in memory only and is never saved.
	 */
	public DPObject shop(){
		if(mCurrentShop == null){
			doLoad();
		}
		if(mCurrentShop == null){
			mCurrentShop = new DPObject(CLASS_NAME).edit().putString(COLUMN_ID, SHOP_ID).generate();
		}
		return mCurrentShop;
	}

	public String shopId(){
		return shop().getString(COLUMN_ID);
	}

	public boolean isUnique() {
		return isUnique;
	}

	public String shopFullName() {
		return shopFullName(shop());
	}

	/**
	 * Returns the shop name with the branch in parentheses when a branch is present, and null when
	 * ShopName is absent and there is no branch.
	 */
	private String shopFullName(DPObject shop){
		String name = null;
		String branchName = null;
		if(shop.getString(COLUMN_SHOP_NAME) !=null){
			name = shop.getString(COLUMN_SHOP_NAME);
		}

		if(shop.getString(COLUMN_BRANCH_NAME) !=null){
			branchName = shop.getString(COLUMN_BRANCH_NAME);
		}

		if(!TextUtils.isEmpty(branchName)) {
			name = name + "(" + branchName + ")";
		}

		return name;
	}

	private void doLoad() {

		try {
			SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);

			// isUnique is read even when no shop is stored, and it falls back to false.
			this.isUnique = pref.getBoolean(BizShopConfig.COLUMN_UNIQUE, false);

			String id = pref.getString(BizShopConfig.COLUMN_ID, BizShopConfig.SHOP_ID);
			// The profile blob is decoded only when the stored id differs from SHOP_ID. Otherwise
			// mCurrentShop stays as it was, which leads shop() to use the placeholder.
			if (!BizShopConfig.SHOP_ID.equals(id)) {
				String profile = pref.getString("profile", null);
				if (!StringUtils.isEmpty(profile)) {
					byte[] realShop = URLBase64.decode(profile);
					mCurrentShop = new DPObject(realShop, 0, realShop.length);
				}
			}
		} catch (Exception e) {
			// Any failure while reading or decoding is only logged, and mCurrentShop is left
			// unchanged.
			DSLog.e(e.getLocalizedMessage());
		}
	}
	
	
	private void doSave() {
		try {
			// Nothing is written while no shop is held. The id, the serialized profile and the
			// flag are written together in one apply().
			if(mCurrentShop != null){
				SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
				pref.edit()
						.putString(BizShopConfig.COLUMN_ID, mCurrentShop.getString(BizShopConfig.COLUMN_ID))
						.putString("profile", URLBase64.encode(mCurrentShop.toByteArray()))
						.putBoolean(BizShopConfig.COLUMN_UNIQUE, isUnique)
						.apply();
			}
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}
	}


	
	private void save(){
		mSaveHandler.sendEmptyMessage(CMD_SAVE);
	}

	/**
	 * Messages are handled on the Daemon looper's thread rather than the caller's, which keeps
	 * preference serialization off the calling thread.
	 */
	private Handler mSaveHandler = new Handler(Daemon.looper()){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == CMD_SAVE){
				doSave();
			}
			
		}
		
	};

	public void switchShop(DPObject newShop,boolean isUnique){
		shop();
		mCurrentShop = newShop;
		this.isUnique = isUnique;
		save();
	}

	/**
	 * isUnique is not reset here, so isUnique() keeps returning the old value until the next
	 * doLoad or switchShop.
	 */
	public void reset() {
		mCurrentShop = null;
		if(mContext!=null){
			SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
			pref.edit().clear().apply();
		}
	}
}
