package com.meituan.android.paycommon.lib.wxpay;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dianping.pay.PayServer;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.paycommon.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The WeChat password-free pay settings page: it asks the pay server for the signed-in account's
 * setting (by the pay SDK's user token) and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayNoPasswordActivityTest {

    private PayServer stage;
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        stage = new PayServer();
        server = stage.server;
    }

    @After
    public void tearDown() throws Exception {
        stage.close();
    }

    @Test
    public void settingsShowTheAccountsStateFromThePayServer() throws Exception {
        stage.pay.setWxNoPassOn(stage.demo.shopAccountId, true);
        WechatPayNoPasswordActivity page = Robolectric.buildActivity(WechatPayNoPasswordActivity.class).setup().get();
        AppStart.idleUntil(() -> page.findViewById(R.id.wechat_nopass_container).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, page.findViewById(R.id.wechat_data_load_error).getVisibility());
        assertEquals(1, server.hits("/api/wallet/enter-wxnopasspay-config"));
    }

    @Test
    public void pageRecreatedBeforeTheSettingArrivedAsksAgain() throws Exception {
        stage.pay.setWxNoPassOn(stage.demo.shopAccountId, true);
        // Its saved state holds no setting: the page went before the first answer came.
        WechatPayNoPasswordActivity page = Robolectric.buildActivity(WechatPayNoPasswordActivity.class)
                .setup(new Bundle()).get();

        AppStart.idleUntil(((CheckBox) page.findViewById(R.id.wechat_checkbox))::isChecked);
    }
}
