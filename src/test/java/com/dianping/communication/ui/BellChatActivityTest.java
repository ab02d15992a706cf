/*
 * Robolectric tests drive the customer chat screen, together with the chat list, quick-reply
 * settings, the notification receiver and IMPicassoActivity, against a local merchant API server.
 * The server's CustomerChatAnswers state holds the chats, quick replies, deals, suggested replies,
 * agreements and pictures. setUp opens a chat between the demo shop and customer u1 and runs the
 * chat kit's init. Each test builds BellChatActivity from chatIntent(), acts through views, dialog
 * fragments found by tag, or FunctionManager items whose listener it calls directly, then polls
 * with AppStart.idleUntil until the server state or the shown rows change. Helpers lay the message
 * list out by hand so that its rows exist, and push() calls a registered push command's callback
 * directly.
 */
package com.dianping.communication.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.CommunicationInit;
import com.dianping.init.CommunicationInitTest;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.FunctionManager;
import com.dianping.parrot.kit.commons.function.CameraFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.widget.MessageList;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.push.MerPushNotificationHelper;
import com.dianping.push.NotificationClickReceiver;
import com.dianping.push.PushSender;
import com.dianping.sharkpush.PushCommand;
import com.dianping.sharkpush.SharkPushClient;
import com.dianping.standin.merchantapi.CustomerChatAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer's chat (dpmer://chatdetaillist, opened from a row of the chat list or a chat push's
 * notification): the screen shows the customer's messages from the chat server (and those pushed to it) and sends the
 * shop's reply, emoji, stickers, quick replies and suggested replies; its function panel blocks
 * the customer, opens the page that reports the customer, and sends the shop's deals and card;
 * a shop without access signs the chat agreement in a dialog, and one that may take deposits
 * opens the deposit page.
 */
@RunWith(RobolectricTestRunner.class)
public class BellChatActivityTest {

