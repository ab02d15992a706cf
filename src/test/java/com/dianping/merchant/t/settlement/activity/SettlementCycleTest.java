/*
 * Drives the settlement method screens against a server that the test starts itself rather than
 * through a rule. setUp starts the server and routes the app to it. It then opens a session for
 * the demo account, signs the app in with that session, and stores the session's edper and the
 * current time under the set_settlement keys. tearDown removes those keys, logs out, turns the
 * routing off and stops the server. One test keeps the stored check and changes the method
 * directly. The other removes the check first and passes through the texted code.
 */
package com.dianping.merchant.t.settlement.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SettlementAnswers;
import com.dianping.widget.TableView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settlement method (dpmer://settlementcycle): the businesses show with their checked method;
 * with the phone checked in the last day a tap opens dpmer://changewithdrawmethod, where another
 * method is confirmed on the server and the list opens again. Without that check, the tap opens the
 * phone check (dpmer://verificationprofile) first, and the code texted to the phone opens the change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettlementCycleTest {

    /**
     * Started in setUp and stopped in tearDown; every test talks to this one instance.
     */
    private MerchantApiServer server;
    /**
     * The settlement answers, keyed by account id and product id; the test reads the confirmed
     * method back from it.
     */
    private Map<String, Integer> checked;
    /**
     * The demo account found in the server state; its ids and phone number feed the session and
     * the checks.
     */
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        checked = server.answers(SettlementAnswers.class);
        // useAsAppMockServer points the app's requests at this server; tearDown reverses it
        // through the interceptor and the debug flag.
        server.start().useAsAppMockServer();
        demo = server.state().findAccount("demo");
        // openSession returns the edper the app must send; it is also stored below as the check's
        // edper, so the check counts for this session.
        String edper = server.state().openSession(demo);
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", edper).generate());
        // A stored edper equal to the session's and a current time make the screen treat the phone
        // as checked within the last day.
        Context app = DPApplication.instance();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("set_settlement_edper", edper).putLong("set_settlement_time", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        // Removed so that a check stored here does not carry into the next test through shared
        // preferences.
        Context app = DPApplication.instance();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .remove("set_settlement_edper").remove("set_settlement_time").commit();
        DPApplication.instance().accountService().logout();
        // Turns off the request routing that useAsAppMockServer set up, before the server stops.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void withNoCheckTodayTheTextedCodeOpensTheChange() throws Exception {
        Context app = DPApplication.instance();
        // Removing both keys makes the screen treat the phone as not checked, so the tap must go
        // through the phone check.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .remove("set_settlement_edper").remove("set_settlement_time").commit();
        // The phone number is put in the profile so the code is sent to demo.phoneNo, the number
        // the server records the code under.
        DPApplication.instance().accountService().update(DPApplication.instance().accountService().profile().edit()
                .putString("PhoneNo", demo.phoneNo).generate());
        SettlementCycle cycle = Robolectric.buildActivity(SettlementCycle.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://settlementcycle"))).setup().get();
        TableView list = (TableView) cycle.findViewById(R.id.settlement_list);
        // Rows are added only after the settlement reply arrives, so the test waits for the first
        // one.
        AppStart.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Without a stored check, the tap starts VerificationActivity instead of the change
        // screen.
        Intent check = shadowOf(cycle).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(check, 0).activityInfo.name);

        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, check).setup().get();
        verify.findViewById(R.id.send_code).performClick();
        // The server keeps the code it texted for each phone, so the test waits until one exists
        // for this number and then types it in.
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);
        ((TextView) verify.findViewById(R.id.code)).setText(server.state().smsCode(demo.phoneNo));
        ((android.widget.CheckBox) verify.findViewById(R.id.verify_checkbox)).setChecked(true);
        // Submitting requires the code and the checked box, both set just above.
        verify.findViewById(R.id.submit).performClick();
        // The check screen finishes once the server accepts the code, and only then is the change
        // screen started.
        AppStart.idleUntil(verify::isFinishing);
        Intent change = shadowOf(verify).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://changewithdrawmethod"), change.getData());
        // The product id is passed unchanged from the cycle's tap through the check; the different
        // defaults, -1 and -2, keep two missing extras from passing.
        assertEquals(check.getIntExtra(SettlementCycle.PRODUCT_ID, -1), change.getIntExtra(SettlementCycle.PRODUCT_ID, -2));
        // A passed check stores the current edper under set_settlement_edper, so another tap
        // within the day skips the check.
        assertEquals(DPApplication.instance().accountService().edper(), app.getSharedPreferences(app.getPackageName(),
                Context.MODE_PRIVATE).getString("set_settlement_edper", null));
    }

    @Test
    public void anotherMethodIsConfirmedOnTheServer() throws Exception {
        // This test keeps the check setUp stored, so the tap goes straight to the change screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://settlementcycle"));
        assertEquals(SettlementCycle.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        SettlementCycle cycle = Robolectric.buildActivity(SettlementCycle.class, intent).setup().get();
        TableView list = (TableView) cycle.findViewById(R.id.settlement_list);
        AppStart.idleUntil(() -> list.getChildCount() > 0);
        // The first row shows T+1, the method the server first holds for this business.
        assertEquals("T+1", ((TextView) list.getChildAt(0).findViewById(R.id.settlement_type)).getText().toString());

        list.getChildAt(0).performClick();
        Intent next = shadowOf(cycle).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://changewithdrawmethod"), next.getData());
        ChangeWithdrawMethodActivity change = Robolectric.buildActivity(ChangeWithdrawMethodActivity.class, next).setup().get();
        TableView options = (TableView) change.findViewById(R.id.table_view);
        // The change screen offers 2 options for this business.
        assertEquals(2, options.getChildCount());
        // The second option is chosen and then confirmed.
        options.getChildAt(1).performClick();
        change.findViewById(R.id.btn_confirm).performClick();
        // The change screen finishes only after the server has confirmed the new method.
        AppStart.idleUntil(change::isFinishing);

        // The server stored the second option as 2 under the key of the account and product 1.
        assertEquals(Integer.valueOf(2), checked.get(demo.shopAccountId + "/1"));
        // After confirming, the change screen reopens the settlement list.
        assertEquals(Uri.parse("dpmer://settlementcycle"), shadowOf(change).getNextStartedActivity().getData());
    }
}
