/*
 * Tests the Picasso client against a local mock merchant API server, with the process-wide
 * singletons reset around each test by reflection. setUp clears the client, preloader and
 * environment statics and points the app's requests at that server, and tearDown writes the saved
 * values back. One test runs the start-up tasks, sends the app to the background and waits for a
 * preloaded zip's script to reach the cache. The other queries one unsigned script and checks the
 * empty answer and the monitor record.
 */
package com.dianping.picassoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;

import com.dianping.base.app.MerApplication;
import com.dianping.init.PicassoClientInit;
import com.dianping.init.PicassoInit;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.dianping.picassoclient.monitor.PicassoMonitor;
import com.dianping.picassoclient.network.MapiRequestService;
import com.dianping.picassocontroller.JSBundleManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PicassoAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.functions.Action1;

/**
 * The Picasso start-up tasks on the Application, then the client's two ways to scripts: the zip
 * preload (checked when the app goes to the background) whose scripts land in the Picasso cache,
 * and the script query, whose unsigned answers are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoClientTest {

    private MerchantApiServer server;
    private PicassoAnswers picasso;
    private MerApplication app;
    /**
     * Values the singletons held before setUp cleared them; tearDown writes each back to its
     * field, so later test classes see the process as it was.
     */
    private Object savedClient;
    private Object savedPreload;
    private boolean savedPreloadInited;
    private Object savedEnvironment;
    private Object savedGlobalContext;

    @Before
    public void setUp() throws Exception {
        // the client and the preloader are one per process: each test starts them on its own Application
        savedClient = swapStatic(PicassoClient.class, "instance", null);
        savedPreload = swapStatic(PicassoPreload.class, "sINSTANCE", null);
        // The field is a primitive boolean, so reflection hands back a Boolean and this unboxing
        // cast cannot meet null.
        savedPreloadInited = (Boolean) swapStatic(PicassoPreload.class, "isInited", false);
        savedEnvironment = swapStatic(PicassoEnvironment.class, "environment", null);
        savedGlobalContext = swapStatic(PicassoEnvironment.class, "globalContext", null);
        AppStart.settle();
        // useAsAppMockServer returns the server, so the started instance is both kept here and
        // used for the app's requests.
        server = new MerchantApiServer().start().useAsAppMockServer();
        picasso = server.answers(PicassoAnswers.class);
        app = (MerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        swapStatic(PicassoClient.class, "instance", savedClient);
        swapStatic(PicassoPreload.class, "sINSTANCE", savedPreload);
        swapStatic(PicassoPreload.class, "isInited", savedPreloadInited);
        swapStatic(PicassoEnvironment.class, "environment", savedEnvironment);
        swapStatic(PicassoEnvironment.class, "globalContext", savedGlobalContext);
    }

    @Test
    public void theInitTasksStartTheClientAndAPreloadedZipLandsInTheCache() throws Exception {
        String script = "PCS.render({title: 'home'});";
        // The zip is registered under name "merchanthome" and version "7"; the download path
        // checked below, merchanthome_7.zip, is built from those two values.
        picasso.putZip("merchanthome", "7", "backstage,home", zip("pcs/home.js", script, "7"));

        // init, then asyncInit, then the client's init: the checks below read state that these
        // calls set up, in this order.
        PicassoInit picassoInit = new PicassoInit();
        picassoInit.init(app);
        picassoInit.asyncInit(app);
        new PicassoClientInit().init(app);

        assertEquals(3, PicassoEnvironment.getPicassoEnvironment(app).appID);
        assertEquals(com.dianping.app.DeviceInfo.isDebuggable(), PicassoManager.isDebuggable());
        assertTrue(JSBundleManager.hasBundle("@dp/knb"));
        assertTrue(PicassoClient.getInstance().network instanceof MapiRequestService);

        // the app goes to the background: the client asks which zips are new and fetches them
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The probe returns null until the entry exists and is marked valid, so await keeps
        // polling while the download and unpacking run.
        PicassoCacheEntry entry = await(new Probe<PicassoCacheEntry>() {
            @Override
            public PicassoCacheEntry get() {
                PicassoCacheEntry e = PicassoCache.INSTANCE.getJsFile("pcs/home.js");
                return e != null && e.valid ? e : null;
            }
        });
        // The entry's path field carries the script's text, not a file location.
        assertEquals(script, entry.path);
        // The md5 field holds the version "7" passed to putZip, not the content hash written into
        // files.json.
        assertEquals("7", entry.md5);
        // Exactly one hit on each path: one preload query, one zip download.
        assertEquals(1, server.hits("/mapi/picasso/preloadjs.bin"));
        assertEquals(1, server.hits("/picasso/zip/merchanthome_7.zip"));
    }

    @Test
    public void aScriptWithoutTheServersSignatureIsRefused() throws Exception {
        picasso.putJs("pcs/unsigned.js", "3", "PCS.render({});");
        // a connected network has its link properties (the refusal logs the DNS servers)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(network, new LinkProperties());
        }
        new PicassoClientInit().init(app);

        // Holds whichever comes first, the model or the error, so the single await below ends on
        // either outcome and the assertion shows which.
        final AtomicReference<Object> result = new AtomicReference<>();
        PicassoClient.getInstance()
                .getPicassoJs(new PicassoRequestParameter(null, "pcs/unsigned.js", null))
                .subscribe(new Action1<PicassoJsResultModel>() {
                    @Override
                    public void call(PicassoJsResultModel model) {
                        result.set(model);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        result.set(throwable);
                    }
                });
        Object got = await(new Probe<Object>() {
            @Override
            public Object get() {
                return result.get();
            }
        });

        assertTrue(String.valueOf(got), got instanceof PicassoJsResultModel);
        // A refused script still arrives as a success: its name maps to the empty string rather
        // than to an error.
        assertEquals("", ((PicassoJsResultModel) got).js.get("pcs/unsigned.js"));
        assertEquals(1, server.hits("/mapi/picasso/queryjs.bin"));
        assertNull(PicassoCache.INSTANCE.getJsFile("pcs/unsigned.js"));
        // the query's time and answer code wait in the client's monitor for the next upload
        final String record = "\tpicasso%3A%2F%2Fgetjs%2Fsingle%2Fpcs%2Funsigned\t200\t";
        await(new Probe<Boolean>() {
            @Override
            public Boolean get() {
                // Returns null, never false, when no line matches, since await stops on any
                // non-null value.
                for (String line : PicassoMonitor.getInstance(app).pendingRecords()) {
                    if (line.contains(record)) {
                        return true;
                    }
                }
                return null;
            }
        });
    }

    public interface Probe<T> {
        T get();
    }

    /**
     * Polls the probe until it gives a non-null value or 20000 ms pass; a null answer means not
     * yet.
     */
    public static <T> T await(Probe<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = probe.get()) == null && System.currentTimeMillis() < end) {
            // Each turn runs the main looper's queued work, then sleeps 10 ms so background
            // threads can progress; a probe ready after three turns returns on its fourth call.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout value is still null and this assertion fails the test.
        assertNotNull("nothing came in 20s", value);
        return value;
    }

    /** A preload zip as the server packs it: the script (path separators as '#') and files.json. */
    public static byte[] zip(String name, String content, String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // "pcs/home.js" is stored as the entry "pcs#home.js", while files.json keeps the name with
        // slashes.
        zip.putNextEntry(new ZipEntry(name.replace("/", "#")));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("files.json"));
        // One JSON record: the file name, the MD5 of the content's UTF-8 bytes, and the version.
        zip.write(("[{\"fileName\":\"" + name + "\",\"md5\":\"" + PicassoAnswers.md5(content.getBytes(StandardCharsets.UTF_8))
                + "\",\"version\":\"" + version + "\"}]")
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // close writes the zip's central directory; bytes read before it would be an incomplete
        // archive.
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Sets a static field by reflection and returns the value it held, so the caller can put it
     * back later; getDeclaredField finds only fields declared on this exact class.
     */
    public static Object swapStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works for static fields; for an instance field get would throw
        // NullPointerException.
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