    private MerchantApiServer server;
    private boolean savedDebug;
    /**
     * The demo shop's chat with customer u1, named 小王, opened on the server in setUp; most tests
     * send to it and read back its texts and types.
     */
    private CustomerChatAnswers.Chat chat;
    /**
     * The chat activity under test, which tearDown destroys when it is set; activities built in
     * other controllers are destroyed in each test's own finally block.
     */
    private ActivityController<BellChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // The chat exists on the server before the session is handed to the app, so the app's
        // first requests already see it.
        chat = server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).open(String.valueOf(demo.shopId), "u1", "小王");
        DPApplication.instance().accountService().updateEdper(server.state().openSession(demo));
        savedDebug = BellKit.isDebug;
        // the chat kit is set up at the app's start
        new CommunicationInit().init((MerApplication) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the activity first stops its polling and requests before the kit, the
        // interceptor and the server are torn down below.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CommunicationInitTest.undoInit();
        BellKit.isDebug = savedDebug;
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void aRowOfTheChatListOpensTheChatWhichShowsTheCustomersMessageAndSendsTheShopsReply() throws Exception {
        // The customer's message goes on the server before the list opens, so the list has a row
        // for 小王 to click.
        chat.fromCustomer("请问今天营业吗");
        ActivityController<BellUserChatListActivity> list = Robolectric.buildActivity(BellUserChatListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://chatuserlist"))).setup();
        Intent intent;
        try {
            // The list loads asynchronously and row() returns null until the row is bound, so the
            // test polls for it.
            AppStart.idleUntil(() -> row(list.get(), "小王") != null);
            row(list.get(), "小王").performClick();
            // Robolectric records a started activity instead of launching it; the test takes the
            // recorded intent and builds the chat from it after the list is destroyed.
            intent = shadowOf(list.get()).getNextStartedActivity();
        } finally {
            list.pause().stop().destroy();
        }
        // Resolving the intent through the package manager checks that the manifest sends the
        // list's link to BellChatActivity, not only that some intent was started.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(BellChatActivity.class.getName(), screen.activityInfo.name);

        controller = Robolectric.buildActivity(BellChatActivity.class, intent).setup();
        final BellChatActivity activity = controller.get();
        // the chat is marked read by a request of its own, which may answer after the messages
        AppStart.idleUntil(() -> texts(activity).contains("请问今天营业吗") && chat.allRead());

        ((EditText) activity.findViewById(R.id.bell_et_chat_input)).setText("有的，几位？");
        activity.findViewById(R.id.bell_menuitem_ib_send).performClick();
        AppStart.idleUntil(() -> chat.texts().contains("有的，几位？") && texts(activity).contains("有的，几位？"));
        // Two texts on the server: the customer's question and the reply, with no duplicate sends.
        assertEquals(2, chat.texts().size());
        // the next poll's copy of the sent text (each poll's answer sets the next) keeps to its row
        final int polls = server.hits("/general/platform/dzim/shell/shop_chatmessage.bin");
        AppStart.idleUntil(() -> server.hits("/general/platform/dzim/shell/shop_chatmessage.bin") >= polls + 2);
        assertEquals(1, java.util.Collections.frequency(texts(activity), "有的，几位？"));
    }

    @Test
    public void theShopBlocksTheCustomerFromTheFunctionPanel() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        // The function list is loaded after the chat opens, so the test waits until the item of
        // type 36 is present before taking it.
        AppStart.idleUntil(() -> function(36) != null);

        IFunction block = function(36);
        // The listener is called directly instead of tapping a panel cell; the weak reference is
        // how the function reaches the activity.
        block.getListener().onFunctionSelected(block, new WeakReference<Activity>(activity));
        // Idling the main looper runs the pending fragment commit, without which the lookup by tag
        // "black" would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("black");
        dialog.getDialog().findViewById(R.id.tvOK).performClick();

        AppStart.idleUntil(() -> chat.isBlocked());
        // The dialog's dismissal is also posted to the main looper, so it is idled again before
        // checking that the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("black"));
    }

    /**
     * Returns the row whose nickname equals userName, or null while the list view is missing or no
     * attached row matches; only rows that are attached children are scanned.
     */
    private static View row(BellUserChatListActivity activity, String userName) {
        RecyclerView rows = activity.findViewById(R.id.user_chatlist);
        if (rows == null) {
            return null;
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.nickName);
            // contentEquals compares against the TextView's CharSequence directly, and the null
            // check skips children without a nickname view.
            if (name != null && userName.contentEquals(name.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theShopSendsOneOfItsDealsToTheCustomer() throws Exception {
        CustomerChatAnswers.Chats chats = server.answers(CustomerChatAnswers.class);
        // One deal with id d1 is added for the shop before the chat opens, so the deals dialog
        // lists exactly one entry.
        chats.addGoods(chat.shopId, 6, "d1", "双人套餐", 99, 198);
        // another customer: the app keeps a chat's function list for five minutes
        CustomerChatAnswers.Chat chat = chats.open(this.chat.shopId, "u3", "小李");
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(6) != null);

        IFunction deals = function(6);
        deals.getListener().onFunctionSelected(deals, new WeakReference<Activity>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tuan");
        final ListView list = dialog.getDialog().findViewById(R.id.tuanlist);
        // The dialog's list fills after its own request, so the test waits for an adapter with
        // exactly the one deal.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The item view is built from the adapter because the dialog's list is never laid out in
        // this test.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // the deal goes as its id, of the deal kind
        AppStart.idleUntil(() -> chat.texts().contains("d1"));
        // Only the last entry of types() is checked, the one for the message just sent.
        assertEquals(Integer.valueOf(6), chat.types().get(chat.types().size() - 1));
    }

    @Test
    public void theShopAddsAQuickReplyAndSendsItWithOneTap() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        // The quick-reply button opens the panel; idling lets it show before its add button is
        // tapped.
        activity.findViewById(R.id.parrot_menuitem_ib_quick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.quickAdd).performClick();
        confirm(activity, "addQuick", "您好，请问几位到店？");

        // the new reply is stored for the shop and the list of replies is loaded again
        final ListView quick = activity.findViewById(R.id.quickList);
        // A count of one shows that the list was loaded again after the add, not just that the
        // server stored it.
        AppStart.idleUntil(() -> quick.getAdapter().getCount() == 1);
        assertEquals(java.util.Arrays.asList("您好，请问几位到店？"),
                server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).quickReplies(chat.shopId));

        // One tap on the item sends the text, and the test waits for it to reach the chat on the
        // server.
        quick.performItemClick(quick.getAdapter().getView(0, null, quick), 0, 0);
        AppStart.idleUntil(() -> chat.texts().contains("您好，请问几位到店？"));
    }

    @Test
    public void theShopsQuickReplySettingsAddRenameAndDeleteAReply() throws Exception {
        CustomerChatAnswers.Chats chats = server.answers(CustomerChatAnswers.class);
        // The settings screen is built without an intent and is not held in controller, so this
        // test's finally block destroys it.
        ActivityController<QuickSettingAct> settings = Robolectric.buildActivity(QuickSettingAct.class).setup();
        try {
            QuickSettingAct activity = settings.get();
            final ListView list = activity.findViewById(R.id.quickList);
            activity.findViewById(R.id.quickAdd).performClick();
            confirm(activity, "addQuick", "您好，请问几位？");
            AppStart.idleUntil(() -> list.getAdapter().getCount() == 1);

            // a long press offers to edit (0) or delete (1) the reply
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            pick(activity, 0);
            confirm(activity, "editQuick", "您好，请问几位到店？");
            // The adapter's first item must turn into the edited text; the server is then checked
            // to hold that text alone, not the old one beside it.
            AppStart.idleUntil(() -> "您好，请问几位到店？".equals(list.getAdapter().getItem(0)));
            assertEquals(java.util.Arrays.asList("您好，请问几位到店？"), chats.quickReplies(chat.shopId));

            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            pick(activity, 1);
            // The delete item takes effect without a further dialog, and the test waits until the
            // server's list is empty.
            AppStart.idleUntil(() -> chats.quickReplies(chat.shopId).isEmpty());
        } finally {
            settings.pause().stop().destroy();
        }
    }

    /** Types the text into the shown quick-reply dialog of that tag and confirms it. */
    private static void confirm(android.support.v4.app.FragmentActivity activity, String tag, String text) {
        // Idling first attaches the dialog shown by the preceding click; without it the lookup by
        // tag returns null and the cast throws.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getDialog().findViewById(R.id.edContent)).setText(text);
        dialog.getDialog().findViewById(R.id.ok).performClick();
    }

    /** Picks an item of the settings' edit-or-delete dialog. */
    private static void pick(QuickSettingAct activity, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        // The edit-or-delete dialog is read from the activity's dialog field rather than found by
        // tag.
        ListView items = activity.dialog.getListView();
        // The same index is passed as both position and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    @Test
    public void aMessageTheCustomerSendsIsPushedIntoTheOpenChat() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        // Idling lets the activity finish starting up, so that the kit's push commands are
        // registered before push() looks them up.
        shadowOf(Looper.getMainLooper()).idle();

        // the chat server pushes the customer's new message on the chat command the kit subscribed
        push("DPMerchantChat", "{\"msgID\":7,\"userID\":\"" + chat.userId + "\",\"shopID\":\"" + chat.shopId
                + "\",\"msgStatus\":\"0\",\"MsgContentType\":0,\"MsgContent\":\"还有包间吗\",\"messageRead\":0,\"userFirst\":true}");
        // The message arrives only through the push callback, so its row showing proves that the
        // push reached the open chat.
        AppStart.idleUntil(() -> texts(activity).contains("还有包间吗"));
    }

    @Test
    public void aChatPushTappedInTheBackgroundOpensTheCustomersChat() throws Exception {
        // The message sits on the server so that the chat opened from the notification has
        // something to load and show.
        chat.fromCustomer("几点关门");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The helper and the sender are cleared before and after, so they are built with this
        // test's application and none of it leaks into later tests.
        forgetPushSingletons();
        try {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
            // The app's own process is listed as cached, which is the background state that the
            // title of this test refers to.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                    .setProcesses(java.util.Collections.singletonList(process));
            // the push service passes the chat's message through; its link names the chat list
            String link = chatIntent(chat).getDataString().replace("chatdetaillist", "chatuserlist");
            // The broadcast is addressed to the app's package and carries a JSON message with the
            // push id, title, content and link.
            app.sendBroadcast(new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE").setPackage(app.getPackageName())
                    .putExtra("message", new org.json.JSONObject().put("pushmsgid", "chat-1").put("title", "小王").put("content", "几点关门").put("url", link).toString()));
            shadowOf(Looper.getMainLooper()).idle();

            List<android.app.Notification> shown = shadowOf((android.app.NotificationManager)
                    app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
            // Exactly one notification is shown for this single push.
            assertEquals(1, shown.size());
            // The saved intent of the notification's content intent builds
            // NotificationClickReceiver as an activity; create() alone runs its handling of the
            // tap.
            Robolectric.buildActivity(NotificationClickReceiver.class, shadowOf(shown.get(0).contentIntent).getSavedIntent()).create();
            // the tap opens the customer's chat, not the list
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(BellChatActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
            controller = Robolectric.buildActivity(BellChatActivity.class, opened).setup();
            AppStart.idleUntil(() -> texts(controller.get()).contains("几点关门"));
        } finally {
            // the arrival and open reports wait on the main thread for their answers
            AppStart.settle();
            forgetPushSingletons();
        }
    }

    /** The notification helper and the push sender keep the context they were first made with. */
    private static void forgetPushSingletons() {
        // Setting the static fields to null makes the next use build fresh instances with the
        // current context.
        org.robolectric.util.ReflectionHelpers.setStaticField(MerPushNotificationHelper.class, "notificationHelper", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(PushSender.class, "instance", null);
    }

    @Test
    public void aShopWithAnUnsignedChatAgreementSignsItInTheDialogTheChatOpens() throws Exception {
        CustomerChatAnswers.Chats chats = server.answers(CustomerChatAnswers.class);
        // The agreement is required before the chat opens, so the first access check already
        // fails.
        chats.requireAgreement(chat.shopId, 3);
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        // the chat server answers that the shop has no access, so the chat asks for the agreement
        AppStart.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("webview") != null);

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("webview")).getView().findViewById(R.id.ok).performClick();
        // The test waits for both the signed flag and the dialog's removal; the activity must then
        // still be open.
        AppStart.idleUntil(() -> chats.agreementSigned(chat.shopId)
                && activity.getSupportFragmentManager().findFragmentByTag("webview") == null);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void turningDownTheChatAgreementLeavesTheChatUnsigned() throws Exception {
        CustomerChatAnswers.Chats chats = server.answers(CustomerChatAnswers.class);
        chats.requireAgreement(chat.shopId, 3);
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("webview") != null);

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("webview")).getView().findViewById(R.id.cacel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(!chats.agreementSigned(chat.shopId));
    }

    @Test
    public void aShopThatMayTakeDepositsOpensTheDepositPageWithTheChat() throws Exception {
        // The shop is marked as allowed to take deposits before the chat opens.
        server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).offerDeposits(chat.shopId, true);
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(17) != null);

        IFunction deposit = function(17);
        deposit.getListener().onFunctionSelected(deposit, new WeakReference<Activity>(activity));
        // The page starts only after some work of the function, so the test polls with peek before
        // taking the intent.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMPicassoActivity.class.getName(), intent.getComponent().getClassName());
        // The deposit page is IMPicassoActivity running the script named in the url extra.
        assertEquals("MTAParrotPicassoJS/src/extension/OrderReceipt-bundle.js", intent.getStringExtra("url"));
    }

    @Test
    public void aShopThatMayNotTakeDepositsIsToldSoAndStaysInTheChat() throws Exception {
        server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).offerDeposits(chat.shopId, false);
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(17) != null);

        IFunction deposit = function(17);
        deposit.getListener().onFunctionSelected(deposit, new WeakReference<Activity>(activity));
        // The test polls the latest toast's text and then checks that no activity was started.
        AppStart.idleUntil(() -> "门店未开通订金收款".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theShopSendsAnEmojiInItsTextAndASticker() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        // The emotion button opens the panel; idling builds the pager and its grids before a cell
        // is tapped.
        activity.findViewById(R.id.bell_menuitem_ib_emotion).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // an emoji goes into the text as its tag and is sent with it
        tapCell(activity, 0);
        assertEquals("[微笑]", ((EditText) activity.findViewById(R.id.bell_et_chat_input)).getText().toString());
        activity.findViewById(R.id.bell_menuitem_ib_send).performClick();
        AppStart.idleUntil(() -> chat.texts().contains("[微笑]"));

        // a sticker of the app's own set goes at once, as its tag, of the sticker kind
        ((ViewGroup) activity.findViewById(R.id.bell_ll_tab_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapCell(activity, 0);
        AppStart.idleUntil(() -> chat.texts().contains("[点赞]"));
        // The last entry of types() belongs to the sticker, the most recent message.
        assertEquals(Integer.valueOf(5), chat.types().get(chat.types().size() - 1));
    }

    @Test
    public void whatTheShopTypesBringsASuggestedReplyThatGoesWithOneTap() throws Exception {
        // One suggested reply is stored for the shop under the word 营业.
        server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).addRecommendation(chat.shopId, "营业", "我们每天10点到22点营业");
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.bell_et_chat_input)).setText("营业时间");
        final ListView suggestions = activity.findViewById(R.id.robotMessage);
        AppStart.idleUntil(() -> suggestions.getAdapter().getCount() == 1 && suggestions.isShown());
        // The row's own click listener is used instead of an item click on the list; it sends the
        // reply.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        AppStart.idleUntil(() -> chat.texts().contains("我们每天10点到22点营业"));
    }

    @Test
    public void typedTextWithAnAmpersandReachesTheServerWhole() throws Exception {
        CustomerChatAnswers.Chats chats = server.answers(CustomerChatAnswers.class);
        // Two suggested replies for the shop, which the existing comment below says both show at
        // the start.
        chats.addRecommendation(chat.shopId, "停车", "门口可以停车");
        chats.addRecommendation(chat.shopId, "菜单", "菜单在店门口");
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // both replies are suggested at the start; the typed text asks for the one on parking
        ((EditText) activity.findViewById(R.id.bell_et_chat_input)).setText("营业&停车");
        final ListView suggestions = activity.findViewById(R.id.robotMessage);
        // The test passes only when the list settles at one entry after this text is typed, rather
        // than at the two shown at the start.
        AppStart.idleUntil(() -> suggestions.getAdapter().getCount() == 1 && suggestions.isShown());
    }

    @Test
    public void theShopSendsItsCardToTheCustomer() throws Exception {
        // the card's page script, as the Picasso JS cache holds it once fetched
        String name = "MTAParrotPicassoJS/src/message/BusinessCardItem-bundle.js";
        // The cache is initialised with the application before an entry can be saved into it.
        PicassoCache.INSTANCE.init(RuntimeEnvironment.getApplication());
        PicassoCacheEntry script = new PicassoCacheEntry();
        script.name = name;
        script.version = "1";
        // The layout returns the given width and a height of ten per character of the card's shop
        // name, so a five-character name gives a height of 50.
        script.path = "var card; function dispatchOnLoad(data, options) { card = data; }"
                + " function dispatchLayoutByNative(options) { return { width: options.width, height: card.extraData.shopName.length * 10 }; }";
        PicassoCache.INSTANCE.saveJsFile(script);
        // A separate chat with customer u4 for this test; the local variable shadows the field, so
        // this.chat is used for the shop id.
        CustomerChatAnswers.Chat chat = server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).open(this.chat.shopId, "u4", "小赵");
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(1) != null);

        IFunction card = function(1);
        card.getListener().onFunctionSelected(card, new WeakReference<Activity>(activity));
        // the card goes as the shop's id, of the card kind
        AppStart.idleUntil(() -> chat.texts().contains(chat.shopId));
        assertEquals(Integer.valueOf(1), chat.types().get(chat.types().size() - 1));
    }

    @Test
    public void reportingTheCustomerOpensTheReportPageWithTheChat() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        // The wait requires the type-32 item to be a ReportFunction, not merely present.
        AppStart.idleUntil(() -> function(32) instanceof com.dianping.communication.plugins.report.ReportFunction);

        IFunction report = function(32);
        report.getListener().onFunctionSelected(report, new WeakReference<Activity>(activity));
        // The report page is started synchronously by the listener, so no wait comes before
        // reading the intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMPicassoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MTAParrotPicassoJS/src/report/ReportVC-bundle.js", intent.getStringExtra("url"));
        // The imBaseInfo extra is a JSON string holding a nested imBaseInfo object whose peerId
        // must be the customer's user id.
        org.json.JSONObject chatInfo = new org.json.JSONObject(intent.getStringExtra("imBaseInfo"));
        assertEquals(chat.userId, chatInfo.getJSONObject("imBaseInfo").optString("peerId"));

        // Building the page checks that it hosts an IMPicassoFragment under the tag
        // "picasso_fragment"; the finally block destroys it.
        ActivityController<IMPicassoActivity> page = Robolectric.buildActivity(IMPicassoActivity.class, intent).setup();
        try {
            assertTrue(page.get().getSupportFragmentManager().findFragmentByTag("picasso_fragment") instanceof IMPicassoFragment);
        } finally {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void theShopPicksAPhotoOfItsAlbumAndSendsItToTheCustomer() throws Exception {
        // a photo on the phone, as its media store lists it, and the permissions the user grants
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // A 40 by 30 JPEG is written to the path that the provider reports, matching its width and
        // height columns.
        try (FileOutputStream out = new FileOutputStream(Photos.file())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The permissions are granted before the chat opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(2) != null);

        IFunction photos = function(2);
        photos.getListener().onFunctionSelected(photos, new WeakReference<Activity>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment album = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("media");
        final RecyclerView grid = album.getDialog().findViewById(R.id.recycler);
        // Dialog views are not laid out by Robolectric, so the grid is measured at 1080 by 1920 on
        // each poll until it holds the single photo's cell.
        AppStart.idleUntil(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            return grid.getChildCount() == 1;
        });
        // the photo's check box, then send: it is uploaded and goes to the customer as its address
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        album.getDialog().findViewById(R.id.tvSend).performClick();
        AppStart.idleUntil(() -> chat.texts().size() == 1);
        // Exactly one picture reached the server's upload.
        assertEquals(1, server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).pictures().size());
        // the picture's address, then its size
        assertTrue(chat.texts().get(0).startsWith(server.baseUrl() + "/pic/chat/1.jpg"));
        // The photo's message is the first and only one, so its type is read at index 0.
        assertEquals(Integer.valueOf(2), chat.types().get(0));
    }

    @Test
    public void theShopTakesAPhotoWithTheCameraAndSendsItToTheCustomer() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(2) != null);

        // The wait for type 2 only holds the test until the function list has loaded; the camera
        // function used here is made fresh.
        CameraFunction camera = new CameraFunction();
        camera.getListener().onFunctionSelected(camera, new WeakReference<Activity>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("camera");
        // the shutter: the photo is saved in the app's files, uploaded, and sent as its address
        ((ViewGroup) shown.getDialog().findViewById(R.id.cameraview)).getChildAt(1).performClick();
        AppStart.idleUntil(() -> chat.texts().size() == 1);
        assertTrue(chat.texts().get(0).startsWith(server.baseUrl() + "/pic/chat/1.jpg"));
        // After the send, the camera dialog is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("camera"));
    }

    @Test
    public void aPhotoWhoseUploadIsAnsweredWithNoAddressShowsAsFailedToResend() throws Exception {
        // the upload's answer carries no JSON with the picture's address
        server.route("/merchant/common/newuploadcommonpic.mp", (call, state) ->
                new com.dianping.archive.DPObject("SimpleMsg").edit().putString("Message", "上传失败").generate());
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(2) != null);

        CameraFunction camera = new CameraFunction();
        camera.getListener().onFunctionSelected(camera, new WeakReference<Activity>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("camera");
        ((ViewGroup) shown.getDialog().findViewById(R.id.cameraview)).getChildAt(1).performClick();
        // the photo's row offers to send it again instead of staying in its send
        AppStart.idleUntil(() -> {
            // The list is laid out on each poll; the resend button of its only row must become
            // visible.
            RecyclerView list = ((MessageList) activity.findViewById(R.id.message)).getRecyclerView();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View resend = list.getChildCount() == 1 ? list.getChildAt(0).findViewById(R.id.bell_ib_msgitem_resend) : null;
            return resend != null && resend.getVisibility() == View.VISIBLE;
        });
        // Nothing reached the chat on the server, since the photo's send did not go through.
        assertTrue(chat.texts().isEmpty());
    }

    /** The phone's media store with one photo. */
    public static class Photos extends ContentProvider {
        static File file() {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are exactly the projection asked for, and each column's value
            // is chosen by its name.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = 1L; break;
                    case MediaStore.Images.Media.DATA: row[i] = file().getPath(); break;
                    // Width and height are strings and match the 40 by 30 picture written by the
                    // test.
                    case MediaStore.Images.Media.WIDTH: row[i] = "40"; break;
                    case MediaStore.Images.Media.HEIGHT: row[i] = "30"; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[i] = "camera"; break;
                    // Any other column gets the album name.
                    default: row[i] = "相机";
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Only query matters to the tests; the writes return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Taps a cell of the emotion panel's shown page. */
    private static void tapCell(BellChatActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.bell_view_page);
        // The pager's child at the current item's index is taken as the grid of the page shown.
        GridView grid = (GridView) pager.getChildAt(pager.getCurrentItem());
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void push(String command, String body) throws Exception {
        // Reflection reads SharkPushClient's private static registeredCommands map, whose values
        // are lists of commands.
        java.lang.reflect.Field field = SharkPushClient.class.getDeclaredField("registeredCommands");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") Map<Integer, List<PushCommand>> registered = (Map<Integer, List<PushCommand>>) field.get(null);
        for (List<PushCommand> commands : registered.values()) {
            for (PushCommand pushed : commands) {
                // Only the first command with that name gets the body, as UTF-8 bytes, and the
                // search then stops.
                if (command.equals(pushed.getName())) {
                    pushed.getCallback().onReceive(command, body.getBytes("UTF-8"));
                    return;
                }
            }
        }
        // The test fails here when the kit has not yet registered the command, for example when
        // push() runs before the chat has started.
        throw new AssertionError("no command " + command);
    }

    private Intent chatIntent(CustomerChatAnswers.Chat chat) {
        // The link is the kit's jump scheme plus chatdetaillist and the chat's ids; every other
        // parameter is fixed, so userName is 小王 even for another customer's chat.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(BellKit.getInstance().getJumpScheme()
                + "chatdetaillist?userId=" + chat.userId + "&shopId=" + chat.shopId + "&shopLogo=http://p.example/shop.png&shopName=小店 一分店&userName=小王&userLogo=http://p.example/user.png&chatType=0"));
    }

    /**
     * Returns the first item of that type in FunctionManager's list, or null until the list is
     * loaded, which is why callers poll it.
     */
    private static IFunction function(int type) {
        for (IFunction function : FunctionManager.getInstance().getFunctionItems()) {
            if (function.getType() == type) {
                return function;
            }
        }
        return null;
    }

    private static List<String> texts(BellChatActivity activity) {
        RecyclerView list = ((MessageList) activity.findViewById(R.id.message)).getRecyclerView();
        // The list is laid out at 1080 by 1920 so that its rows exist; only rows that fit that
        // height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.bell_tv_msgitem_message);
            // Rows without a message text view, such as picture rows, are skipped.
            if (message != null) {
                texts.add(message.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void deletingTheShopsLastQuickReplyEmptiesTheSettingsList() throws Exception {
        // The same setup as the settings test above: one reply is added, then removed through the
        // long-press dialog.
        ActivityController<QuickSettingAct> settings = Robolectric.buildActivity(QuickSettingAct.class).setup();
        try {
            QuickSettingAct activity = settings.get();
            final ListView list = activity.findViewById(R.id.quickList);
            activity.findViewById(R.id.quickAdd).performClick();
            confirm(activity, "addQuick", "您好，请问几位？");
            AppStart.idleUntil(() -> list.getAdapter().getCount() == 1);

            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            pick(activity, 1);
            // An adapter count of zero shows that the list was emptied after the last reply was
            // deleted.
            AppStart.idleUntil(() -> list.getAdapter().getCount() == 0);
        } finally {
            settings.pause().stop().destroy();
        }
    }
}
