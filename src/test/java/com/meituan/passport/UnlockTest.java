/*
 * setUp signs in user 12 with a fixed token. Each test calls UnlockManager.unlockWithCallback
 * through lockDialog, which waits for the "userlock" fragment and then for its AlertDialog to
 * show. The callback's (success, error) pair is stored in an AtomicReference that the tests poll
 * with AppStart.idleUntil. The positive button leads to the "unlock" fragment, whose WebView is
 * found by webView and whose client is fed an unfreeze URL. The negative button ends with an error
 * whose cause chain the test walks.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meituan.android.aurora.AppStart;
import com.meituan.passport.country.SelectCountryCodeActivity;
import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.meituan.passport.pojo.User;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A locked account (UnlockManager): the lock dialog for the lock code; "go unlock" opens the
 * passport's unlock page for the user, and the page's unfreeze answer gives the user a new token;
 * giving the unlock up signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    private SelectCountryCodeActivity screen;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        screen = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
        User user = new User();
        user.id = 12;
        user.username = "小李";
        user.token = "locked-token-12";
        UserCenter.getInstance(screen).setUser(user, 200);
    }

    @After
    public void tearDown() {
        // Logging out here makes each test's setUp start from a signed-out UserCenter.
        UserCenter.getInstance(screen).logout();
    }

    private AlertDialog lockDialog(int code, String message, AtomicReference<Object[]> outcome) throws Exception {
        UnlockManager.getInstance().unlockWithCallback(screen, code, message,
                (success, e) -> outcome.set(new Object[]{success, e}));
        // The fragment commit and the dialog's show happen on later looper turns, so the wait has
        // two steps; reading getDialog before the fragment has created it would give null.
        AppStart.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("userlock") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("userlock");
        AppStart.idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void theUnlockPageUnfreezesTheAccountWithANewToken() throws Exception {
        AtomicReference<Object[]> outcome = new AtomicReference<>();
        AlertDialog dialog = lockDialog(403, "账号已被锁定", outcome);
        // The dialog text is compared with the passport's locked-account resource string, not with
        // the message argument given for code 403.
        assertEquals(screen.getString(com.dianping.dppos.R.string.passport_detect_account_anomaly_locked),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The view check matters because the fragment can be found by tag before its view exists,
        // and webView needs a view tree to search.
        AppStart.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("unlock") != null
                && screen.getSupportFragmentManager().findFragmentByTag("unlock").getView() != null);
        WebView page = webView(screen.getSupportFragmentManager().findFragmentByTag("unlock").getView());
        assertNotNull(page);
        // The page is loaded with a content query parameter that must include username:小李, taken
        // from the user set in setUp.
        assertTrue(Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("content").contains("username:小李"));

        // Calling the client's shouldOverrideUrlLoading directly acts as the page navigating; an
        // unfreeze URL with status=0 and a token parameter is expected to complete the callback
        // with true and make fresh-token-12 the user's token.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://i.passport.example/platform/unfreeze?status=0&token=fresh-token-12");
        AppStart.idleUntil(() -> outcome.get() != null);
        assertEquals(true, outcome.get()[0]);
        assertEquals("fresh-token-12", UserCenter.getInstance(screen).getUser().token);
    }

    @Test
    public void givingTheUnlockUpSignsTheUserOut() throws Exception {
        AtomicReference<Object[]> outcome = new AtomicReference<>();
        AlertDialog dialog = lockDialog(404, "账号已被锁定，请通过邮箱解锁", outcome);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idleUntil(() -> outcome.get() != null);
        Throwable given = (Throwable) outcome.get()[1];
        // The abort exception can arrive wrapped, so causes are unwrapped until a
        // UserUnlockAbortedException appears; if none is found, given ends as null and the next
        // line throws, failing the test.
        while (given != null && !(given instanceof UserLockDialogFragment.UserUnlockAbortedException)) {
            given = given.getCause();
        }
        // The exception is expected to carry the message given to unlockWithCallback for code 404.
        assertEquals("账号已被锁定，请通过邮箱解锁", given.getMessage());
        assertFalse(UserCenter.getInstance(screen).isLogin());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none, which is what the assertNotNull above checks.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
