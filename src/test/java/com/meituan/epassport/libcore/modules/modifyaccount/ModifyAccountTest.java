/*
 * Tests renaming the signed-in account's sign-in name through the SDK's modify-account screen,
 * reached from the app's account-info screen. changeNameTo signs in, builds that screen from the
 * intent the info screen recorded, types the name and presses complete. Each test then waits on
 * the server or the screen. It checks the server's account table and the name the SDK reports.
 * tearDown destroys the screens newest first, logs out, clears the stored account and turns
 * network mocking off.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dianping.account.ModifyAccountInfoActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Changing the sign-in name from the app's account-info screen: the SDK's screen sends the new
 * name, the sign-in service (the stand-in) takes it when no other account holds it, and the screen
 * closes with the SDK keeping the new name.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyAccountTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Walks the list backwards so each screen is destroyed before the one that opened it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aFreeNameBecomesTheSignInNameAndTheScreenCloses() throws Exception {
        EPassportModifyAccountActivity change = changeNameTo("demo_shop");
        // changeNameTo returns right after the click, so the test idles until the screen finishes.
        AppStart.idleUntil(() -> change.isFinishing());

        assertNotNull(server.state().findAccount("demo_shop"));
        // The old name no longer finds an account, so the rename replaced the name rather than
        // adding an account.
        assertNull(server.state().findAccount("demo"));
        assertEquals("demo_shop", EPassportSDK.getInstance().getLogin(app));
    }

    @Test
    public void aNameAnotherAccountHoldsIsRefusedAndNothingChanges() throws Exception {
        // Another account already holds the name the test asks for.
        server.state().addAccount(new MerchantApiState.Account(5002, 1001, "taken", "taken123", null));
        EPassportModifyAccountActivity change = changeNameTo("taken");
        // Waits until the rename request has reached the server once.
        AppStart.idleUntil(() -> server.hits("/bizapi/resetlogin") == 1);
        // Then runs the main looper for one more second, so any delayed reaction to the refusal
        // has run before the screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(change.isFinishing());
        // Looks demo's account up by a key other than its name, so it is found whether or not the
        // name changed; its name must still be demo.
        assertEquals("demo", server.state().findAccount("13800000000").accountName);
        assertEquals("demo", EPassportSDK.getInstance().getLogin(app));
    }

    /** Opens the signed-in account info and asks it for a new sign-in name. */
    private EPassportModifyAccountActivity changeNameTo(String login) throws Exception {
        // Signs in and opens account info; the controllers it opens go into screens.
        ModifyAccountInfoActivity info = SignedInAccountInfo.open(app, screens);
        info.findViewById(R.id.accountname_item).performClick();
        // The info screen only records the intent, and the modify screen is built from it below.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(EPassportModifyAccountActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<EPassportModifyAccountActivity> change =
                Robolectric.buildActivity(EPassportModifyAccountActivity.class, next).setup();
        // Added so tearDown destroys it even if an assertion fails later.
        screens.add(change);
        ((TextView) change.get().findViewById(R.id.user_account)).setText(login);
        change.get().findViewById(R.id.complete_button).performClick();
        // Returns without waiting; each caller idles on the outcome it expects.
        return change.get();
    }
}
