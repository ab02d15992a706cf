/*
 * Default success hook: returning false lets the fragment show a toast and finish the activity,
 * while a subclass returns true to handle success itself.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;

public class LoginCallBack {
    static {
        PaladinResources.record("32fb32c04fbc45815d9727a338d55cc7");
    }

    public boolean interceptLoginSuccess(MobileSwitchResponse mobileSwitchResponse) {
        return false;
    }
}
