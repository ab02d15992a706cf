/*
 * Opens the user chat screen against a local MerchantApiServer whose WedChatAnswers chat, keyed by
 * shop s1 and user u1, matches the URL the tests open. Each test seeds a user message, starts the
 * activity and polls with waitFor until the list adapter shows it. The reply test types into the
 * field next to the send button and waits until the server holds the reply and no row shows a
 * spinner. Every test destroys its activity in a finally block, so a failed wait still stops it.
 */
package com.dianping.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.chat_dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.WedChatAnswers;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The wedding merchant's chat with a user (dpmer://userchat): the screen shows the chat's
 * messages from the server, and a message the shop writes is sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserChatActivityTest {

    private MerchantApiServer server;
    private WedChatAnswers.Chat chat;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // s1 and u1 are the shopid and userid the tests' URL carries, so the screen loads this
        // chat.
        chat = server.<WedChatAnswers.Chats>answers(WedChatAnswers.class).open("s1", "u1", "婚纱小店", "小王");
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void theChatShowsTheUsersMessagesAndSendsTheShopsReply() throws Exception {
        chat.fromUser("请问周六有档期吗");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://userchat?userid=u1&shopid=s1"));
        ActivityController<UserChatActivity> controller = Robolectric.buildActivity(UserChatActivity.class, intent).setup();
        UserChatActivity activity = controller.get();
        try {
            // The message arrives asynchronously, so the test polls rather than asserting right
            // after setup().
            waitFor(() -> texts(activity).contains("请问周六有档期吗"));

            View send = activity.findViewById(R.id.send_btn);
            ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("有的，欢迎到店");
            send.performClick();
            // Waits for the server to hold the reply and for its spinner to go, so the row shows
            // its final state.
            waitFor(() -> chat.texts().contains("有的，欢迎到店") && !sending(activity));
            assertTrue(texts(activity).contains("有的，欢迎到店"));
            // Exactly two texts on the server: the seeded user message and one reply, so the reply
            // was not sent twice.
            assertEquals(2, chat.texts().size());
        } finally {
            // Runs even when an assertion fails, so the activity does not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    private static List<String> texts(UserChatActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no view to reuse, so rows not yet laid out
            // are read too; rows without a message view are skipped.
            View row = list.getAdapter().getView(i, null, list);
            TextView message = row.findViewById(R.id.message);
            if (message != null) {
                texts.add(message.getText().toString());
            }
        }
        return texts;
    }

    /** A message of the shop still on its way shows its spinner. */
    private static boolean sending(UserChatActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        // Only rows that are laid out are checked, unlike texts(), which reads every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View loading = list.getChildAt(i).findViewById(R.id.loading);
            if (loading != null && loading.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 20 s, running the main looper's queue each pass so posted
        // callbacks and UI updates happen.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserts the condition once more after the loop, so a timeout fails the test instead of
        // falling through.
        assertTrue(done.call());
    }

    @Test
    public void theChatStillShowsItsMessagesWhenTheShopComesBackToIt() throws Exception {
        chat.fromUser("请问周六有档期吗");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://userchat?userid=u1&shopid=s1"));
        ActivityController<UserChatActivity> controller = Robolectric.buildActivity(UserChatActivity.class, intent).setup();
        UserChatActivity activity = controller.get();
        try {
            waitFor(() -> texts(activity).contains("请问周六有档期吗"));
            // leaving and coming back loads the list again, from the newest page
            controller.pause().resume();
            waitFor(() -> texts(activity).contains("请问周六有档期吗"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
