/*
 * Installs the EPassport login SDK with the app's theme and environment. It then picks the SDK
 * environment from the net value in the environment CIPStorage: beta maps to 1, product to 4, and
 * mock defers to a separate loginMock preference.
 */
package com.dianping.init;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.base.BaseInit;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.EPassportTheme;

public class EpassportInit extends BaseInit {

    static {
        PaladinResources.init("305d8b8984b534725f14641d22faa1d4");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        // Drawables are passed through PaladinResources.resolve, while colors, logo and style go
        // in as raw resource ids.
        EPassportTheme theme = new EPassportTheme.Builder()
                .setThemeColor(R.color.orange_red)//主题色
                .setButtonBackground(PaladinResources.resolve(R.drawable.btn_weight))//登录注册按钮背景资源
                .setLoginType(EPassportTheme.LoginType.ACCOUNT_MOBILE)
                .setLogo(R.mipmap.loginicon)
                .setListSelectedIcon(PaladinResources.resolve(R.drawable.list_item_selected_new))
                .setShowRegister(true)
                .setStyleRes(R.style.AppThemeActionBar)
                .setAccountLoginEnabled(true)
                .setBackIcon(PaladinResources.resolve(R.drawable.ic_web_back))
                .setStatusColor(R.color.white)
                .build();
        EPassportSDK.getInstance().install(application, theme, new MerApplication.EpassportEnv());

        CIPStorageCenter storage = CIPStorageCenter.getInstance(application, "environment", 2);
        // A missing net value defaults to product, which selects env 4.
        if ("beta".equals(storage.getString("net", "product"))) {
            EPassportSDK.getInstance().setEnv(1);
        } else if ("product".equals(storage.getString("net", "product"))) {
            EPassportSDK.getInstance().setEnv(4);
        } else if ("mock".equals(storage.getString("net", "product"))) {
            // In mock mode the environment comes from loginMock in the package-named shared
            // preferences. An empty or unknown value makes no setEnv call.
            SharedPreferences pre = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            String loginMock = pre.getString("loginMock", "");
            if (loginMock.equals("product")) {
                EPassportSDK.getInstance().setEnv(4);
            } else if (loginMock.equals("beta")) {
                EPassportSDK.getInstance().setEnv(1);
            }
        }
    }

    @Override
    public String tag() {
        return "EpassportInit";
    }
}
