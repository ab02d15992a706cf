/*
 * Checks that CommunicationInit wires the chat kit into the application and that incoming messages
 * become kit messages. A type 28 knowledge card becomes a receive-knowledge message with its tip;
 * a type 32 card has its cached card script run to compute its size. The init changes process-wide
 * state: push commands, BellKit's statics, LogisticsCenter's model lists and ParrotManager's
 * callbacks. undoInit clears these by reflection before and after each test. Each test feeds one
 * message through a ParrotMessageQueue whose ListDelivery puts the delivered lists in a blocking
 * queue that the test polls.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dianping.base.app.MerApplication;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.LogisticsCenter;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImMessageDataWrapper;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.MessageDelivery;
import com.dianping.parrot.kit.mvp.ParrotMessageQueue;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.sharkpush.PushCommand;
import com.dianping.sharkpush.SharkPushClient;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CommunicationInit sets up the chat kit on the Application; a chat message of a plugin's type
 * (a knowledge card, type 28) that comes from the server is turned into the kit message by the
 * translator registered for the type, and the receive interceptor adds its tips.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationInitTest {

    /**
     * BellKit.isDebug before the test, written back in tearDown.
     */
    private boolean savedDebug;
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        // the app's start ran the task already: back to before it
        AppStart.settle();
        undoInit();
        // the chat's script and API requests are answered by the stand-in
        server = new MerchantApiServer().start().useAsAppMockServer();
        savedDebug = BellKit.isDebug;
    }

    @After
    public void tearDown() throws Exception {
        undoInit();
        // Network mocking and network debug mode are switched off after every test, whatever the
        // test or init left on.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        BellKit.isDebug = savedDebug;
    }

    /** Puts back what CommunicationInit set up (for tests that run it as the app's start does). */
    public static void undoInit() throws Exception {
        // the chat's four push commands go again
        java.util.List<String> chat = java.util.Arrays.asList("DPMerchantChat", "ImChatUpdate", "ImMsgReadUpdate", "DzimStateSync");
        // registeredCommands is a private static map from id to the commands under that id. Each
        // id whose list holds one of the chat's commands is passed to unregisterById, and break
        // moves to the next id, so each id is unregistered at most once.
        @SuppressWarnings("unchecked") Map<Integer, List<PushCommand>> registered =
                (Map<Integer, List<PushCommand>>) field(SharkPushClient.class, "registeredCommands").get(null);
        for (Map.Entry<Integer, List<PushCommand>> entry : registered.entrySet()) {
            for (PushCommand command : entry.getValue()) {
                if (chat.contains(command.getName())) {
                    SharkPushClient.unregisterById(entry.getKey());
                    break;
                }
            }
        }
        resetBellKit();
        // each init loads the kit's plugin models again and adds them to these lists
        for (String models : new String[] {"viewHolderModels", "functionItemModels", "extraBellModels"}) {
            ((List<?>) field(LogisticsCenter.class, models).get(null)).clear();
        }
        // Drops the unread-message callback and the helper set on the ParrotManager singleton.
        ParrotManager.getInstance().setUnReadMessageCallBack(null);
        ParrotManager.getInstance().setCXHelper(null);
    }

    @Test
    public void aKnowledgeCardIsTranslatedByTheTranslatorRegisteredForItsType() throws Exception {
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        new CommunicationInit().init(app);

        // The init hands the application itself to BellKit as its unread callback and the
        // application's mapiService to ParrotManager.
        assertSame(app, BellKit.getInstance().unReadMessageCallBack());
        assertSame(app.mapiService(), ParrotManager.getInstance().getMApiService());

        final BlockingQueue<List<BaseMessage>> shown = new LinkedBlockingQueue<>();
        // The queue hands delivered lists to ListDelivery, which adds them to shown. It is started
        // before messages are added and stopped in finally, so it ends even when an assertion
        // fails.
        ParrotMessageQueue queue = new ParrotMessageQueue(new ListDelivery(shown, app));
        queue.start();
        try {
            ImMessageData data = new ImMessageData();
            // Type 28 selects the knowledge-card translator; userFirst and prefixText feed the tip
            // that the receive interceptor adds.
            data.messageType = 28;
            data.messageId = 7;
            data.shopId = "10";
            data.userId = "20";
            data.imSendUnit = new ImSendUnitDo();
            data.imSendUnit.title = "营业时间";
            data.userFirst = true;
            data.prefixText = "您好";
            queue.addAll(Collections.singletonList(new ImMessageDataWrapper(ImMessageDataWrapper.Type.NEW, data)), true);

            // Waits up to 5 seconds for the first delivered list; null means nothing arrived.
            List<BaseMessage> messages = shown.poll(5, TimeUnit.SECONDS);
            assertNotNull(messages);
            BaseMessage message = messages.get(0);
            assertEquals(MessageTypeGenerate.RECEIVE_KNOWLEDGE, message.getMessageType());
            assertEquals("营业时间", message.getMessageBody());
            // The numeric messageId 7 comes out as the string "7".
            assertEquals("7", message.getMessageId());
            // The tip carrying prefixText is looked up at order -2.
            assertEquals("您好", message.getTipByOrder(-2).getMessageBody());
        } finally {
            queue.stop();
        }
    }

    @Test
    public void aPicassoCardIsComputedByItsBundle() throws Exception {
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        new CommunicationInit().init(app);
        // the card's bundle lays the card out from the message's data (with the chat's ids added)
        String name = "imcard/card.js?type=0";
        // The cache is initialised before saving so the script can be found under its name when
        // the card is computed.
        PicassoCache.INSTANCE.init(app);
        PicassoCacheEntry script = new PicassoCacheEntry();
        script.name = name;
        script.version = "1";
        // dispatchOnLoad keeps the message data. The layout returns rows * 20 only when
        // imBaseInfo.peerId is '20', the chat's userId, so rows 3 gives height 60 and a missing
        // peer id gives 0.
        script.path = "var card; function dispatchOnLoad(data, options) { card = data; }"
                + " function dispatchLayoutByNative(options) {"
                + " return { width: options.width, height: card.imBaseInfo.peerId == '20' ? card.rows * 20 : 0 }; }";
        PicassoCache.INSTANCE.saveJsFile(script);

        final BlockingQueue<List<BaseMessage>> shown = new LinkedBlockingQueue<>();
        ParrotMessageQueue queue = new ParrotMessageQueue(new ListDelivery(shown, app));
        queue.start();
        try {
            ImMessageData data = new ImMessageData();
            data.messageType = 32;
            data.messageId = 8;
            data.shopId = "10";
            data.userId = "20";
            data.jsVcName = name;
            // rows 3 makes the expected height 3 * 20 = 60.
            data.picassoData = "{\"rows\":3}";
            queue.addAll(Collections.singletonList(new ImMessageDataWrapper(ImMessageDataWrapper.Type.NEW, data)), true);

            // the card is computed on the JS thread and handed over on the main thread
            List<BaseMessage> messages = null;
            long end = System.currentTimeMillis() + 5000;
            // Each round runs what is queued on the main looper, so the handover posted there
            // happens, then polls shown for 10 ms, for up to 5 seconds in all.
            while (messages == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                messages = shown.poll(10, TimeUnit.MILLISECONDS);
            }
            assertNotNull(messages);
            BaseMessage message = messages.get(0);
            assertEquals(MessageTypeGenerate.RECEIVE_PICASSO, message.getMessageType());
            PicassoVCInput card = message.getPicassoVCInput();
            assertNotNull(card);
            assertTrue(card.loaded);
            // 60 rather than 0 shows that both picassoData and the added peer id reached the
            // script.
            assertEquals(60f, card.host.picassoModel.height, 0f);
            // The width comes from options.width, which the layout returns unchanged.
            assertTrue(card.host.picassoModel.width > 0);
        } finally {
            queue.stop();
            // Removes the saved script only if it is still version 1.
            PicassoCache.INSTANCE.deleteJsFileIfMatch(name, "1");
        }
    }

    /**
     * Resets the three BellKit statics the init fills: the isInit flag, the singleton and the
     * context.
     */
    private static void resetBellKit() throws Exception {
        ((AtomicBoolean) field(BellKit.class, "isInit").get(null)).set(false);
        field(BellKit.class, "instance").set(null, null);
        BellKit.context = null;
    }

    /**
     * Finds a declared, possibly private, field on exactly that class and makes it accessible.
     * Callers pass null as the object because every field they use is static.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The chat list's side of the queue: records what it is handed to show. */
    private static class ListDelivery implements MessageDelivery {
        private final BlockingQueue<List<BaseMessage>> shown;
        private final Context context;

        ListDelivery(BlockingQueue<List<BaseMessage>> shown, Context context) {
            this.shown = shown;
            this.context = context;
        }

        @Override
        public void setShow(boolean isShowEnd, boolean isPush) {
        }

        @Override
        public boolean hasMessageById(BaseMessage message) {
            return false;
        }

        @Override
        public boolean checkSubscriptionNotificationMessage(BaseMessage message) {
            return false;
        }

        @Override
        public void postMessages(List<BaseMessage> messageList) {
            // Only postMessages records anything; the display and update callbacks are ignored, so
            // shown holds exactly the lists handed here.
            shown.add(messageList);
        }

        @Override
        public void postDisplayMessages(List<BaseMessage> messages) {
        }

        @Override
        public void postDisplayPushMessages(List<BaseMessage> messages) {
        }

        @Override
        public WeakReference<Context> getContext() {
            // The context is held strongly by this delivery; each call wraps it in a new weak
            // reference.
            return new WeakReference<>(context);
        }

        @Override
        public void updateMessageForSubscriptionNotificationMessage(BaseMessage message) {
        }

        @Override
        public void updateMessage(BaseMessage message) {
        }
    }
}
