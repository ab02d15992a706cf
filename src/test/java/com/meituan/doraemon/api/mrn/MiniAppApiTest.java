/*
 * Drives a mini-app page end to end under Robolectric. setUp starts a local merchant API server,
 * publishes version 1.2.0 of the mini-app on it, opens the page and waits for its environment.
 * Each test then sends JS-style calls (module name, method name, parameter map) through the page's
 * dispatcher and checks the Answer: a null code with a result map, or an error code string. Calls
 * that need a screen or a user step go through js.invoke with an Answer the test keeps; the
 * helpers at the end find the started screen, and page.deliverResult hands its result back.
 * tearDown undoes the shared state in a fixed order.
 */
package com.meituan.doraemon.api.mrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.prenetwork.PrefetchManager;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.UploaderHook;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PicStorageAnswers;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.media.camera.MCVideoRecordView;
import com.meituan.doraemon.api.component.imagepicker.views.ImageCropActivity;
import com.meituan.doraemon.api.component.imagepicker.views.ImagePickActivity;
import com.meituan.doraemon.api.component.imagepicker.views.ImagePreviewActivity;
import com.meituan.doraemon.api.component.imagepicker.views.TakePhotoActivity;
import com.meituan.doraemon.api.router.MCPageRouterUtil;
import com.meituan.doraemon.api.component.videopicker.activity.SelectVideoActivity;
import com.meituan.doraemon.api.net.retrofit.MCRawCallFactory;
import com.meituan.doraemon.sdk.container.MCMiniAppEnvManager;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.meituan.doraemon.sdk.process.MiniAppPage;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A mini-app's JS calls, made through the app's dispatcher (MCCommonModule.invoke) from the page
 * dpmer://doraemon?miniappid= opens, one job each: storage, system info, the merchant API, the mini-app's
 * own server (request, downloads), navigation (and its results), the system permission prompt,
 * events, files, device, account and shop, the web bridge, shared storage, share, permissions,
 * analytics, images, video, scan, location, print, audio, the request hooks (prefetch), logs, preload,
 * screenshots and image upload; and the native views the page's React packages offer (camera, map).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class MiniAppApiTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown. The mini-app is published on
     * it, tests add file answers to it, and they count the requests a path received with
     * hits(path).
     */
    private MerchantApiServer server;
    /**
     * The opened mini-app page. controller.get() is its container activity, and emitted collects
     * the events the page sent out. Each entry is an array whose element 0 is the event name and
     * element 1 its payload map.
     */
    private MiniAppPage page;
    /**
     * Holds what page.dispatcher() returned once the environment existed. call() and the tests'
     * direct invoke calls hand it a module name, method name, params and an Answer.
     */
    private MCCommonModule js;
    /**
     * What swap returned when setUp set the bundle manager to null. tearDown swaps it back, so
     * state built while this test's page ran does not leak into the next test.
     */
    private Object savedBundles;
    /**
     * Same as savedBundles, for the instance manager.
     */
    private Object savedInstances;

    /**
     * Order matters here. The managers are swapped before the page opens, and the server is
     * started before publish and open, which both take or reach it. The dispatcher is fetched only
     * after the environment appears.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Both swaps happen before the page opens, so the page runs on whatever managers it builds
        // after the null is set, not on ones left by an earlier test.
        savedBundles = MiniAppPage.swap(MRNBundleManager.class, null);
        savedInstances = MiniAppPage.swap(MRNInstanceManager.class, null);
        // Must be running before publish on the next line, which places the mini-app's version on
        // this server.
        server = new MerchantApiServer().start().useAsAppMockServer();
        // The version published here is the baseline. The update test later publishes 1.3.0 over
        // it, and the page's environment reports whichever version it runs.
        MiniAppPage.publish(server, "shopcard", "1.2.0");
        page = MiniAppPage.open("dpmer://doraemon?miniappid=shopcard");
        // Waits until the env manager holds an entry for the container activity. Without this, the
        // first call could be dispatched before the mini-app's environment exists.
        AppStart.idleUntil(() -> MCMiniAppEnvManager.instance().get(page.controller.get()) != null);
        // Taken only after the wait above, so every test's calls go to a page whose environment is
        // ready.
        js = page.dispatcher();
    }

    /**
     * Runs in a fixed order. clearStorage comes first because it is dispatched through the page,
     * which is still open. The global account, shop and upload state are reset next. The page is
     * closed before the server stops, and the managers are restored last, after the page that used
     * them is gone.
     */
    @After
    public void tearDown() throws Exception {
        // setStorage data would otherwise carry into the next test, since each test starts with an
        // empty storage only because of this call.
        call("MCCacheManager", "clearStorage", new JavaOnlyMap());
        DPApplication.instance().accountService().logout();
        MerBaseApplication.instance().shopConfig().reset();
        // Clears the hook the upload test installs. A later upload would otherwise still send its
        // connections to this test's stopped server.
        IMUploadEnvironment.getInstance().setUploaderHook(null);
        // Closed before server.stop() below, so the page is gone before the server it was loaded
        // from goes away.
        page.close();
        server.stop();
        // Deletes the unpacked bundle of this test's mini-app under the app's files dir. The next
        // setUp's publish and open then begin without it. The deep-preload test removes its own
        // bundle the same way.
        FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_mc_shopcard"));
        // Puts back the values saved in setUp, in the same pairing, bundles then instances.
        MiniAppPage.swap(MRNBundleManager.class, savedBundles);
        MiniAppPage.swap(MRNInstanceManager.class, savedInstances);
    }

    /**
     * Tests read code and map() from the Answer this returns right away. Calls made with js.invoke
     * are read only after waiting on the Answer's done flag. A null code means success; otherwise
     * code holds a string such as "3100".
     */
    private MiniAppPage.Answer call(String module, String method, JavaOnlyMap params) throws Exception {
        return MiniAppPage.call(js, module, method, params);
    }

    /**
     * tearDown clears storage, so the only keys present here are the ones this test sets.
     */
    @Test
    public void storageKeepsWhatTheMiniAppSets() throws Exception {
        // A null code means setStorage succeeded. The value is read back by the same key just
        // below.
        assertNull(call("MCCacheManager", "setStorage", JavaOnlyMap.of("key", "draft", "data", "午市套餐")).code);
        ReadableMap got = call("MCCacheManager", "getStorage", JavaOnlyMap.of("key", "draft")).map();
        assertEquals("午市套餐", got.getString("data"));
        // A key that was never set answers with code "4003" rather than an empty result.
        assertEquals("4003", call("MCCacheManager", "getStorage", JavaOnlyMap.of("key", "none")).code);
    }

    /**
     * Checks the two fields of the system info that the test can know in advance: the fixed
     * platform string and the OS release of the running SDK.
     */
    @Test
    public void systemInfoDescribesTheDevice() throws Exception {
        ReadableMap info = call("MCGeneralModule", "getSystemInfo", new JavaOnlyMap()).map();
        assertEquals("android", info.getString("platform"));
        assertEquals(Build.VERSION.RELEASE, info.getString("system"));
    }

    /**
     * A GET to the server's /mapi/shop.bin with shopid 1001 as a parameter. The parsed answer sits
     * under "data".
     */
    @Test
    public void mapiCallAsksTheMerchantApi() throws Exception {
        ReadableMap got = call("MCNetworkModule", "mapi", JavaOnlyMap.of("url", server.baseUrl() + "/mapi/shop.bin",
                "method", "GET", "params", Collections.singletonMap("shopid", "1001"))).map();
        assertEquals("示例餐厅", got.getMap("data").getString("shopName"));
        // Exactly one hit shows the call went to the server once and was not answered from
        // elsewhere. Compare the prefetch test, where a count of 1 is kept across a call.
        assertEquals(1, server.hits("/mapi/shop.bin"));
    }

    /**
     * The url is joined to baseURL. The JSON body the server returns is parsed, so data comes back
     * as a map, not a string.
     */
    @Test
    public void requestReadsTheMiniAppsOwnServer() throws Exception {
        // FileAnswers serves these bytes for that path. The body is UTF-8 JSON, and request parses
        // it into the data map read below.
        server.<FileAnswers>answers(FileAnswers.class).put("/miniapp/menu.json", "{\"dish\":\"宫保鸡丁\"}".getBytes("UTF-8"));
        ReadableMap got = call("MCNetworkModule", "request", JavaOnlyMap.of("baseURL", server.baseUrl(),
                "url", "/miniapp/menu.json", "method", "GET")).map();
        assertEquals(200, got.getInt("status"));
        assertEquals("宫保鸡丁", got.getMap("data").getString("dish"));
        // The same relative url with no baseURL answers code "3100" instead of a result.
        assertEquals("3100", call("MCNetworkModule", "request", JavaOnlyMap.of("url", "/miniapp/menu.json")).code);
    }

    /**
     * Runs the same request as the test above, but through the call factory set to its OkHttp
     * path, to check that the answer body still reaches the mini-app.
     */
    @Test
    public void requestOverOkHttpHandsTheLoggedAnswerOn() throws Exception {
        server.<FileAnswers>answers(FileAnswers.class).put("/miniapp/menu.json", "{\"dish\":\"宫保鸡丁\"}".getBytes("UTF-8"));
        // the requests' own factory, on its OkHttp transport: the answer is the connection's one stream
        Ok3NvCallFactory transport = (Ok3NvCallFactory) MCRawCallFactory.getInstance(RuntimeEnvironment.getApplication()).getCallFactory();
        // The factory comes from getInstance and is shared. The setting is switched back in the
        // finally block, so a failed assertion cannot leave later requests on this path.
        transport.setUseNVNetwork(false);
        try {
            ReadableMap got = call("MCNetworkModule", "request", JavaOnlyMap.of("baseURL", server.baseUrl(),
                    "url", "/miniapp/menu.json", "method", "GET")).map();
            assertEquals("宫保鸡丁", got.getMap("data").getString("dish"));
        } finally {
            // Restores the shared factory's default on every exit of the try.
            transport.setUseNVNetwork(true);
        }
    }

    /**
     * Storage permissions are granted first. The download and the later readFile both resolve
     * "price.txt" in the same folder, so readFile sees the downloaded bytes.
     */
    @Test
    public void downloadFileSavesTheFileInTheMiniAppsFolder() throws Exception {
        // Granted on the shadow application, so the module's permission check passes without a
        // prompt screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.<FileAnswers>answers(FileAnswers.class).put("/files/price.txt", "套餐 88 元".getBytes("UTF-8"));
        ReadableMap got = call("MCNetworkModule", "downloadFile", JavaOnlyMap.of("url", server.baseUrl() + "/files/price.txt",
                "filePath", "price.txt")).map();
        assertEquals(200, got.getInt("statusCode"));
        assertTrue(got.getString("filePath").endsWith("/price.txt"));
        // Reading through MCFileManager with the same relative path proves the downloaded file
        // landed in the folder the file module uses.
        assertEquals("套餐 88 元", call("MCFileManager", "readFile", JavaOnlyMap.of("filePath", "price.txt")).map().getString("content"));
    }

    /**
     * Same flow as the test above, but the path and the file name carry no extension.
     */
    @Test
    public void downloadedFileWithoutAnExtensionKeepsItsName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.<FileAnswers>answers(FileAnswers.class).put("/files/price", "套餐 88 元".getBytes("UTF-8"));
        ReadableMap got = call("MCNetworkModule", "downloadFile", JavaOnlyMap.of("url", server.baseUrl() + "/files/price",
                "filePath", "price")).map();
        // the server's type names no extension, so none is added
        assertTrue(got.getString("filePath").endsWith("/price"));
        // The relative name without an extension reads the same content, so the saved file's name
        // matched the requested one exactly.
        assertEquals("套餐 88 元", call("MCFileManager", "readFile", JavaOnlyMap.of("filePath", "price")).map().getString("content"));
    }

    /**
     * A prefetch of the shop request runs before the mini-app asks. The first mapi call with the
     * same url, method, params and channel is then answered without a new request, and the second
     * goes to the server.
     */
    @Test
    public void mapiOnTheMcChannelTakesThePrefetchedAnswerOnce() throws Exception {
        String url = server.baseUrl() + "/mapi/shop.bin";
        // The url, method, params and "mc" channel here match the mapi call below. The prefetched
        // answer is found only for a call that asks the same thing.
        JSONObject request = new JSONObject().put("url", url).put("method", "GET")
                .put("params", new JSONObject().put("shopid", "1001")).put("channel", "mc");
        // the page's pre-network config, handed to the prefetch as the pre-network plugin hands it on
        PrefetchManager.getInstance().prefetchComponent(new JSONObject().put("component", "Index")
                .put("type", "mapi").put("params", request), "dpmer://doraemon?miniappid=shopcard", "mc", "rn_mc_shopcard", "Index");
        // The prefetch runs in the background. Waiting for its single hit keeps the mapi call
        // below from racing it.
        AppStart.idleUntil(() -> server.hits("/mapi/shop.bin") == 1);
        JavaOnlyMap mapi = JavaOnlyMap.of("url", url, "method", "GET",
                "params", Collections.singletonMap("shopid", "1001"), "channel", "mc");

        // Counts traced: the prefetch made hit 1. This call is served from the prefetched answer,
        // so hits stay at 1.
        assertEquals("示例餐厅", call("MCNetworkModule", "mapi", mapi).map().getMap("data").getString("shopName"));
        assertEquals(1, server.hits("/mapi/shop.bin"));
        // the prefetched answer is used once; the next call goes to the server
        assertEquals("示例餐厅", call("MCNetworkModule", "mapi", mapi).map().getMap("data").getString("shopName"));
        // The second identical call finds no prefetched answer left, so the server count goes from
        // 1 to 2.
        assertEquals(2, server.hits("/mapi/shop.bin"));
    }

    /**
     * With no printer service on the host, print answers code "3500".
     */
    @Test
    public void printWithoutAHostPrinterFails() throws Exception {
        assertEquals("3500", call("MCDeviceModule", "print", JavaOnlyMap.of("content", "订单小票")).code);
    }

    /**
     * The shadow media player neither decodes nor plays audio. The test gives it a duration for
     * any source and records each player created, so it can check the state of the player behind
     * the "bgm" handle.
     */
    @Test
    public void innerAudioPlaysAndPausesTheSourceTheMiniAppSets() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every data source gets a 60000 ms duration with no preparation delay, so prepare and
        // start can complete on the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The list records players in creation order. The last one after play is the one created
        // for this handle.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Sets the source and the loop flag under the handle "bgm". Playback starts only with the
        // play call below.
        assertNull(call("MCAudioPlayerModule", "setInnerAudioContextParams",
                JavaOnlyMap.of("handle", "bgm", "src", "https://cdn.example/bgm.mp3", "loop", true)).code);
        assertNull(call("MCAudioPlayerModule", "play", JavaOnlyMap.of("handle", "bgm")).code);
        // Taken right after play, while the test has created no other player.
        final MediaPlayer playing = players.get(players.size() - 1);
        // The shadow player may reach STARTED only after queued work runs, so the state is polled
        // instead of read once.
        AppStart.idleUntil(() -> shadowOf(playing).getState() == ShadowMediaPlayer.State.STARTED);
        // The source is compared in Robolectric's DataSource form, built from the same uri and
        // context the module would use.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("https://cdn.example/bgm.mp3")),
                shadowOf(playing).getDataSource());
        // The "loop": true given in setInnerAudioContextParams shows up as the player's looping
        // flag.
        assertTrue(playing.isLooping());

        // The state is read right after pause, with no wait, so pause acts on the player before
        // the call returns.
        assertNull(call("MCAudioPlayerModule", "pause", JavaOnlyMap.of("handle", "bgm")).code);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(playing).getState());
        // A handle that was never set answers play with "3200".
        assertEquals("3200", call("MCAudioPlayerModule", "play", JavaOnlyMap.of("handle", "none")).code);
    }

    /**
     * The started intent's data string is exactly the targetUrl, still URL-encoded.
     */
    @Test
    public void navigateToOpensTheNamedPage() throws Exception {
        MiniAppPage.Answer answer = call("MCPageRouterModule", "navigateTo",
                JavaOnlyMap.of("targetUrl", "dpmer://web?url=https%3A%2F%2Fexample.com"));
        assertNull(answer.code);
        // The next activity the container started is this navigation, since the test started
        // nothing else on it.
        Intent next = shadowOf(page.controller.get()).getNextStartedActivity();
        assertEquals("dpmer://web?url=https%3A%2F%2Fexample.com", next.getDataString());
        // A missing targetUrl answers "3100", and no screen is started for it.
        assertEquals("3100", call("MCPageRouterModule", "navigateTo", new JavaOnlyMap()).code);
    }

    /**
     * The call stays pending while the opened screen is away. The Answer completes only when the
     * container receives the result for the same request code.
     */
    @Test
    public void navigateToForResultAnswersWithWhatTheOpenedPageReturns() throws Exception {
        // Uses js.invoke with its own Answer, since call() is read right away and this result
        // comes only after deliverResult.
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        js.invoke("MCPageRouterModule", "navigateToForResult",
                JavaOnlyMap.of("targetUrl", "dpmer://web?url=https%3A%2F%2Fexample.com", "requestCode", 7), answer);
        // Finds the started-for-result screen whose data host is "web", skipping any other started
        // screens ahead of it.
        ShadowActivity.IntentForResult opened = nextStartedForResult("web");
        assertEquals(7, opened.requestCode);
        // Before the result arrives, the Answer is not done.
        assertFalse(answer.done);

        // The resultData string comes back as resultContent unchanged, and the activity result
        // code as resultCode.
        page.deliverResult(7, Activity.RESULT_OK, new Intent().putExtra("resultData", "{\"couponId\":42}"));
        AppStart.idleUntil(() -> answer.done);
        assertEquals("{\"couponId\":42}", answer.map().getString("resultContent"));
        assertEquals(Activity.RESULT_OK, answer.map().getInt("resultCode"));
    }

    /**
     * A RESULT_OK with a null intent still completes the pending call. resultCode is RESULT_OK,
     * and no resultContent is checked.
     */
    @Test
    public void pageReturningOkWithoutDataStillAnswersTheOpener() throws Exception {
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        js.invoke("MCPageRouterModule", "navigateToForResult",
                JavaOnlyMap.of("targetUrl", "dpmer://web?url=https%3A%2F%2Fexample.com", "requestCode", 8), answer);
        nextStartedForResult("web");
        // The null intent is the case under test: the result path must not need extras to answer
        // the opener.
        page.deliverResult(8, Activity.RESULT_OK, null);
        AppStart.idleUntil(() -> answer.done);
        assertEquals(Activity.RESULT_OK, answer.map().getInt("resultCode"));
    }

    /**
     * One page plays both sides. It first sets a result larger than HALF_LIMIT_SIZE, then acts as
     * the opener and gets that same result intent back through deliverResult.
     */
    @Test
    public void oversizedResultTravelsBackThroughSharedStorage() throws Exception {
        // The prefix is 9 characters. The loop adds 10 at a time until the length exceeds
        // HALF_LIMIT_SIZE, and the closing 2 characters follow. If the limit were 100, the string
        // would grow 9, 19, …, 99, 109 and end at 111.
        StringBuilder big = new StringBuilder("{\"rows\":\"");
        // The body is digits only, so the string stays valid JSON whatever its length.
        while (big.length() <= MCPageRouterUtil.HALF_LIMIT_SIZE) {
            big.append("0123456789");
        }
        String result = big.append("\"}").toString();
        // the page answers whoever opened it for a result, and closes
        assertNull(call("MCPageRouterModule", "setResult", JavaOnlyMap.of("jsonParams", result)).code);
        // setResult finishes the container right away, before this line runs.
        assertTrue(page.controller.get().isFinishing());
        // The intent the closing page set as its result.
        Intent answered = shadowOf(page.controller.get()).getResultIntent();
        // The large content is not inside the intent as resultData. The opener below still
        // receives all of it, so it travels outside the intent.
        assertFalse(answered.hasExtra("resultData"));

        // the opener, waiting on its navigateToForResult, gets the whole result
        MiniAppPage.Answer opener = new MiniAppPage.Answer();
        // Request code 9 opens a screen whose result the test replaces with the one captured
        // above.
        js.invoke("MCPageRouterModule", "navigateToForResult",
                JavaOnlyMap.of("targetUrl", "dpmer://web?url=https%3A%2F%2Fexample.com", "requestCode", 9), opener);
        nextStartedForResult("web");
        // Hands back the finishing page's own result code and intent, as the platform would to
        // whoever opened it.
        page.deliverResult(9, shadowOf(page.controller.get()).getResultCode(), answered);
        AppStart.idleUntil(() -> opener.done);
        // The opener receives the full string, character for character equal to what setResult
        // got.
        assertEquals(result, opener.map().getString("resultContent"));
    }

    /**
     * Sending on an action reaches this page only while it is subscribed. After unSubscribe, a
     * second send adds no event.
     */
    @Test
    public void sentEventReachesTheSubscribedMiniApp() throws Exception {
        // Subscribes before sending, since a send on an action with no subscriber has nothing to
        // reach.
        call("MCEventRouterModule", "subscribe", JavaOnlyMap.of("action", "shop.changed"));
        call("MCEventRouterModule", "send", JavaOnlyMap.of("action", "shop.changed", "jsonParams", "{\"shopId\":1001}"));
        // Delivery is asynchronous, so the test waits for the first emitted event.
        AppStart.idleUntil(() -> !page.emitted.isEmpty());
        assertEquals("shop.changed", page.emitted.get(0)[0]);
        assertEquals(1001, ((ReadableMap) page.emitted.get(0)[1]).getInt("shopId"));

        // After this, sends on "shop.changed" must no longer reach the page.
        call("MCEventRouterModule", "unSubscribe", JavaOnlyMap.of("action", "shop.changed"));
        call("MCEventRouterModule", "send", JavaOnlyMap.of("action", "shop.changed", "jsonParams", "{\"shopId\":1002}"));
        // Runs every task queued on the main looper. The count below is then not 1 merely because
        // delivery is still pending.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, page.emitted.size());
    }

    /**
     * A local broadcast whose action is the subscribed name reaches the page. Its "data" extra is
     * parsed into the event payload.
     */
    @Test
    public void nativeBroadcastReachesTheSubscribedMiniApp() throws Exception {
        call("MCEventRouterModule", "subscribe", JavaOnlyMap.of("action", "order.paid"));
        // a screen of the app tells of the event by a local broadcast of its name
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("order.paid").putExtra("data", "{\"orderId\":7}"));
        // Waits by name, not by count, since the page may emit other events around this one.
        AppStart.idleUntil(() -> emittedEvent("order.paid"));
        assertEquals(7, ((ReadableMap) page.emitted.get(page.emitted.size() - 1)[1]).getInt("orderId"));
        // Unsubscribes before the page closes in tearDown.
        call("MCEventRouterModule", "unSubscribe", JavaOnlyMap.of("action", "order.paid"));
    }

    /**
     * writeFile and readFile resolve the same relative name in the mini-app's file folder.
     */
    @Test
    public void fileWrittenInTheSandboxReadsBack() throws Exception {
        assertNull(call("MCFileManager", "writeFile", JavaOnlyMap.of("filePath", "menu.txt", "data", "招牌菜")).code);
        assertEquals("招牌菜", call("MCFileManager", "readFile", JavaOnlyMap.of("filePath", "menu.txt")).map().getString("content"));
    }

    /**
     * An empty string is written as an empty file and reads back as "", not as an error.
     */
    @Test
    public void emptyFileReadsBackEmpty() throws Exception {
        assertNull(call("MCFileManager", "writeFile", JavaOnlyMap.of("filePath", "empty.txt", "data", "")).code);
        assertEquals("", call("MCFileManager", "readFile", JavaOnlyMap.of("filePath", "empty.txt")).map().getString("content"));
        // Reading a name that was never written answers "4103".
        assertEquals("4103", call("MCFileManager", "readFile", JavaOnlyMap.of("filePath", "none.txt")).code);
    }

    /**
     * A file written through writeFile appears in the saved-file list under its relative name.
     * Removing it twice fails the second time, and exists reports it gone.
     */
    @Test
    public void savedFileIsListedUntilRemoved() throws Exception {
        assertNull(call("MCFileManager", "writeFile", JavaOnlyMap.of("filePath", "receipt.txt", "data", "小票")).code);
        // Each entry is a map whose filePath is the relative name given to writeFile.
        ReadableArray saved = call("MCFileManager", "getSavedFileList", new JavaOnlyMap()).map().getArray("fileList");
        List<String> names = new ArrayList<>();
        // The names are collected rather than checked by index, since the list may hold files
        // other than this one.
        for (int i = 0; i < saved.size(); i++) {
            names.add(saved.getMap(i).getString("filePath"));
        }
        assertTrue(names.contains("receipt.txt"));
        // The first removal succeeds.
        assertNull(call("MCFileManager", "removeSavedFile", JavaOnlyMap.of("filePath", "receipt.txt")).code);
        // The second removal of the same name answers "4105", since the file no longer exists.
        assertEquals("4105", call("MCFileManager", "removeSavedFile", JavaOnlyMap.of("filePath", "receipt.txt")).code);
        // exists answers with the code "4100" for the removed file, not a result flag.
        assertEquals("4100", call("MCFileManager", "exists", JavaOnlyMap.of("filePath", "receipt.txt")).code);
    }

    /**
     * The text round-trips through the system clipboard unchanged, including its non-ASCII part.
     */
    @Test
    public void clipboardHoldsWhatTheMiniAppCopies() throws Exception {
        assertNull(call("MCDeviceModule", "setClipboardData", JavaOnlyMap.of("data", "券码 8890")).code);
        assertEquals("券码 8890", call("MCDeviceModule", "getClipboardData", new JavaOnlyMap()).map().getString("data"));
    }

    /**
     * makePhoneCall raises the permission prompt and waits for the answer. A denial ends it with
     * an error and no call screen. A grant ends it with a null code and an ACTION_CALL intent to a
     * tel: uri of the number.
     */
    @Test
    public void phoneCallWaitsUntilTheUserAllowsCalling() throws Exception {
        final Activity container = page.controller.get();
        MiniAppPage.Answer denied = new MiniAppPage.Answer();
        // Sent with invoke because the call finishes only after answerPermissions answers the
        // prompt.
        js.invoke("MCDeviceModule", "makePhoneCall", JavaOnlyMap.of("phoneNumber", "02161234567"), denied);
        // Denies CALL_PHONE on the prompt the call raised. answerPermissions checks that the
        // prompt named it.
        answerPermissions(container, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_DENIED);
        AppStart.idleUntil(() -> denied.done);
        // Any error code will do. The test checks only that the denial is not reported as success.
        assertNotNull(denied.code);
        // No ACTION_CALL screen may have been started after the denial.
        assertNull(nextStarted(container, Intent.ACTION_CALL));

        // The second call raises a new prompt, which answerPermissions waits for, so the first
        // denial does not carry over.
        MiniAppPage.Answer allowed = new MiniAppPage.Answer();
        js.invoke("MCDeviceModule", "makePhoneCall", JavaOnlyMap.of("phoneNumber", "02161234567"), allowed);
        answerPermissions(container, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        AppStart.idleUntil(() -> allowed.done);
        assertNull(allowed.code);
        // The intent's data is "tel:" followed by the digits given as phoneNumber.
        assertEquals("tel:02161234567", nextStarted(container, Intent.ACTION_CALL).getDataString());
    }

    /**
     * Two calls are sent back to back. Granting the first prompt completes only the first call,
     * and the second stays pending until a later prompt is answered.
     */
    @Test
    public void secondCallWaitsForTheFirstPromptsAnswer() throws Exception {
        final Activity container = page.controller.get();
        MiniAppPage.Answer first = new MiniAppPage.Answer();
        MiniAppPage.Answer second = new MiniAppPage.Answer();
        // Both calls are sent before any prompt is answered, so the second arrives while the
        // first's prompt is still up.
        js.invoke("MCDeviceModule", "makePhoneCall", JavaOnlyMap.of("phoneNumber", "02161234567"), first);
        js.invoke("MCDeviceModule", "makePhoneCall", JavaOnlyMap.of("phoneNumber", "02167654321"), second);
        // This prompt belongs to the first call. Granting it finishes the first call only.
        answerPermissions(container, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        AppStart.idleUntil(() -> first.done);
        assertNull(first.code);
        // The second call is still waiting, since its own prompt has not been answered.
        assertFalse(second.done);
        // This second prompt, raised only after the first was answered, is the second call's.
        // Denying it gives the second call an error.
        answerPermissions(container, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_DENIED);
        AppStart.idleUntil(() -> second.done);
        assertNotNull(second.code);
    }

    /**
     * Another prompt is up before the mini-app's call raises its own, so the mini-app's request
     * ends with no permission granted.
     */
    @Test
    public void cancelledPermissionPromptAllowsNothing() throws Exception {
        final Activity container = page.controller.get();
        // while another part of the page has a prompt up, the system cancels this one (empty results)
        container.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        MiniAppPage.Answer cancelled = new MiniAppPage.Answer();
        // Nothing answers a prompt in this test, so the call must finish on its own.
        js.invoke("MCDeviceModule", "makePhoneCall", JavaOnlyMap.of("phoneNumber", "02161234567"), cancelled);
        // done becomes true without answerPermissions, once the cancelled request returns empty
        // results.
        AppStart.idleUntil(() -> cancelled.done);
        assertNotNull(cancelled.code);
        // No call screen is started when the prompt grants nothing.
        assertNull(nextStarted(container, Intent.ACTION_CALL));
    }

    /**
     * While the mini-app listens, a connectivity broadcast with no active network reaches it as a
     * "NetworkStatusChangeAction" event with isConnected false and networkType "none".
     */
    @Test
    public void networkChangeIsToldToTheMiniApp() throws Exception {
        // Registers the listener. A null code means it was added.
        assertNull(call("MCDeviceModule", "onNetworkStatusChange", new JavaOnlyMap()).code);
        // the device loses its network (and gets it back afterwards, for the app's other listeners)
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the finally block can restore the exact network object the device had.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // a device's network names its type, which React's own network module reads; the host's names none
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        // From here on, the device reports no active network to anyone who asks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The try and finally make sure the network comes back even when an assertion fails, since
        // other listeners in the app react to the same broadcast.
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppStart.idleUntil(() -> emittedEvent("NetworkStatusChangeAction"));
            ReadableMap status = (ReadableMap) page.emitted.get(page.emitted.size() - 1)[1];
            // The last emitted event is used, since the network listener may emit more than one.
            assertFalse(status.getBoolean("isConnected"));
            assertEquals("none", status.getString("networkType"));
        } finally {
            // Restores the saved network and broadcasts again, then idles the main looper, so
            // every receiver sees the device connected before the test ends.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        // Removing the listener once succeeds.
        assertNull(call("MCDeviceModule", "offNetworkStatusChange", new JavaOnlyMap()).code);
        // A second removal, with no listener left, answers with an error code.
        assertNotNull(call("MCDeviceModule", "offNetworkStatusChange", new JavaOnlyMap()).code);
    }

    /**
     * With no account signed in, getUserInfo answers "21001". After the account service is
     * updated, the fields map to the answer's keys.
     */
    @Test
    public void userInfoIsTheSignedInAccount() throws Exception {
        // The check runs before any sign-in. tearDown logs out, so every test starts signed out.
        assertEquals("21001", call("MCGeneralModule", "getUserInfo", new JavaOnlyMap()).code);
        // The account record is built with the fields the module reads: ShopAccountId, AccountName
        // and Edper.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putString("AccountName", "店长")
                .putString("Edper", "token-mc").generate());

        ReadableMap user = call("MCGeneralModule", "getUserInfo", new JavaOnlyMap()).map();
        // The integer ShopAccountId 5001 comes back as the string "5001".
        assertEquals("5001", user.getString("id"));
        assertEquals("店长", user.getString("userName"));
        assertEquals("token-mc", user.getString("token"));
    }

    /**
     * The shop set as current in the shop config is the one getMerchantInfo describes. tearDown
     * resets the config afterwards.
     */
    @Test
    public void merchantInfoIsTheShopInUse() throws Exception {
        // The second argument true is passed with the shop record to switchShop.
        MerBaseApplication.instance().shopConfig().switchShop(new DPObject("MPShop").edit().putInt("ShopId", 1001)
                .putString("ShopName", "示例餐厅").putString("BranchName", "总店").generate(), true);
        ReadableMap shop = call("MCMerchantModule", "getMerchantInfo", new JavaOnlyMap()).map();
        // The integer ShopId 1001 comes back as the string "1001".
        assertEquals("1001", shop.getString("poiId"));
        // The name joins ShopName and BranchName as "name(branch)": "示例餐厅" with "总店" gives
        // "示例餐厅(总店)".
        assertEquals("示例餐厅(总店)", shop.getString("name"));
    }

    /**
     * A method unknown to the other modules goes through MCKNBModule to the web bridge's method of
     * the same name, and its answer is handed back as a map.
     */
    @Test
    public void knbMethodRunsThroughTheWebBridge() throws Exception {
        ReadableMap network = call("MCKNBModule", "getNetworkType", new JavaOnlyMap()).map();
        // Only the bridge's status is checked, since the network type itself depends on the host.
        assertEquals("success", network.getString("status"));
    }

    /**
     * setShareStorage makes up the key and returns it. The same key reads the data back until it
     * is removed.
     */
    @Test
    public void sharedStorageHandsDataOnByItsKey() throws Exception {
        // The key is read from the answer, not chosen by the test.
        String key = call("MCShareStorageModule", "setShareStorage", JavaOnlyMap.of("data", "{\"table\":12}")).map().getString("key");
        assertEquals("{\"table\":12}", call("MCShareStorageModule", "getShareStorage", JavaOnlyMap.of("key", key)).map().getString("data"));
        call("MCShareStorageModule", "removeShareStorage", JavaOnlyMap.of("key", key));
        // After removal, the same key answers "4600".
        assertEquals("4600", call("MCShareStorageModule", "getShareStorage", JavaOnlyMap.of("key", key)).code);
    }

    /**
     * The share call starts the share screen through a URI and passes the content as a
     * serializable ShareBaseBean under "extra_share_data".
     */
    @Test
    public void shareOpensTheSharePanel() throws Exception {
        MiniAppPage.Answer answer = call("MCShareModule", "share", JavaOnlyMap.of("title", "周末特惠",
                "desc", "双人套餐八折", "url", "https://example.com/deal/1"));
        assertNull(answer.code);
        // The next started activity is the share screen, since nothing else was started on the
        // container in this test.
        Intent panel = shadowOf(page.controller.get()).getNextStartedActivity();
        assertEquals("imeituan://www.meituan.com/shareActivity", panel.getDataString());
        // The title and url given by the mini-app are carried unchanged into the bean.
        ShareBaseBean data = (ShareBaseBean) panel.getSerializableExtra("extra_share_data");
        assertEquals("周末特惠", data.getTitle());
        assertEquals("https://example.com/deal/1", data.getUrl());
    }

    /**
     * The scope is checked against the app's own grant. Camera answers "5001" until granted and
     * succeeds after, and an unknown scope answers "5199".
     */
    @Test
    public void settingReportsWhetherTheUserGrantedTheScope() throws Exception {
        // Checked before the grant, so the camera permission is not yet held.
        assertEquals("5001", call("MCGeneralModule", "getSetting", JavaOnlyMap.of("scope", "camera")).code);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertNull(call("MCGeneralModule", "getSetting", JavaOnlyMap.of("scope", "camera")).code);
        // "bluetooth" is not a scope the module knows, so the code differs from the ungranted
        // case.
        assertEquals("5199", call("MCGeneralModule", "getSetting", JavaOnlyMap.of("scope", "bluetooth")).code);
    }

    /**
     * writePageView sets the container page's name to the given cid and records one event. A call
     * without a cid answers "3100".
     */
    @Test
    public void pageViewNamesTheContainerPage() throws Exception {
        // The page's statistics key is derived from the container activity, so the name set below
        // is looked up under it.
        String pageKey = AppUtil.generatePageInfoKey(page.controller.get());
        assertFalse(Statistics.isAutoPVEnabled(pageKey));
        // Taken before the call, so the count is checked as exactly one more event.
        long events = Statistics.getEventCount();

        assertNull(call("MCStatisticsModule", "writePageView", JavaOnlyMap.of("channelName", "gc", "cid", "c_mc_dealcheck")).code);
        assertEquals("c_mc_dealcheck", Statistics.getPageName(pageKey));
        // Worked count: if events were 12 before, exactly 13 now.
        assertEquals(events + 1, Statistics.getEventCount());
        // Without cid, the call fails and no name is set from it.
        assertEquals("3100", call("MCStatisticsModule", "writePageView", JavaOnlyMap.of("channelName", "gc")).code);
    }

    /**
     * A one-row media store serves a real JPEG. The album screen is driven by hand, and the picked
     * photo comes back as a temp copy whose identifier is the original's file uri.
     */
    @Test
    public void photoPickedInTheAlbumComesBackAsATempFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Placed under the app's external files dir, which the shadow file system lets the test
        // write.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/dish.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row holds only the id and the path the album reads. The query always returns this
        // cursor.
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA});
        rows.addRow(new Object[]{1L, photo.getPath()});
        // Registered under the media store's authority, so every media store query in this test is
        // answered by these rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows(rows));

        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        // count 1 becomes the album's maxNum below.
        js.invoke("MCImageModule", "chooseImage", JavaOnlyMap.of("count", 1), answer);
        ShadowActivity.IntentForResult album = nextStartedForResult("ImagePickActivity");
        // The album receives its limits as a parcelable ImageParams under "toPickImageKey".
        assertEquals(1, ((ImageParams) album.intent.getParcelableExtra("toPickImageKey")).getMaxNum());
        // The album screen is not started automatically, so the test builds it with the intent the
        // container sent.
        Activity albumPage = Robolectric.buildActivity(ImagePickActivity.class, album.intent).setup().get();
        final GridView grid = albumPage.findViewById(R.id.gridview);
        // Two tiles: the camera tile at position 0 and the one media row at position 1.
        AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // the photo's tile (the first tile is the camera's) is ticked, and the pick completed
        ViewGroup tile = (ViewGroup) grid.getAdapter().getView(1, null, grid);
        ((CompoundButton) tile.getChildAt(1)).setChecked(true);
        // Completing the pick closes the album, which the next line waits for.
        albumPage.findViewById(R.id.btn_complete).performClick();
        AppStart.idleUntil(albumPage::isFinishing);

        // The album's own result code and intent are handed to the container, as the platform
        // would on return.
        page.deliverResult(album.requestCode, shadowOf(albumPage).getResultCode(), shadowOf(albumPage).getResultIntent());
        AppStart.idleUntil(() -> answer.done);
        ReadableMap picked = answer.map().getArray("tempFiles").getMap(0);
        // The identifier keeps the original file's uri.
        assertEquals(Uri.fromFile(photo).toString(), picked.getString("identifier"));
        File copy = new File(Uri.parse(picked.getString("path")).getPath());
        // The path points to a file that exists and is not the original, so the picked image was
        // copied.
        assertTrue(copy.getPath(), copy.isFile() && !copy.equals(photo));
    }

    /**
     * Tapping the album's camera tile opens the in-app camera screen, which starts a capture. Once
     * the file the capture wrote exists, the new photo is picked in the album.
     */
    @Test
    public void photoTakenFromTheAlbumIsPicked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera screen needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the gallery gives the camera a row to write to, and the row names the file the camera wrote
        final File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/counter.jpg");
        shot.getParentFile().mkdirs();
        // Overrides query and insert. insert gives the camera its output row, and query answers
        // with a row only once the shot file exists.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows(null) {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID});
                // Before the capture writes the file, queries return no rows, so the album shows
                // nothing but its camera tile.
                if (shot.isFile()) {
                    rows.addRow(new Object[]{shot.getPath(), 7L});
                }
                return rows;
            }

            public Uri insert(Uri uri, ContentValues values) {
                // Every insert answers the given uri with "7" appended, the same id the query row
                // reports.
                return Uri.withAppendedPath(uri, "7");
            }
        });

        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        js.invoke("MCImageModule", "chooseImage", JavaOnlyMap.of("count", 1), answer);
        ShadowActivity.IntentForResult album = nextStartedForResult("ImagePickActivity");
        Activity albumPage = Robolectric.buildActivity(ImagePickActivity.class, album.intent).setup().get();
        final GridView grid = albumPage.findViewById(R.id.gridview);
        AppStart.idleUntil(() -> grid.getAdapter() != null);
        // Position 0 is the camera tile. Clicking it starts the camera screen from the album.
        grid.getAdapter().getView(0, null, grid).performClick();
        final Intent[] camera = new Intent[1];
        // The lambda can only capture final variables, so the found intent is held in an array.
        // Once set, the poll stops without reading more started activities.
        AppStart.idleUntil(() -> camera[0] != null || (camera[0] = nextStarted(albumPage, TakePhotoActivity.class.getName())) != null);
        // The camera screen is built from the intent the album started.
        final Activity cameraPage = Robolectric.buildActivity(TakePhotoActivity.class, camera[0]).setup().get();
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // Drains the camera screen's started-for-result queue until the ACTION_IMAGE_CAPTURE
        // request appears. Other requests ahead of it are dropped, and the loop stops as soon as
        // the capture is found.
        AppStart.idleUntil(() -> {
            for (ShadowActivity.IntentForResult next = shadowOf(cameraPage).getNextStartedActivityForResult();
                 found[0] == null && next != null; next = shadowOf(cameraPage).getNextStartedActivityForResult()) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        ShadowActivity.IntentForResult capture = found[0];
        // The file is written only after the capture has started, as a camera would, so the query
        // row appears at this point.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A RESULT_OK with no intent is enough. The output location was chosen by the camera
        // screen, so no data is expected back.
        shadowOf(cameraPage).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(cameraPage.isFinishing());

        // the new photo is the album's pick
        final View complete = albumPage.findViewById(R.id.btn_complete);
        // Waits until the album has the new photo selected and the complete button is enabled.
        AppStart.idleUntil(complete::isEnabled);
        complete.performClick();
        AppStart.idleUntil(albumPage::isFinishing);
        page.deliverResult(album.requestCode, shadowOf(albumPage).getResultCode(), shadowOf(albumPage).getResultIntent());
        AppStart.idleUntil(() -> answer.done);
        assertEquals(Uri.fromFile(shot).toString(), answer.map().getArray("tempFiles").getMap(0).getString("identifier"));
    }

    /**
     * Three urls with the second one current open the preview on that image. Its counter reads
     * position over total: index 1 plus 1 over 3 gives "2/3".
     */
    @Test
    public void previewImageShowsThePhotoTheMiniAppNames() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The call itself succeeds at once. The preview screen is then found among the container's
        // started activities.
        assertNull(call("MCImageModule", "previewImage", JavaOnlyMap.of("urls",
                JavaOnlyArray.of("file:///sdcard/a.jpg", "file:///sdcard/b.jpg", "file:///sdcard/c.jpg"),
                "current", "file:///sdcard/b.jpg")).code);
        Intent preview = nextStarted(page.controller.get(), ImagePreviewActivity.class.getName());
        Activity previewPage = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // The preview is built from the started intent, and its counter is read after setup.
        assertEquals("2/3", ((TextView) previewPage.findViewById(R.id.preview_count)).getText().toString());
        // An empty urls array answers "3100".
        assertEquals("3100", call("MCImageModule", "previewImage", JavaOnlyMap.of("urls", new JavaOnlyArray())).code);
    }

    /**
     * With Robolectric's activity check on, starting an intent that no activity resolves fails.
     * The camera screen then finishes during setup instead of waiting for a capture.
     */
    @Test
    public void cameraPageClosesWhenNoAppCanTakeThePhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // With this on, the capture intent has no activity to resolve to, so starting it fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            // The screen is built with no intent and no caller, and is already finishing when
            // setup returns.
            assertTrue(Robolectric.buildActivity(TakePhotoActivity.class).setup().get().isFinishing());
        } finally {
            // Turned back off whether or not the assertion held.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    /**
     * Built with no starting intent, the camera screen inserts an output row, starts the capture,
     * and on a cancelled capture deletes that row and finishes.
     */
    @Test
    public void cameraPageWithoutATaskClosesAndDropsTheEmptyRowWhenThePhotoIsCancelled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        final List<Uri> deleted = new ArrayList<>();
        // insert answers the row the camera will write to, and delete records each uri it is asked
        // to remove.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows(null) {
            public Uri insert(Uri uri, ContentValues values) {
                return Uri.withAppendedPath(uri, "7");
            }

            // Returns 1 as one row deleted, and records which uri was asked for.
            public int delete(Uri uri, String selection, String[] args) {
                deleted.add(uri);
                return 1;
            }
        });
        // The capture request is read directly, since the fresh screen has started nothing else.
        Activity cameraPage = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(cameraPage).getNextStartedActivityForResult();

        // A cancel with no data is the case under test.
        shadowOf(cameraPage).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        assertTrue(cameraPage.isFinishing());
        // Exactly one delete, for the very uri handed to the capture as EXTRA_OUTPUT. That is the
        // inserted row with "7" appended.
        assertEquals(Arrays.asList(capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT)), deleted);
    }

    /**
     * clipImage opens the crop screen for the given file. Saving in it makes the call answer with
     * the path of a new file holding the cropped image.
     */
    @Test
    public void clipImageSavesTheCroppedPartOfThePhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storefront.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        // Scales of 1.0 for width and height are passed with the file's uri.
        js.invoke("MCImageModule", "clipImage", JavaOnlyMap.of("filePath", Uri.fromFile(photo).toString(), "widthScale", 1.0, "heightScale", 1.0), answer);
        // The crop screen is found by the host of the URI it was started through.
        ShadowActivity.IntentForResult crop = nextStartedForResult("app.example");
        // Built visible, so the crop screen's views go through layout before save is pressed.
        Activity cropPage = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().visible().get();
        cropPage.findViewById(R.id.save).performClick();
        assertTrue(cropPage.isFinishing());

        // The crop screen's result is handed to the container as the platform would on return.
        page.deliverResult(crop.requestCode, shadowOf(cropPage).getResultCode(), shadowOf(cropPage).getResultIntent());
        AppStart.idleUntil(() -> answer.done);
        File clipped = new File(Uri.parse(answer.map().getString("filePath")).getPath());
        assertTrue(clipped.getPath(), clipped.isFile());
        // A file that does not exist answers "4100" at once, before any crop screen is needed.
        assertEquals("4100", call("MCImageModule", "clipImage", JavaOnlyMap.of("filePath", "file:///sdcard/none.jpg")).code);
    }

    /**
     * Cancelling the crop screen still completes the pending clipImage call, with code "3000".
     */
    @Test
    public void cancelledCropAnswersClipImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "menu.jpg");
        // An empty file is enough, since the crop screen is never built here.
        new FileOutputStream(photo).close();
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        js.invoke("MCImageModule", "clipImage", JavaOnlyMap.of("filePath", Uri.fromFile(photo).toString()), answer);
        ShadowActivity.IntentForResult crop = nextStartedForResult("app.example");
        // Only the request code matters for routing. The cancel carries no intent.
        page.deliverResult(crop.requestCode, Activity.RESULT_CANCELED, null);
        AppStart.idleUntil(() -> answer.done);
        assertEquals("3000", answer.code);
    }

    /**
     * scanCode opens the scan screen through a URI with the "qrscan" host and a "from" extra of
     * "js". The "qrcode" extra of the returned intent becomes the answer's result.
     */
    @Test
    public void scanCodeAnswersWhatTheScannerRead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        js.invoke("MCDeviceModule", "scanCode", new JavaOnlyMap(), answer);
        // CAMERA was granted above, so the scan screen starts without a prompt.
        ShadowActivity.IntentForResult scan = nextStartedForResult("qrscan");
        assertEquals("js", scan.intent.getStringExtra("from"));
        // The scanner's text comes back unchanged as result.
        page.deliverResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("qrcode", "8890123456"));
        AppStart.idleUntil(() -> answer.done);
        assertEquals("8890123456", answer.map().getString("result"));
    }

    /**
     * A one-row video store offers a clip of 15000 ms. Ticking it in the picker returns its file
     * path and its length in seconds.
     */
    @Test
    public void videoTickedInThePickerComesBackWithItsLength() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/kitchen.mp4");
        clip.getParentFile().mkdirs();
        // 2048 zero bytes. The file must exist, and nothing decodes it.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION});
        // Columns follow the header above: path, id 5, duration 15000 ms.
        rows.addRow(new Object[]{clip.getPath(), 5, 15000L});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows(rows));

        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        js.invoke("MCVideoModule", "chooseVideo", JavaOnlyMap.of("maxDuration", 30), answer);
        ShadowActivity.IntentForResult picker = nextStartedForResult("SelectVideoActivity");
        // maxDuration 30 is passed to the picker as SELECT_VIDEO_MAX_SEC.
        assertEquals(30, picker.intent.getIntExtra("SELECT_VIDEO_MAX_SEC", 0));
        Activity pickerPage = Robolectric.buildActivity(SelectVideoActivity.class, picker.intent).setup().get();
        final RecyclerView videos = pickerPage.findViewById(R.id.ugc_select_video_layout);
        // Two items: the camera entry at position 0 and the clip at position 1.
        AppStart.idleUntil(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        // the clip's tile (the first tile is the camera's) is ticked
        RecyclerView.ViewHolder tile = videos.getAdapter().createViewHolder(videos, videos.getAdapter().getItemViewType(1));
        // A holder for position 1 is built and bound by hand, since the screen is not made visible
        // and its list lays out no children.
        videos.getAdapter().bindViewHolder(tile, 1);
        // Ticking the one clip completes the pick and closes the picker, with no separate confirm.
        tile.itemView.findViewById(R.id.select_checkbox).performClick();
        AppStart.idleUntil(pickerPage::isFinishing);

        page.deliverResult(picker.requestCode, shadowOf(pickerPage).getResultCode(), shadowOf(pickerPage).getResultIntent());
        AppStart.idleUntil(() -> answer.done);
        assertEquals("file://" + clip.getPath(), answer.map().getString("tempFilePath"));
        // 15000 ms becomes 15.0 seconds.
        assertEquals(15.0, answer.map().getDouble("duration"), 1e-9);
    }

    /**
     * The picker lists two clips. After recording, the recorded clip is shown right after the
     * camera entry and ahead of the listed clips, as the durations at positions 1 to 3 show.
     */
    @Test
    public void videoRecordedInThePickerIsShownFirstAmongTheClips() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The three files exist so the picker treats the paths it is given as real files.
        final File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        for (String name : new String[]{"lobby.mp4", "kitchen.mp4", "counter.mp4"}) {
            new File(dir, name).createNewFile();
        }
        // the gallery lists two clips; the recorded one is found by its uri, then by its path
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows(null) {
            // Tells the list query from the lookup of the recorded clip by its selection. Only a
            // selection starting with the duration column gets the two listed clips.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(projection);
                // The list query gets lobby at 15000 ms and kitchen at 20000 ms.
                if (selection != null && selection.startsWith(MediaStore.Video.Media.DURATION)) {
                    rows.addRow(new Object[]{new File(dir, "lobby.mp4").getPath(), 5, 15000L});
                    rows.addRow(new Object[]{new File(dir, "kitchen.mp4").getPath(), 6, 20000L});
                } else {
                    String recorded = new File(dir, "counter.mp4").getPath();
                    // A one-column projection is the lookup of the path. A wider one gets the
                    // path, id 9 and 8000 ms.
                    rows.addRow(projection.length == 1 ? new Object[]{recorded} : new Object[]{recorded, 9, 8000L});
                }
                return rows;
            }
        });
        // Built visible, so the list lays out real children that can be counted and clicked.
        Activity pickerPage = Robolectric.buildActivity(SelectVideoActivity.class).setup().visible().get();
        final RecyclerView videos = pickerPage.findViewById(R.id.ugc_select_video_layout);
        // Three children: the camera entry and the two listed clips.
        AppStart.idleUntil(() -> videos.getChildCount() == 3);
        // Child 0 is the camera entry. Clicking its thumbnail starts the video capture.
        videos.getChildAt(0).findViewById(R.id.ugc_select_video_thumbnail_image).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(pickerPage).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());

        // The capture answers with the content uri of row 9, which the lookup above resolves to
        // counter.mp4.
        shadowOf(pickerPage).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "9")));
        // A fourth child appears once the recorded clip is added.
        AppStart.idleUntil(() -> videos.getChildCount() == 4);
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            shown.add(((TextView) videos.getChildAt(i).findViewById(R.id.ugc_select_video_duration)).getText().toString());
        }
        // 8000 ms shows as "00:08" first, followed by the listed clips "00:15" and "00:20" in
        // their query order.
        assertEquals(Arrays.asList("00:08", "00:15", "00:20"), shown);
    }

    /**
     * Saving a video copies the file into the public DCIM folder and hands the copy to the media
     * scanner. The copy's bytes equal the source's.
     */
    @Test
    public void videoSavedToTheAlbumIsCopiedForTheGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "opening.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("mp4 bytes".getBytes("UTF-8"));
        }
        // the copy is handed to the media scanner (which answers the mini-app once it has scanned it)
        js.invoke("MCVideoModule", "saveVideoToPhotosAlbum", JavaOnlyMap.of("filePath", Uri.fromFile(clip).toString()), new MiniAppPage.Answer());
        // The test waits on the scanner's recorded paths, not on the Answer, since the Answer
        // comes only once the scanner has scanned the file.
        AppStart.idleUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // The copy lives under the public DCIM directory, not in the cache dir the source came
        // from.
        assertTrue(saved, saved.startsWith(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getPath()));
        // The nine bytes of "mp4 bytes" are found unchanged in the copy.
        assertEquals("mp4 bytes", new String(java.nio.file.Files.readAllBytes(new File(saved).toPath()), "UTF-8"));
    }

    /**
     * getLocation with cache true and wgs84 answers from the device's last known GPS fix. Latitude
     * and longitude match within 1e-6.
     */
    @Test
    public void getLocationAnswersWhereTheDeviceIs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        // The provider must be enabled, and have a last known fix, for the module to read one.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // "cache": true lets the answer come from the last known fix set above.
        ReadableMap position = call("MCLBSModule", "getLocation", JavaOnlyMap.of("cache", true, "type", "wgs84")).map();
        assertEquals(31.2304, position.getDouble("latitude"), 1e-6);
        assertEquals(121.4737, position.getDouble("longitude"), 1e-6);
    }

    /**
     * onLocationChange fails before updates are started. After startLocationUpdate it sends the
     * device's fix as an "MCLBSModule.onLocationChange" event. Both off and stop succeed
     * afterwards.
     */
    @Test
    public void locationChangesAreSentOnceTheMiniAppListens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Before startLocationUpdate, the listener call answers with an error code.
        assertNotNull(call("MCLBSModule", "onLocationChange", new JavaOnlyMap()).code);
        assertNull(call("MCLBSModule", "startLocationUpdate", new JavaOnlyMap()).code);
        // Sent with invoke because the positions arrive as events, not through this Answer.
        js.invoke("MCLBSModule", "onLocationChange", JavaOnlyMap.of("type", "wgs84"), new MiniAppPage.Answer());
        AppStart.idleUntil(() -> emittedEvent("MCLBSModule.onLocationChange"));
        ReadableMap position = (ReadableMap) page.emitted.get(page.emitted.size() - 1)[1];
        assertEquals(39.9042, position.getDouble("latitude"), 1e-6);
        assertEquals(116.4074, position.getDouble("longitude"), 1e-6);
        // The listener is removed before the updates are stopped, the reverse of the order it was
        // set up in.
        assertNull(call("MCLBSModule", "offLocationChange", new JavaOnlyMap()).code);
        assertNull(call("MCLBSModule", "stopLocationUpdate", new JavaOnlyMap()).code);
    }

    /**
     * The log line is written under the tag given, with a "babel-" prefix. Its message begins with
     * the content.
     */
    @Test
    public void babelLogIsWrittenUnderItsTag() throws Exception {
        assertNull(call("MCLogModule", "sendBabelLog", JavaOnlyMap.of("tag", "mc_verify", "content", "券码核销失败",
                "options", JavaOnlyMap.of("shopId", "1001"))).code);
        // For tag "mc_verify" the Android log tag is "babel-mc_verify".
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("babel-mc_verify");
        assertTrue(logged.get(logged.size() - 1).msg.startsWith("券码核销失败"));
        // A call with no content answers "3100".
        assertEquals("3100", call("MCLogModule", "sendBabelLog", JavaOnlyMap.of("tag", "mc_verify")).code);
    }

    /**
     * Deep preload of another mini-app downloads its bundle while the current page stays open. The
     * preload call's Answer is not yet done when the bundle appears.
     */
    @Test
    public void deepPreloadFetchesTheMiniAppBeforeItsPageOpens() throws Exception {
        MiniAppPage.publish(server, "menu", "1.0.0");
        MiniAppPage.Answer answer = new MiniAppPage.Answer();
        // The target is named by its page URL. Its mini-app id "menu" maps to the bundle
        // "rn_mc_menu", as "shopcard" maps to "rn_mc_shopcard" in setUp.
        js.invoke("MCPreloadModule", "preLoadBundleDeep", JavaOnlyMap.of("pageUrl", "dpmer://doraemon?miniappid=menu"), answer);
        // The finally block deletes the menu bundle, since tearDown removes only the shopcard one.
        try {
            AppStart.idleUntil(() -> MRNBundleManager.sharedInstance().getBundle("rn_mc_menu") != null);
            // The bundle is known to the bundle manager while the deep preload's Answer is still
            // pending.
            assertFalse(answer.done);
            // preLoadBundle given "mc_menu" answers "3100".
            assertEquals("3100", call("MCPreloadModule", "preLoadBundle", JavaOnlyMap.of("bundleName", "mc_menu")).code);
        } finally {
            // Removes the unpacked bundle whether or not the assertions held.
            FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_mc_menu"));
        }
    }

    /**
     * With 1.3.0 published over the page's 1.2.0, the update check reports nothing until onUpdate
     * has run. applyUpdate then reloads the page, after which its environment reports version
     * 1.3.0.
     */
    @Test
    public void updateInstallsTheNewerVersionAndReloadsThePageOnIt() throws Exception {
        MiniAppPage.publish(server, "shopcard", "1.3.0");
        // Checked before onUpdate, so even with 1.3.0 on the server, hasUpdate is false.
        assertFalse(call("MCUpdateManager", "onCheckForUpdate", new JavaOnlyMap()).map().getBoolean("hasUpdate"));
        assertNull(call("MCUpdateManager", "onUpdate", new JavaOnlyMap()).code);
        // After onUpdate succeeds, the same check reports the newer version.
        assertTrue(call("MCUpdateManager", "onCheckForUpdate", new JavaOnlyMap()).map().getBoolean("hasUpdate"));

        // The reload replaces the environment, so its result is read through the env manager, not
        // from this Answer.
        js.invoke("MCUpdateManager", "applyUpdate", new JavaOnlyMap(), new MiniAppPage.Answer());
        // The entry can be missing for a moment during the reload, so it is checked for null
        // before its version is read.
        AppStart.idleUntil(() -> MCMiniAppEnvManager.instance().get(page.controller.get()) != null
                && "1.3.0".equals(MCMiniAppEnvManager.instance().get(page.controller.get()).getMiniAppVersion()));
    }

    /**
     * While the mini-app listens, a change to the external images store whose newest row is a
     * fresh file under a Screenshots folder reaches it as a "UserCaptureScreeAction" event.
     */
    @Test
    public void screenshotIsToldToTheMiniApp() throws Exception {
        // Registers the screenshot listener. The event below arrives only after this.
        assertNull(call("MCDeviceModule", "onUserCaptureScreen", new JavaOnlyMap()).code);
        File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Screenshots/Screenshot_0101.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row gives the file's path and a DATE_TAKEN of now, so the file counts as just taken.
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN});
        rows.addRow(new Object[]{shot.getPath(), System.currentTimeMillis()});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows(rows));

        // Notifies observers of the external images uri as the media store would after a new image
        // is saved.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The event name is matched as the module spells it.
        AppStart.idleUntil(() -> emittedEvent("UserCaptureScreeAction"));
        assertNull(call("MCDeviceModule", "offUserCaptureScreen", new JavaOnlyMap()).code);
    }

    /**
     * uploadImage sends the file to picture storage through the app's upload hook, which this test
     * points at the local server. The answer's first success URL names the stored object's key
     * under the bucket.
     */
    @Test
    public void uploadImageStoresThePhotoUnderTheSignedBucket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the app's uploader hook opens the picture storage's connection: here on the stand-in
        IMUploadEnvironment.getInstance().setUploaderHook(new UploaderHook() {
            public String getDomain(String url) {
                return null;
            }

            // Keeps only the path of the requested URL and opens it on the local server. For
            // example, a request to /extrastorage/merchant/... goes to the server's base URL plus
            // that path.
            public URLConnection hookConnection(URL url) throws IOException {
                return new URL(server.baseUrl() + url.getPath()).openConnection();
            }
        });
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The signature and expiry are passed as given. expiretime is the current time, as a
        // string.
        ReadableMap got = call("MCImageModule", "uploadImage", JavaOnlyMap.of("bucket", "merchant", "authorization", "sig-7",
                "expiretime", String.valueOf(System.currentTimeMillis()), "filePaths", JavaOnlyArray.of(photo.getPath()))).map();
        // A status of 0 comes with successUrls filled, one per uploaded path.
        assertEquals(0, got.getInt("status"));
        String link = got.getArray("successUrls").getString(0);
        assertTrue(link, link.startsWith(server.baseUrl() + "/extrastorage/merchant/"));
        // The stored key is the link without the server base and "/extrastorage/". For example,
        // base + "/extrastorage/merchant/name.jpg" gives "merchant/name.jpg".
        assertNotNull(server.<PicStorageAnswers>answers(PicStorageAnswers.class).stored(link.substring((server.baseUrl() + "/extrastorage/").length())));
    }

    /**
     * The camera view, created by its React name, holds no preview child until the camera is
     * granted. Then it holds exactly one, an MCVideoRecordView.
     */
    @Test
    public void cameraViewPreviewsOnceTheCameraIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // createView builds the native view under the name the mini-app's React packages register.
        final FrameLayout camera = (FrameLayout) page.createView("MCReactCameraRecordView");
        // The preview child is added after creation, so the count is polled.
        AppStart.idleUntil(() -> camera.getChildCount() == 1);
        assertTrue(camera.getChildAt(0) instanceof MCVideoRecordView);
    }

    /**
     * The map SDK is set up with the test application as its context during app start, so creating
     * the map view needs no further setup.
     */
    @Test
    public void mapViewIsOfferedOnTheStartedMapSdk() throws Exception {
        // assertSame shows the SDK holds this very application object, not another context.
        assertSame(RuntimeEnvironment.getApplication(), MapsInitializer.getApplicationContext());
        assertNotNull(page.createView("MRNGaoDeMapView"));
    }

    /**
     * Two points 0.01° of latitude apart on the same longitude are about 1112 m apart (0.01 ×
     * about 111.2 km per degree), so the answer must fall between 1100 and 1120.
     */
    @Test
    public void mapModuleMeasuresTheDistanceBetweenTwoPoints() throws Exception {
        // The points go in as an array of two maps under "value".
        JavaOnlyArray points = JavaOnlyArray.of(JavaOnlyMap.of("latitude", 31.2304, "longitude", 121.4737),
                JavaOnlyMap.of("latitude", 31.2404, "longitude", 121.4737));
        double metres = call("MCMapModule", "calculateDistance", JavaOnlyMap.of("value", points)).map().getDouble("distance");
        // The distance is given in the message, so a failure shows the value.
        assertTrue(String.valueOf(metres), metres > 1100 && metres < 1120);
        // getCamera with no params answers "1003".
        assertEquals("1003", call("MCMapModule", "getCamera", new JavaOnlyMap()).code);
    }

    /** The device's media store, holding the rows a query is answered with. */
    private static class MediaRows extends ContentProvider {
        /**
         * The one cursor every query returns. It is the same object each time, and null when the
         * provider was built with null.
         */
        private final Cursor rows;

        /**
         * Subclasses built with null override query when they need rows.
         */
        MediaRows(Cursor rows) {
            this.rows = rows;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and order, so any media store query gets these
         * rows.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * A null answer means no row is made unless a subclass overrides this.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Reports nothing deleted unless a subclass overrides this.
         */
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Scans every emitted event from the start and is true at the first whose name matches.
     */
    private boolean emittedEvent(String name) {
        for (Object[] event : page.emitted) {
            if (name.equals(event[0])) {
                return true;
            }
        }
        return false;
    }

    /** The next screen started with the given action or class, passing over the others; null when there is none. */
    private static Intent nextStarted(Activity from, String actionOrClass) {
        // Takes intents off the shadow's started-activity queue. Ones that match neither way are
        // dropped for good, so later checks on the same activity no longer see them.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            // Matches when the action equals the name, or when the intent names a component whose
            // class name equals it. The component is checked for null first.
            if (actionOrClass.equals(next.getAction())
                    || next.getComponent() != null && next.getComponent().getClassName().equals(actionOrClass)) {
                return next;
            }
        }
        // The queue ran out with no match.
        return null;
    }

    /** Answers the system's permission prompt the page raised (naming the given permission), as the user would. */
    private static void answerPermissions(Activity container, String named, int result) throws Exception {
        // The polling loop reads the queue through this one shadow.
        final ShadowActivity shadow = shadowOf(container);
        // Each poll drops the queue's head if it is not a permission request, then stops once
        // anything is queued. The prompt may be raised only after queued work runs.
        AppStart.idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            // Other started-for-result screens ahead of the prompt are removed so the prompt
            // reaches the head.
            if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                shadow.getNextStartedActivityForResult();
            }
            return shadow.peekNextStartedActivityForResult() != null;
        });
        // The prompt's intent lists the permissions it asked for. The answer must list the same
        // ones.
        ShadowActivity.IntentForResult prompt = shadow.getNextStartedActivityForResult();
        String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(names).contains(named));
        // Every requested permission gets the same result. If a prompt asked for two, both are
        // granted or both denied.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Delivered as RESULT_OK with the names and results extras, the form the platform's
        // permission screen returns.
        shadow.receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The next screen the page starts for a result, named by its dpmer:// host or its class's simple name. */
    private ShadowActivity.IntentForResult nextStartedForResult(final String name) throws Exception {
        // Always reads the container page's queue, not that of other screens the test built.
        final ShadowActivity container = shadowOf(page.controller.get());
        // Each poll drops a head that does not match the name and stops once anything is queued,
        // so the one returned below is expected to be the named screen.
        AppStart.idleUntil(() -> {
            ShadowActivity.IntentForResult next = container.peekNextStartedActivityForResult();
            // An intent with data is named by its URI host. Otherwise its class name loses
            // everything up to the last dot: "a.b.ImagePickActivity" gives "ImagePickActivity".
            if (next != null && !name.equals(next.intent.getData() != null ? next.intent.getData().getHost()
                    : next.intent.getComponent().getClassName().replaceAll(".*\\.", ""))) {
                container.getNextStartedActivityForResult();
            }
            return container.peekNextStartedActivityForResult() != null;
        });
        // Removes the match from the queue, so a second lookup for the same name waits for a newly
        // started screen.
        return container.getNextStartedActivityForResult();
    }
}
