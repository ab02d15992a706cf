package com.dianping.sharkpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.app.DpidManager;
import com.dianping.archive.DPObject;
import com.dianping.preload.PreloadDataManager;
import com.dianping.preload.PreloadModel;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ISharkPushReceiver;
import com.dianping.nvnetwork.util.EventBus2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Pushed commands as the app's start subscribes them (SharkPushInit: SharkPushManager's
 * commands; PreloadDataManager's index_preload; a linked module's command through NVLinker): the
 * push service logs in once the push tunnel is up, registers the commands, and hands each pushed
 * message to its listener. The push server is outside; the test plays it on the tunnel's side of
 * EventBus2 (frames the service writes come out as what 150, frames for it go in as what 151), in
 * the frame form SharkPushService reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SharkPushTest {

    public static final int SHARK_CHECK = 13579;

    private final LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<>();

    @Test
    public void pushedMessageReachesTheCommandListener() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Subscription tap = EventBus2.getInstance().observe(Message.class).subscribe(new Action1<Message>() {
            @Override
            public void call(Message msg) {
                if (msg.arg1 == SHARK_CHECK && msg.what == 150) {
                    written.add((byte[]) msg.obj);
                }
            }
        });
        final byte[][] heard = new byte[1][];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent.getByteArrayExtra("sharkPushMsg");
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter("com.dianping.dppos.home_page_module_update"));
        final byte[][] linked = new byte[1][];
        // a linked module's command (as Luban registers luban_data_change) comes in through NVLinker
        NVLinker.registerSharkPushCallback("linked_refresh", new ISharkPushReceiver() {
            @Override
            public void onReceive(String command, byte[] data) {
                linked[0] = data;
            }

            @Override
            public void onError(String command, int errorCode, String errorMsg) {
            }
        });
        try {
            // a pushed api answer is kept until the page asks for it
            PreloadDataManager.instance().startPreloadPush();
            SharkPushManager.getInstance().subscribeCommands();

            // the tunnel comes up: the service logs in with its union id
            toService(tunnelUp());
            JSONObject login = next(1);
            // SharkPushManager hands the device id in as the union id the push login is made with
            assertEquals(DpidManager.getInstance().getDpid(false), login.getString("u"));
            assertEquals(1, login.getInt("o"));

            toService(frame(2, new JSONObject().put("s", 0).put("t", "token-7").put("h", 150).put("o", 30)));
            JSONObject register = next(3);
            assertEquals(1, register.getInt("a"));
            String cmds = register.getString("c");
            assertTrue(cmds, ("|" + cmds + "|").contains("|homePageModule|"));
            assertTrue(cmds, ("|" + cmds + "|").contains("|linked_refresh|"));
            assertTrue(cmds, ("|" + cmds + "|").contains("|index_preload|"));
            JSONObject accepted = new JSONObject();
            for (String cmd : cmds.split("\\|")) {
                accepted.put(cmd, 0);
            }
            toService(frame(4, new JSONObject().put("i", register.getInt("i")).put("s", 0).put("c", accepted.toString())));

            byte[] payload = "{\"module\":\"notice\"}".getBytes(StandardCharsets.UTF_8);
            toService(push("token-7", 42L, "homePageModule", payload));
            JSONObject feedback = next(6);
            assertEquals(42L, feedback.getLong("p"));
            assertEquals("homePageModule", feedback.getString("c"));
            assertEquals(0, feedback.getInt("s"));
            for (int i = 0; i < 100 && heard[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertArrayEquals(payload, heard[0]);
            toService(push("token-7", 44L, "linked_refresh", payload));
            assertEquals(0, next(6).getInt("s"));
            assertArrayEquals(payload, linked[0]);

            toService(push("token-7", 45L, PreloadDataManager.CMD, gzip(preloadedShop())));
            assertEquals(0, next(6).getInt("s"));
            Map<String, String> params = new HashMap<>();
            params.put("shopid", "2002");
            PreloadModel kept = null;
            for (int i = 0; i < 200 && kept == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                kept = PreloadDataManager.instance().getPreloadData("https://mapi.example/mapi/shop.bin", params);
                Thread.sleep(10);
            }
            assertEquals("Pushed Shop", kept.data.getString("ShopName"));

            // the same message again is not handed on twice
            heard[0] = null;
            toService(push("token-7", 42L, "homePageModule", payload));
            assertEquals(-4, next(6).getInt("s"));
            // a command nobody registered is refused
            toService(push("token-7", 43L, "noSuchCommand", payload));
            assertEquals(-1, next(6).getInt("s"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, heard[0]);
        } finally {
            Message down = tunnelUp();
            down.what = -10000;
            toService(down);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
            tap.unsubscribe();
        }
    }

    /** An api answer as the preload push carries it (a list of groups of apis, each with its url and key params). */
    private static byte[] preloadedShop() {
        DPObject shop = new DPObject("Shop").edit().putString("ShopName", "Pushed Shop").generate();
        DPObject param = new DPObject().edit().putString("key", "shopid").putString("value", "2002").generate();
        DPObject api = new DPObject().edit().putString("url", "https://mapi.example/mapi/shop.bin")
                .putArray("urlParams", new DPObject[]{param}).putObject("data", shop).generate();
        DPObject group = new DPObject().edit().putArray("apis", new DPObject[]{api}).generate();
        return new DPObject().edit().putArray("list", new DPObject[]{group}).generate().toByteArray();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    public static Message tunnelUp() {
        Message msg = new Message();
        msg.what = 10000;
        msg.arg1 = SHARK_CHECK;
        return msg;
    }

    public static void toService(Object frameOrMessage) {
        Message msg;
        if (frameOrMessage instanceof Message) {
            msg = (Message) frameOrMessage;
        } else {
            msg = new Message();
            msg.what = 151;
            msg.arg1 = SHARK_CHECK;
            msg.obj = frameOrMessage;
        }
        EventBus2.getInstance().post(msg);
    }

    /** The next frame the service writes with the given type, as its JSON body. */
    private JSONObject next(int type) throws Exception {
        return next(written, type);
    }

    /** The next frame of the given type among those the service wrote (as a tap on EventBus2 gathers them). */
    public static JSONObject next(LinkedBlockingQueue<byte[]> written, int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            byte[] f = written.poll(100, TimeUnit.MILLISECONDS);
            if (f != null && f[1] == type) {
                return new JSONObject(new String(f, 2, f.length - 2, StandardCharsets.UTF_8));
            }
        }
        throw new AssertionError("no frame of type " + type);
    }

    public static byte[] frame(int type, JSONObject body) {
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[json.length + 2];
        f[0] = 6;
        f[1] = (byte) type;
        System.arraycopy(json, 0, f, 2, json.length);
        return f;
    }

    /**
     * A push (type 5): token hash (2), message id (8), command length (1), command, 16 bytes the
     * client skips, data length (2), data.
     */
    public static byte[] push(String token, long id, String cmd, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(6);
        out.write(5);
        int h = token.hashCode();
        int hash = (h >>> 16) ^ (h & 0xFFFF);
        out.write(hash >> 8);
        out.write(hash);
        for (int i = 7; i >= 0; i--) {
            out.write((int) (id >> (8 * i)));
        }
        byte[] c = cmd.getBytes(StandardCharsets.UTF_8);
        out.write(c.length);
        out.write(c, 0, c.length);
        out.write(new byte[16], 0, 16);
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
