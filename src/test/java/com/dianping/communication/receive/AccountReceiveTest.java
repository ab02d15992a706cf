/*
 * Checks what signing in sets off in the chat kit set up by CommunicationInit. The server's
 * ChatBriefAnswers map gives the demo shop 4 unread messages, and logging in the demo account must
 * lead to an unread-count broadcast carrying 4. The chat kit must also hold the account's device
 * identity. lastUnreadCount reads the newest such broadcast from the application's shadow.
 * tearDown undoes the init and restores BellKit.isDebug as it was before setUp.
 */
package com.dianping.communication.receive;

import android.content.Intent;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.entity.BRAction;
import com.dianping.init.CommunicationInit;
import com.dianping.init.CommunicationInitTest;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.standin.merchantapi.ChatBriefAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in (the account service's login broadcast) has the chat kit ask the chat server for
 * the shop's unread customer messages, and hands the count to the home page; the chat kit takes
 * the account's identity on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountReceiveTest {

    private MerchantApiServer server;
    private boolean savedDebug;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Saved before the init so tearDown can put it back for later tests.
        savedDebug = BellKit.isDebug;
        new CommunicationInit().init((MerApplication) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        CommunicationInitTest.undoInit();
        BellKit.isDebug = savedDebug;
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void signingInBringsTheShopsUnreadCountToTheHomePage() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // The map goes from shop id to unread count; 4 is the value the wait below looks for.
        server.<Map<Integer, Integer>>answers(ChatBriefAnswers.class).put(demo.shopId, 4);
        // the sign-in stores the account the login request returned
        DPApplication.instance().accountService().login(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
        // The count comes from a request to the server after the login broadcast, so the test
        // waits instead of checking at once.
        AppStart.idleUntil(() -> lastUnreadCount() == 4);
        // and the chat kit knows the account on this device (IMAccountReceiver)
        assertEquals(demo.shopAccountId + DeviceInfo.getImei(), BellKit.getInstance().getAccountDeviceIdentify());
    }

    private static int lastUnreadCount() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans newest first, so the latest count wins; it returns -1 when no such broadcast was
        // sent or it lacks the extra.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BRAction.BR_ACTION_UNREAD_MSG_COUNT.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("unread_msg_count", -1);
            }
        }
        return -1;
    }
}
