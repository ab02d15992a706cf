/*
 * Tests the scan-to-sign-in path for a web page. The app, signed in as demo, scans a code naming a
 * pending QR login on the MerchantApiServer, and the confirm screen it opens approves that login.
 * Each screen is built from the intent the previous one recorded, since Robolectric records
 * started activities without launching them. Every controller goes into screens so tearDown can
 * destroy them newest first. A second test feeds the scanner text that is not JSON and checks that
 * it neither closes nor opens anything.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.scan.ScanModule;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.SignedInAccountInfo;
import com.meituan.epassport.utils.AccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing a web page in with the app (the mini apps' "scan-module" scanLogin): the app scans the
 * page's QR code with its session, and the sign-in it confirms is the signed-in account's.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Controllers in the order they were opened; tearDown walks the list backwards, so a screen is
     * destroyed before the one that started it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Logs out and clears the stored account so the next test does not start signed in, then
        // turns network mocking off and stops the server.
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aScannedWebSignInIsConfirmedForTheSignedInAccount() throws Exception {
        // Signs demo in and opens its account info; passing screens puts whatever it opens under
        // tearDown.
        SignedInAccountInfo.open(app, screens);
        // A pending web sign-in on the server. The scanned code must carry its uniqueId, and its
        // confirmed and scannedBy fields are read at the end.
        MerchantApiState.QrLogin web = server.state().openQrLogin();

        new ScanModule(new ReactApplicationContext(app)).scanLogin();
        // ScanModule starts the scanner from the application context, so the intent is recorded on
        // the app, not on an activity.
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(EPassportScanQRActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<EPassportScanQRActivity> scanner = Robolectric.buildActivity(EPassportScanQRActivity.class, scan).setup();
        screens.add(scanner);
        // Feeds a decoder result straight in instead of using the camera. The JSON text carries
        // the pending login's uniqueId plus a uuid, and the raw bytes and result points are passed
        // as null.
        scanner.get().onDecoded(new Result("{\"uniqueId\":\"" + web.uniqueId + "\",\"uuid\":\"pc-1\"}",
                null, null, BarcodeFormat.QR_CODE));
        // Runs queued work until the scanner has started its next screen, which is the confirm
        // screen built below.
        AppStart.idleUntil(() -> shadowOf(scanner.get()).peekNextStartedActivity() != null);

        ActivityController<EPassportScanConfirmLoginActivity> confirm = Robolectric.buildActivity(
                EPassportScanConfirmLoginActivity.class, shadowOf(scanner.get()).getNextStartedActivity()).setup();
        screens.add(confirm);
        confirm.get().findViewById(R.id.confirm_btn).performClick();
        // The confirm screen finishes once confirming is done, and the server's fields are only
        // read after that.
        AppStart.idleUntil(() -> confirm.get().isFinishing());

        assertTrue(web.confirmed);
        // The confirming account must be demo, the one signed in above, not merely some account.
        assertEquals(server.state().findAccount("demo"), web.scannedBy);
    }

    @Test
    public void aScannedCodeThatIsNotJsonKeepsTheScannerOpen() {
        ActivityController<EPassportScanQRActivity> scanner = Robolectric.buildActivity(EPassportScanQRActivity.class,
                new Intent(app, EPassportScanQRActivity.class)).setup();
        screens.add(scanner);
        // Plain URL text rather than JSON; nobody is signed in for this case.
        scanner.get().onDecoded(new Result("https://example.com/menu", null, null, BarcodeFormat.QR_CODE));

        // Not finishing and not starting a screen together show the scanner is still waiting for a
        // valid code.
        assertFalse(scanner.get().isFinishing());
        assertNull(shadowOf(scanner.get()).peekNextStartedActivity());
    }
}
