/*
 * Both tests take the account service the started application holds. The first attaches a
 * listener, updates the service twice with a profile, builds fresh DefaultAccountService instances
 * over the same application to read what was stored, and logs out. The second passes a one-shot
 * listener to login. The order of the update, edit and logout steps fixes which callbacks are
 * expected and in what order.
 */
package com.dianping.serviceimpl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's "account" service keeps the merchant's session: a logged-in account is still there
 * when the application starts again (a new service over the same storage), listeners hear a login
 * as an account change and a refreshed profile as a profile change, and logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Before
    public void newProcess() throws Exception {
        // each test's start makes its own account instance (AccountResetPlugin drops the last one)
        AppStart.settle();
    }

    @Test
    public void accountSurvivesARestartAndLogoutClearsIt() {
        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        DefaultAccountService account = app.accountService();
        // The typed getter and the named service lookup must give the same object.
        assertSame(account, app.getService("account"));
        // A new start has no session, so edper is the empty string.
        assertEquals("", account.edper());

        final List<String> heard = new ArrayList<String>();
        account.addListener(new AccountListener() {
            @Override
            public void onAccountChanged(AccountService service) {
                heard.add("account");
            }

            @Override
            public void onProfileChanged(AccountService service) {
                heard.add("profile");
            }
        });
        DPObject profile = new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putString("Edper", "token-1").putString("AccountName", "shop01")
                .putInt("ShopAccountId", 5001).putInt("UserType", 2).generate();
        account.update(profile);
        // The second update changes only AccountName, so the listener hears a profile change
        // rather than a new account.
        account.update(profile.edit().putString("AccountName", "shop01-renamed").generate());
        assertEquals("[account, profile]", heard.toString());

        // A second instance reads back what the first stored, so the values survive without the
        // first instance in memory.
        DefaultAccountService restarted = new DefaultAccountService(app);
        assertEquals("token-1", restarted.edper());
        assertEquals(1001, restarted.shopId());
        assertEquals(5001, restarted.shopAccountId());
        assertEquals(2, restarted.userType());
        assertEquals("shop01-renamed", restarted.accountName());

        account.logout();
        // Logout adds an account change as the third callback.
        assertEquals("account", heard.get(2));
        DefaultAccountService afterLogout = new DefaultAccountService(app);
        assertEquals("", afterLogout.edper());
        // With no stored account, the shop account id falls back to -1.
        assertEquals(-1, afterLogout.shopAccountId());
    }

    @Test
    public void aLoginAskedWithAListenerTellsItOfTheSignIn() {
        DefaultAccountService account = ((DPApplication) RuntimeEnvironment.getApplication()).accountService();
        final List<String> heard = new ArrayList<String>();
        account.login(service -> heard.add("login"));
        account.update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putString("Edper", "token-2").putString("AccountName", "shop01").generate());
        account.logout();
        // The login listener hears the sign-in once and is not called again on logout.
        assertEquals("[login]", heard.toString());
    }
}
