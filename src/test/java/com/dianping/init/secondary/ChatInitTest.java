/*
 * Runs ChatInit's async start-up and checks which IM modules it enables. It then feeds
 * public-account messages straight into IMClient and reads the red-dot entry that RedDotManager
 * keeps for them. The app's requests go to a local MerchantApiServer. IMClient's session map and
 * session listeners and ModuleConfig's module table are process-wide, so setUp snapshots them by
 * reflection into saved and tearDown restores them. Maps owned by IMClient are refilled in place
 * under their own lock, while the static module table is set back by reference.
 */
package com.dianping.init.secondary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.utils.RedDotManager;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.pub.PubMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ChatInit sets up the IM SDK with the public-account chat module only, and public-account
 * messages that arrive unread show as a count under "我的" in the red dots.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInitTest {

    /**
     * LinkedHashMap keeps insertion order, so tearDown restores the fields in the order setUp
     * saved them.
     */
    private final Map<Field, Object> saved = new LinkedHashMap<>();
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // the red dots' own fetch is answered by the stand-in
        server = new MerchantApiServer().start().useAsAppMockServer();
        // the red dots' first fetch would replace every dot when answered: dropped, its answer is ignored
        ReflectionHelpers.setField(RedDotManager.getInstance(), "request", null);
        // Passing the IMClient singleton as owner marks these as instance fields; the null owner
        // on modules marks a static.
        save(IMClient.class.getDeclaredField("sessions"), IMClient.getInstance());
        save(IMClient.class.getDeclaredField("sessionListeners"), IMClient.getInstance());
        save(ModuleConfig.class.getDeclaredField("modules"), null);
    }

    @After
    public void tearDown() throws Exception {
        // Drops the link between "我的" and "联系责任销售" that the run leaves in the singleton
        // RedDotManager, so later tests see no such dependency.
        RedDotManager.getInstance().removeDependency("我的", "联系责任销售");
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            // The owner is chosen by the field's name: only modules is treated as static (null
            // owner), and the others belong to the IMClient singleton.
            Object owner = e.getKey().getName().equals("modules") ? null : IMClient.getInstance();
            // Instance maps are refilled in place under their own monitor, the same lock save
            // took, so holders of the live map see the restored entries.
            if (e.getValue() instanceof Map && owner != null) {
                @SuppressWarnings("unchecked") Map<Object, Object> live = (Map<Object, Object>) e.getKey().get(owner);
                synchronized (live) {
                    live.clear();
                    live.putAll((Map<?, ?>) e.getValue());
                }
            } else {
                // Static fields and non-map values, including a saved null, are assigned back
                // directly.
                e.getKey().set(owner, e.getValue());
            }
        }
    }

    @Test
    public void unreadPublicAccountMessagesShowUnderMyTab() {
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        new ChatInit().asyncInit(app);

        assertTrue(ModuleConfig.isEnabled(ModuleConfig.Module.PUB_CHAT));
        assertFalse(ModuleConfig.isEnabled(ModuleConfig.Module.PEER_CHAT));

        // Three messages from two accounts (501 twice, 502 once) on channel 1011 count as three
        // unread, not two, as the asserts below show.
        IMClient.getInstance().onReceivePubMessages((short) 1011,
                Arrays.asList(message(501L, 1L), message(501L, 2L), message(502L, 3L)));

        DPObject dot = RedDotManager.getInstance().getUnreadModule("联系责任销售");
        assertNotNull(dot);
        assertEquals("3", dot.getString("Content"));
        assertEquals(3, dot.getInt("Type"));

        // messages of another channel are not this app's chats
        IMClient.getInstance().onReceivePubMessages((short) 7, Arrays.asList(message(503L, 4L)));
        // A message on channel 7 leaves the count at 3.
        assertEquals("3", RedDotManager.getInstance().getUnreadModule("联系责任销售").getString("Content"));
    }

    private static PubMessage message(long pubUid, long msgId) {
        PubMessage message = new PubMessage();
        message.pubUid = pubUid;
        message.sender = pubUid;
        message.msgId = msgId;
        // The stamp is 1000 plus msgId, so message 1 gets 1001 and each later id gets a later
        // stamp.
        message.stamp = 1000L + msgId;
        return message;
    }

    private void save(Field field, Object owner) throws Exception {
        field.setAccessible(true);
        Object value = field.get(owner);
        // the module table is replaced whole (never changed in place): its reference is kept
        if (value instanceof Map && owner != null) {
            // The copy is taken while holding the map's monitor, so a writer that locks the same
            // map cannot change it mid-copy.
            synchronized (value) {
                value = new LinkedHashMap<>((Map<?, ?>) value);
            }
        }
        saved.put(field, value);
    }
}
