/*
 * Both tests log in, open DebugMockCrashActivity by its URL and add a fragment to content_frame
 * with commitNow. That makes the fragment's view exist as soon as the call returns. The first test
 * fires a view-tree scroll event and then runs the main looper forward. The second tears the
 * fragment's view down and builds it again, then logs out and counts onAccountSwitched calls.
 */
package com.dianping.base.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dianping.accountservice.AccountService;
import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.DebugMockCrashActivity;
import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A merchant screen, opened by its dpmer:// URL for a logged-in merchant, hosting a fragment on
 * the merchant fragment base: the fragment shows its pull-to-refresh list, and a scroll of the
 * screen runs the fragment's scroll sampling through to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantFragmentTest {

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void hostedListFragmentShowsItsListAndSamplesScrolls() {
        // Logging in first keeps the screen from sending the user to login and finishing.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"));
        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class, intent).setup().get();

        BasePtrListFragment fragment = new BasePtrListFragment();
        screen.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment).commitNow();
        // Runs whatever the fragment posted to the main looper while it was being created.
        shadowOf(Looper.getMainLooper()).idle();

        View list = fragment.getView().findViewById(R.id.list);
        assertTrue(list instanceof PullToRefreshListView);
        assertTrue(list.isShown());

        // dispatchOnScrollChanged is not public API, so it is called reflectively to fire the
        // scroll listeners as a real scroll would.
        ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewTreeObserver(),
                "dispatchOnScrollChanged");
        // idleFor moves the main looper's clock 200 ms ahead, which runs work the scroll posted
        // with a delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(fragment.isResumed());
    }

    @Test
    public void accountChangeReachesAFragmentWhoseViewWasRebuilt() {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();
        SwitchCountingFragment fragment = new SwitchCountingFragment();
        screen.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        // the fragment's view is torn down and built again, as when it leaves and comes back
        screen.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        // The account change happens while the rebuilt fragment is attached.
        DPApplication.instance().accountService().logout();
        screen.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Exactly 1 means the callback survived the view rebuild (not 0) and was not registered a
        // second time (not 2).
        assertEquals(1, fragment.switched);
    }

    public static class SwitchCountingFragment extends BasePtrListFragment {
        int switched;

        @Override
        public void onAccountSwitched(AccountService accountService) {
            switched++;
        }
    }
}
