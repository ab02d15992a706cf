/*
 * Keeps the current shop as a DPObject together with the isUnique flag, and persists both to a
 * private SharedPreferences file, with the shop stored as URL-safe Base64 of its bytes. switchShop
 * replaces the in-memory shop, queues a save on the Daemon looper through mSaveHandler, and posts
 * a notification to the registered listeners on the main thread when the shop id or full name
 * changed. doLoad reads the stored values back, and reset wipes both the memory copy and the file.
 */
package com.dianping.merchant.hui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.entity.ShopBaseConfig;
import com.dianping.util.Daemon;
import com.dianping.util.URLBase64;
import com.dianping.utils.DSLog;
import com.meituan.android.paladin.b;

import java.util.Iterator;

public class HuiShpConfig extends ShopBaseConfig {

    private static final String SHOP_CONFIG_FILE = "MP2015DS10UIRE10GL";
    private static final int CMD_SAVE = 0x01;
    /**
     * Bound to the Daemon looper, so the preference writes in doSave run on that thread, one after
     * another in the order they were sent.
     */
    private Handler mSaveHandler = new Handler(Daemon.looper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CMD_SAVE) {
                // doSave reads mCurrentShop when the message is handled, so it stores whichever
                // shop is current at that moment, not necessarily the one current when save() was
                // called.
                doSave();
            }
        }
    };

    static {
        b.a("30245b76c1a1af56e8ec369ac97e215a");
    }

    public HuiShpConfig(Context context) {
        super(context, SHOP_CONFIG_FILE);
    }

    @Override
    public boolean isUnique() {
        return isUnique;
    }

    @Override
    public String shopFullName() {
        return shopFullName(shop());
    }

    /**
     * Example: ShopName "Foo" with BranchName "East" gives "Foo(East)"; an empty or null branch
     * gives just "Foo".
     */
    private String shopFullName(DPObject shop) {
        String shopName = shop.getString("ShopName");
        String branchName = shop.getString("BranchName");
        return !TextUtils.isEmpty(branchName) ? shopName + "(" + branchName + ")" : shopName;
    }

    /**
     * Restores isUnique, and mCurrentShop only when a positive ShopId and a non-empty profile are
     * stored. The default of -1 means nothing was saved, and in that case mCurrentShop is left
     * unchanged. Decode errors are logged, not thrown.
     */
    private void doLoad() {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            isUnique = prefs.getBoolean("IsUnique", false);
            int shopId = prefs.getInt("ShopId", -1);
            if (shopId > 0) {
                String profileStr = prefs.getString("profile", null);
                if (TextUtils.isEmpty(profileStr)) {
                    return;
                }

                byte[] buffer = URLBase64.decode(profileStr);
                mCurrentShop = new DPObject(buffer, 0, buffer.length);
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    private void doSave() {
        try {
            // With no current shop nothing is written, so the values stored earlier remain.
            if (mCurrentShop == null) {
                return;
            }

            SharedPreferences.Editor editor = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE).edit();
            // ShopId, the encoded shop bytes and isUnique are written in a single apply(), which
            // commits to disk asynchronously.
            editor.putInt("ShopId", mCurrentShop.getInt("ShopId"))
                    .putString("profile", URLBase64.encode(mCurrentShop.toByteArray()))
                    .putBoolean("IsUnique", isUnique)
                    .apply();
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    private void save() {
        mSaveHandler.sendEmptyMessage(CMD_SAVE);
    }

    @Override
    public void switchShop(DPObject shop, boolean isUnique) {
        // Captured before the overwrite so the old and new shop can be compared below.
        DPObject prevShop = shop();
        mCurrentShop = shop;
        this.isUnique = isUnique;
        save();

        // Listeners are told only when the id or the displayed full name changes; switching to the
        // same shop with the same name, even with a different isUnique, is saved without
        // notification.
        if (prevShop.getInt("ShopId") != shop.getInt("ShopId")
                || !shopFullName(prevShop).equals(shopFullName(shop))) {
            notifySwitch(prevShop, shop);
        }
    }


    private void notifySwitch(final DPObject from, final DPObject to) {
        // Posting to the main looper runs the listeners on the UI thread after switchShop has
        // returned, whatever thread called it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
                    ShopBaseConfig.ShopSwitchListener listener = (ShopBaseConfig.ShopSwitchListener) iterator.next();
                    listener.onShopSwitched(from, to);
                }
            }
        });
    }

    @Override
    public void reset() {
        // Clears the in-memory shop and every key in the preference file.
        mCurrentShop = null;
        if (mContext != null) {
            mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
