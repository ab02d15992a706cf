/*
 * Opens the phone-check screen with hand-built phone and scene objects, reads the code the server
 * stored for the demo phone, and enters it. It then checks that the screen finishes after starting
 * the scene detail link with the same scene.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone check before a first marketing plan (dpmer://marketsendcode, opened with the phone
 * details the scene list got): a code is texted when the screen opens, and the right code opens
 * dpmer://pmscenedetail with the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketSendCodeTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MerchantApiServer server;
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        demo = merchant.demo;
    }

    @Test
    public void theRightCodeOpensTheScene() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://marketsendcode"));
        assertEquals(MarketSendCodeActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The scene carries SceneId 3, which must come back unchanged in the next intent's
        // marketdetail.
        DPObject scene = new DPObject("MarketScene").edit().putInt("SceneId", 3).generate();
        // HasSendMsg is false, as the scene list passes it for an unchecked phone. The test never
        // presses a send button; it waits until the server has stored a code for the number.
        intent.putExtra("phonedetail", new DPObject("PhoneDetail").edit().putString("PhoneNo", demo.phoneNo)
                .putString("InterCode", "86").putBoolean("HasSendMsg", false).generate());
        intent.putExtra("marketdetail", scene);
        MarketSendCodeActivity send = Robolectric.buildActivity(MarketSendCodeActivity.class, intent).setup().get();
        AppStart.idleUntil(() -> server.state().smsCode(demo.phoneNo) != null);

        ((EditText) send.findViewById(R.id.code)).setText(server.state().smsCode(demo.phoneNo));
        send.findViewById(R.id.submit).performClick();
        // The screen finishes after a correct code, so waiting on isFinishing makes sure the next
        // activity was started before it is read.
        AppStart.idleUntil(send::isFinishing);

        Intent next = shadowOf(send).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://pmscenedetail"), next.getData());
        assertEquals(3, next.<DPObject>getParcelableExtra("marketdetail").getInt("SceneId"));
    }
}
