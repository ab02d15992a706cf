/*
 * Keeps the current shop as a DPObject, both in memory and in a private SharedPreferences file
 * whose name the subclass supplies. The constructor loads the stored shop; shop() reloads on
 * demand and falls back to a placeholder with ShopId -1. switchShop updates memory at once, hands
 * the write to a background looper, and posts listener callbacks on the main thread only when the
 * shop id or full name changed. reset empties both memory and the file.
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

import java.util.ArrayList;

public class ShopBaseConfig {

    protected Context mContext;
    protected DPObject mCurrentShop;
    /**
     * Listeners are called on the main thread, in list order, from notifySwitch.
     */
    protected ArrayList<ShopSwitchListener> mListeners = new ArrayList<>();
    protected boolean isUnique;
    private String SHOP_CONFIG_FILE;

    static {
        b.a("ffb8c126f6db25da68472b4f442099e8");
    }

    public interface ShopSwitchListener {
        void onShopSwitched(DPObject old, DPObject newShop);
    }

    public ShopBaseConfig(Context context, String CONFIG_FILE) {
        mContext = context;
        SHOP_CONFIG_FILE = CONFIG_FILE;
        doLoad();
    }

    /**
     * The placeholder is stored in mCurrentShop, so later calls return it without reading the file
     * again until reset sets the field back to null; nothing here saves it.
     */
    public DPObject shop() {
        if (mCurrentShop == null) {
            doLoad();
        }
        if (mCurrentShop == null) {
            mCurrentShop = new DPObject("MPShop").edit()
                    .putInt("ShopId", -1)
                    .build();
        }
        return mCurrentShop;
    }

    /** Whether the account has this one shop only, as given to switchShop. */
    public boolean isUnique() {
        return isUnique;
    }

    public int shopId() {
        return shop().getInt("ShopId");
    }

    public String shopFullName() {
        return shopFullName(shop());
    }

    private String shopFullName(DPObject dpObject) {
        String shopName = null;
        if (dpObject.getString("ShopName") != null) {
            shopName = dpObject.getString("ShopName");
        }
        String branchName = null;
        if (dpObject.getString("BranchName") != null) {
            branchName = dpObject.getString("BranchName");
        }
        // With ShopName "A" and BranchName "B" this yields "A(B)"; an empty or missing branch
        // leaves the name as it is.
        if (!TextUtils.isEmpty(branchName)) {
            shopName = shopName + "("+branchName+")";
        }
        return shopName;
    }

    private void doLoad() {
        try {
            SharedPreferences preferences = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            isUnique = preferences.getBoolean("IsUnique", false);
            // A shop is loaded only when the stored id is positive and a profile string exists;
            // otherwise mCurrentShop is left as it was and shop() supplies the placeholder.
            // isUnique is read either way.
            if (preferences.getInt("ShopId", -1) > 0) {
                String data = preferences.getString("profile", null);
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                byte[] d = Base642.decode(data);
                mCurrentShop = new DPObject(d, 0, d.length);
            }
        } catch (Exception e) {
            LogUtils3.error(e.getLocalizedMessage());
        }
    }

    private Handler mSaveHandler = new Handler(BackgroundLooper.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                doSave();
            }
        }
    };

    private synchronized void doSave() {
        try {
            // Copied into a local so the null check and the write use the same object even if
            // switchShop replaces the field meanwhile.
            DPObject shop = mCurrentShop;
            if (shop == null) {
                return;
            }
            SharedPreferences preferences = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            preferences.edit().putInt("ShopId", shop.getInt("ShopId"))
                    .putString("profile", Base642.encode(shop.toByteArray()))
                    .putBoolean("IsUnique", isUnique)
                    .apply();
        } catch (Exception e) {
            LogUtils3.error(e.getLocalizedMessage());
        }
    }

    private void save() {
        mSaveHandler.sendEmptyMessage(1);
    }

    public void switchShop(DPObject shop, boolean isUnique) {
        // Read before the assignment, so oldShop is the placeholder when nothing was stored.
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
        // Posting to the main looper means listeners run after switchShop returns, even when it is
        // called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ShopSwitchListener listener: mListeners) {
                    listener.onShopSwitched(oldShop, newShop);
                }
            }
        });
    }

    public void reset() {
        synchronized (this) {
            mCurrentShop = null;
            if (mContext != null) {
                SharedPreferences preferences = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
                preferences.edit().clear().apply();
            }
        }
    }
}
