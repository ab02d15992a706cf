package com.dianping.communication.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.widget.MessageList;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer's chat (dpmer://chatdetaillist, opened from a row of the chat list): the screen
 * shows the customer's messages from the chat server and sends the shop's reply to it; its
 * function panel blocks the customer and sends the shop's deals.
 */
@RunWith(RobolectricTestRunner.class)
public class BellChatActivityTest {

    private MerchantApiServer server;
    private boolean savedDebug;
    private CustomerChatAnswers.Chat chat;
    private ActivityController<BellChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        chat = server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).open(String.valueOf(demo.shopId), "u1", "小王");
        DPApplication.instance().accountService().updateEdper(server.state().openSession(demo));
        savedDebug = BellKit.isDebug;
        // the chat kit is set up at the app's start
        new CommunicationInit().init((MerApplication) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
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
        chat.fromCustomer("请问今天营业吗");
        ActivityController<BellUserChatListActivity> list = Robolectric.buildActivity(BellUserChatListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://chatuserlist"))).setup();
        Intent intent;
        try {
            AppStart.idleUntil(() -> row(list.get(), "小王") != null);
            row(list.get(), "小王").performClick();
            intent = shadowOf(list.get()).getNextStartedActivity();
        } finally {
            list.pause().stop().destroy();
        }
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(BellChatActivity.class.getName(), screen.activityInfo.name);

        controller = Robolectric.buildActivity(BellChatActivity.class, intent).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> texts(activity).contains("请问今天营业吗"));
        assertTrue(chat.allRead());

        ((EditText) activity.findViewById(R.id.bell_et_chat_input)).setText("营业的，欢迎光临");
        activity.findViewById(R.id.bell_menuitem_ib_send).performClick();
        AppStart.idleUntil(() -> chat.texts().contains("营业的，欢迎光临") && texts(activity).contains("营业的，欢迎光临"));
        assertEquals(2, chat.texts().size());
    }

    @Test
    public void theShopBlocksTheCustomerFromTheFunctionPanel() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        AppStart.idleUntil(() -> function(36) != null);

        IFunction block = function(36);
        block.getListener().onFunctionSelected(block, new WeakReference<Activity>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("black");
        dialog.getDialog().findViewById(R.id.tvOK).performClick();

        AppStart.idleUntil(() -> chat.isBlocked());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("black"));
    }

    private static View row(BellUserChatListActivity activity, String userName) {
        RecyclerView rows = activity.findViewById(R.id.user_chatlist);
        if (rows == null) {
            return null;
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.nickName);
            if (name != null && userName.contentEquals(name.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theShopSendsOneOfItsDealsToTheCustomer() throws Exception {
        CustomerChatAnswers.Chats chats = server.answers(CustomerChatAnswers.class);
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
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // the deal goes as its id, of the deal kind
        AppStart.idleUntil(() -> chat.texts().contains("d1"));
        assertEquals(Integer.valueOf(6), chat.types().get(chat.types().size() - 1));
    }

    @Test
    public void theShopAddsAQuickReplyAndSendsItWithOneTap() throws Exception {
        controller = Robolectric.buildActivity(BellChatActivity.class, chatIntent(chat)).setup();
        final BellChatActivity activity = controller.get();
        activity.findViewById(R.id.parrot_menuitem_ib_quick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.quickAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addQuick");
        ((EditText) add.getDialog().findViewById(R.id.edContent)).setText("您好，请问几位到店？");
        add.getDialog().findViewById(R.id.ok).performClick();

        // the new reply is stored for the shop and the list of replies is loaded again
        final ListView quick = activity.findViewById(R.id.quickList);
        AppStart.idleUntil(() -> quick.getAdapter().getCount() == 1);
        assertEquals(java.util.Arrays.asList("您好，请问几位到店？"),
                server.<CustomerChatAnswers.Chats>answers(CustomerChatAnswers.class).quickReplies(chat.shopId));

        quick.performItemClick(quick.getAdapter().getView(0, null, quick), 0, 0);
        AppStart.idleUntil(() -> chat.texts().contains("您好，请问几位到店？"));
    }

    private Intent chatIntent(CustomerChatAnswers.Chat chat) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(BellKit.getInstance().getJumpScheme()
                + "chatdetaillist?userId=" + chat.userId + "&shopId=" + chat.shopId + "&shopLogo=http://p.example/shop.png&shopName=小店 一分店&userName=小王&userLogo=http://p.example/user.png&chatType=0"));
    }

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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.bell_tv_msgitem_message);
            if (message != null) {
                texts.add(message.getText().toString());
            }
        }
        return texts;
    }
}
