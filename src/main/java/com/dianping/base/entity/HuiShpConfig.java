/*
 * Keeps the current shop for one preferences file, reusing ShopBaseConfig's loading and
 * placeholder logic while supplying its own full-name rule, background save and switch handling.
 * switchShop stores the new shop, queues a write on a background looper, and posts listener
 * callbacks to the main thread only when the shop id or full name changed. reset clears both the
 * in-memory shop and the stored file.
 */
package com.dianping.base.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.util.Base642;
import com.dianping.util.BackgroundLooper;
import com.dianping.utils.LogUtils3;
import com.meituan.android.paladin.b;

public class HuiShpConfig extends ShopBaseConfig{

    static {
        b.a("c8a14366eb60a7b62dfd7467c93af015");
    }

    public HuiShpConfig(Context context) {
        // The same file name is used again in doSave and reset below, so all three must stay in
        // step.
        super(context, "MP2015DS10UIRE10GL");
    }

    @Override
    public String shopFullName() {
        return shopFullName(shop());
    }

    /**
     * Appends the branch in parentheses when present: ShopName "A" with BranchName "B" gives
     * "A(B)", and an empty branch gives just "A".
     */
    private String shopFullName(DPObject dpObject) {
        String shopName = dpObject.getString("ShopName");
        String branchName = dpObject.getString("BranchName");
        if (!TextUtils.isEmpty(branchName)) {
            shopName = shopName + "("+branchName+")";
        }
        return shopName;
    }

    private Handler mSaveHandler = new Handler(BackgroundLooper.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                doSave();
            }
        }
    };

    /**
     * Reads mCurrentShop when the message runs, not when it was sent, so several quick switches
     * end up writing the latest shop.
     */
    private void doSave() {
        try {
            if (mCurrentShop == null) {
                return;
            }
            SharedPreferences preferences = mContext.getSharedPreferences("MP2015DS10UIRE10GL", Context.MODE_PRIVATE);
            preferences.edit().putInt("ShopId", mCurrentShop.getInt("ShopId"))
                    .putString("profile", Base642.encode(mCurrentShop.toByteArray()))
                    .putBoolean("IsUnique", isUnique)
                    .apply();
        } catch (Exception e) {
            LogUtils3.error(e.getLocalizedMessage());
        }
    }

    private void save() {
        mSaveHandler.sendEmptyMessage(1);
    }

    @Override
    public void switchShop(DPObject shop, boolean isUnique) {
        // Taken before the assignment, so when nothing was stored this is the placeholder with
        // ShopId -1.
        final DPObject oldShop = shop();
        mCurrentShop = shop;
        this.isUnique = isUnique;
        save();
        //门店ID或门店全名变化时才通知切换
        if (oldShop.getInt("ShopId") != shop.getInt("ShopId") || !TextUtils.equals(shopFullName(oldShop), shopFullName(shop))) {
            notifySwitch(oldShop, shop);
        }
    }

    private void notifySwitch(final DPObject oldShop, final DPObject newShop) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ShopSwitchListener listener: mListeners) {
                    listener.onShopSwitched(oldShop, newShop);
                }
            }
        });
    }

    @Override
    public void reset() {
        mCurrentShop = null;
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("MP2015DS10UIRE10GL", Context.MODE_PRIVATE);
            preferences.edit().clear().apply();
        }
    }
}
