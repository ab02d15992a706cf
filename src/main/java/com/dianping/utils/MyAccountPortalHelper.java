/*
 * Keeps merchant account DPObjects in memory and mirrors them in a private SharedPreferences file,
 * one URL-safe Base64 string per key with suffix 0, 1, 2 and onward. The singleton loads the
 * stored list once at creation, using the Context from the first call and ignoring contexts passed
 * later. updateAccount replaces both copies and leaves out the account currently logged in; clear
 * empties both.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.util.URLBase64;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class MyAccountPortalHelper {

    private static MyAccountPortalHelper _instance;

    private SharedPreferences pref;

    /**
     * accountList returns this field directly, so callers see, and can change, the live list.
     */
    private ArrayList<DPObject> dpMerchantAccountList = new ArrayList<DPObject>();

    private static final String FILE_NAME = "dp298merukmam938";
    private static final String KEY_NAME = "key_";

    static {
        b.a("7deefe0dbf654aae5c95ec40792b998a");
    }

    public static MyAccountPortalHelper instance(Context context) {
        if (_instance == null) {
            synchronized (MyAccountPortalHelper.class) {
                if (_instance == null) {
                    _instance = new MyAccountPortalHelper(context);
                }
            }
        }
        return _instance;
    }

    private MyAccountPortalHelper(Context context) {
        pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        loadAccountList();
    }

    private void loadAccountList() {
        int index = 0;
        // Reading stops at the first missing index, which is why the keys must stay contiguous. An
        // entry that fails to decode is logged and skipped, and the scan moves on to the next
        // index.
        while (pref.contains(KEY_NAME + index)) {
            try {
                byte[] dpObjectBytes = URLBase64.decode(pref.getString(KEY_NAME + index, null));
                DPObject dpObject = new DPObject(dpObjectBytes, 0, dpObjectBytes.length);
                dpMerchantAccountList.add(dpObject);
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            }
            index++;
        }
    }

    public ArrayList<DPObject> accountList() {
        return dpMerchantAccountList;
    }

    public void updateAccount(ArrayList<DPObject> result) {
        synchronized (dpMerchantAccountList) {
            // All old keys are removed before rewriting, so a shorter new list leaves no stale
            // higher-index entries behind.
            pref.edit().clear().apply();
            dpMerchantAccountList.clear();

            if (result != null) {
                int index = 0;
                for (DPObject mcr : result) {
                    // With ShopAccountIds 5, 7 and 9 while 7 is logged in, keys 0 and 1 end up
                    // holding 5 and 9.
                    if (mcr.getInt("ShopAccountId") == MerBaseApplication.instance().accountService().shopAccountId()) {
                        // 不显示当前登录的账号
                        continue;
                    }
                    dpMerchantAccountList.add(mcr);

                    try {
                        String dpObjectStr = URLBase64.encode(mcr.toByteArray());
                        pref.edit().putString(KEY_NAME + index, dpObjectStr).apply();
                        // 只在保存成功后递增，保持键连续
                        index++;
                    } catch (Exception e) {
                        DSLog.e(e.getLocalizedMessage());
                    }
                }
            }

        }
    }

    public void clear() {
        dpMerchantAccountList.clear();
        pref.edit().clear().apply();
    }

}
