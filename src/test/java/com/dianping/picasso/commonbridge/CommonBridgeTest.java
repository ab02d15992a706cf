/*
 * Each test serves a small Picasso page script from the local merchant API server, lets the app's
 * Picasso set-up download and cache it, shows it in a PicassoFragment and then watches the bridge
 * calls the script makes. The script reports back through the JVM's system properties: pcs.answer
 * is what answer() polls for, and pcs.stored holds a second value some tests need. setUp empties
 * the Picasso statics and the JS file cache's context, keeping the old values; tearDown closes the
 * screen, stops the server, drops the cached page and puts every saved value back.
 */
package com.dianping.picasso.commonbridge;

import static com.dianping.picassoclient.PicassoClientTest.await;
import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static com.dianping.picassoclient.PicassoClientTest.zip;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.base.PicassoFragment;
import com.dianping.base.app.MerApplication;
import com.dianping.init.PicassoClientInit;
import com.dianping.init.PicassoInit;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.PicassoClientTest;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PicassoAnswers;
import com.dianping.sharkpush.SharkPushTest;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Bridge modules called by a page the app's Picasso host runs: the page's script calls
 * nativeBridge(host, module, method, args, callbackId) and hears the answer in its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBridgeTest {

    // each test's page comes in a zip of its own: a zip once installed is not fetched again
    private static int pages;
    /**
     * A fresh path per test instance, bridge1.js, bridge2.js and so on; pages is static because
     * JUnit builds a new instance for each test, so an instance field would restart at 1.
     */
    private final String page = "pcs/bridge" + (++pages) + ".js";
    /**
     * The address the page asks the mapi module to fetch; the expected shop name comes from the
     * local server's answers, not from this host.
     */
    private static final String SHOP_URL = "https://mapi.dianping.com/mapi/shop.bin";

    private MerchantApiServer server;
    private MerApplication app;
    private ActivityController<FragmentActivity> controller;
    private PicassoFragment fragment;
    /**
     * Old values of the five statics swapped in setUp and of JsFileCache's appContext, in setUp's
     * order, so tearDown can put each one back.
     */
    private final Object[] saved = new Object[6];

    @Before
    public void setUp() throws Exception {
        // swapStatic stores the new value and returns the old one; the Picasso client, preload and
        // environment statics are emptied before the app start is settled.
        saved[0] = swapStatic(PicassoClient.class, "instance", null);
        saved[1] = swapStatic(PicassoPreload.class, "sINSTANCE", null);
        saved[2] = swapStatic(PicassoPreload.class, "isInited", false);
        saved[3] = swapStatic(PicassoEnvironment.class, "environment", null);
        saved[4] = swapStatic(PicassoEnvironment.class, "globalContext", null);
        // appContext is reached by reflection on the JsFileCache singleton; its old value is kept
        // in the last slot and restored the same way in tearDown.
        java.lang.reflect.Field f = JsFileCache.class.getDeclaredField("appContext");
        f.setAccessible(true);
        saved[5] = f.get(JsFileCache.getInstance());
        f.set(JsFileCache.getInstance(), null);
        // Settled only after the swaps, so the app start runs with the emptied statics.
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        app = (MerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // controller is null when open never ran or the test destroyed the screen itself, as the
        // push test does, so the screen is not taken down twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // The upload test puts a hook on this singleton; clearing it here keeps it from reaching
        // later tests.
        com.dianping.imagemanager.base.IMUploadEnvironment.getInstance().setUploaderHook(null);
        // The page is removed from the Picasso cache only if it was stored, and then by the
        // version it was stored with.
        PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(page);
        if (entry != null) {
            PicassoCache.INSTANCE.deleteJsFileIfMatch(page, entry.version);
        }
        swapStatic(PicassoClient.class, "instance", saved[0]);
        swapStatic(PicassoPreload.class, "sINSTANCE", saved[1]);
        swapStatic(PicassoPreload.class, "isInited", saved[2]);
        swapStatic(PicassoEnvironment.class, "environment", saved[3]);
        swapStatic(PicassoEnvironment.class, "globalContext", saved[4]);
        java.lang.reflect.Field f = JsFileCache.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(JsFileCache.getInstance(), saved[5]);
        // Both properties are JVM-wide; clearing them keeps the next test's answer() from seeing
        // this test's value.
        System.clearProperty("pcs.answer");
        System.clearProperty("pcs.stored");
    }

    @Test
    public void aPageCopiesToTheClipboardAndFetchesItsShopThroughMapi() throws Exception {
        // dispatchOnLoad gets the query string's fields as data, code A7 and shop 1001; the
        // expected answer names callback 2, the fetch, with the shop name the local server gives
        // 1001.
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'clipboardManager', 'copyToClipboard', {content: data.code}, '1');"
                + " nativeBridge(__pcs_host_id, 'mapi', 'fetch', {url: '" + SHOP_URL + "', params: {shopid: data.shop}}, '2'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.shopName); }",
                "code=A7&shop=1001");

        assertEquals("2 success_complete 示例餐厅", answer());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aShopTheServerLacksFailsWithTheServersCode() throws Exception {
        // Shop 9 is one the server has no entry for; the page is expected to hear fail with
        // errCode 404.
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'mapi', 'fetch', {url: '" + SHOP_URL + "', params: {shopid: data.shop}}, '3'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.errCode); }",
                "shop=9");

        assertEquals("3 fail 404", answer());
    }

    @Test
    public void aModuleOrMethodTheAppLacksAnswersFalse() throws Exception {
        // nativeBridge's return value is read directly: the test expects false for an unknown
        // module and for an unknown method, and true for a call that was made.
        open("function dispatchOnLoad() {"
                + " var a = nativeBridge(__pcs_host_id, 'noSuchModule', 'copyToClipboard', {}, '4');"
                + " var b = nativeBridge(__pcs_host_id, 'clipboardManager', 'noSuchMethod', {}, '5');"
                + " var c = nativeBridge(__pcs_host_id, 'clipboardManager', 'copyToClipboard', {content: 'x'}, '6');"
                + " java.lang.System.setProperty('pcs.answer', a + ' ' + b + ' ' + c); }",
                "");

        assertEquals("false false true", answer());
    }

    @Test
    public void aPageKeepsValuesInUserDefaultsAndTheModuleCache() throws Exception {
        // the value the page stores comes back from the app's preferences; the cache gives its key
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'userDefault', 'store', {key: 'k', value: data.v, zone: 'pcs.test'}, '7');"
                + " var v = nativeBridge(__pcs_host_id, 'userDefault', 'retrieve', {key: 'k', zone: 'pcs.test'}, '8');"
                + " var key = nativeBridge(__pcs_host_id, 'moduleCache', 'set', {value: {n: 3}}, '9');"
                + " nativeBridge(__pcs_host_id, 'moduleCache', 'get', {key: key}, '10'); java.lang.System.setProperty('pcs.stored', v); }"
                + " function callback(host, id, result, type) {"
                + " if (id == '10') java.lang.System.setProperty('pcs.answer', type + ' ' + result.n); }",
                "v=blue");

        // moduleCache set returns its key at once, and get with that key answers the stored object
        // through callback 10, so result.n is 3.
        assertEquals("success_complete 3", answer());
        assertEquals("blue", System.getProperty("pcs.stored"));
        assertEquals("blue", app.getSharedPreferences("pcs.test", Context.MODE_PRIVATE).getString("k", null));
        // The zone names a preferences file; it is cleared here since tearDown does not touch it.
        app.getSharedPreferences("pcs.test", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void aPageCallsAWebBridgeHandlerThroughCNB() throws Exception {
        // CNB hands the call to the page host's web bridge; the handler's answer comes back as an action
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'CNB', 'exc', {method: 'getVersion', args: '{}'}, '11'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.status + ' ' + result.version); }",
                "");

        // The expected version is the app's own versionName, which the getVersion handler is
        // expected to report.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("11 action success " + version, answer());
    }

    @Test
    public void aPageLoadsAPictureForItsCanvas() throws Exception {
        // a 3x2 picture on the device; the canvas bridge answers with its size
        java.io.File picture = new java.io.File(app.getCacheDir(), "canvas.png");
        // 3 by 2, so width and height differ and an answer with them swapped would fail.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        // The file path is encoded because it travels in the page's query string.
        open("function dispatchOnLoad(data) {"
                + " var on = nativeBridge(__pcs_host_id, 'pcsgcanvas', 'enable', {componentId: 'c1'}, '12');"
                + " java.lang.System.setProperty('pcs.stored', on);"
                + " nativeBridge(__pcs_host_id, 'pcsgcanvas', 'preLoadImage', {url: data.path, id: 5}, '13'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.id + ' ' + result.width + 'x' + result.height); }",
                "path=" + android.net.Uri.encode(picture.getAbsolutePath()));

        assertEquals("13 success_complete 5 3x2", answer());
        // the page draws no canvas view here, so there is none to enable
        assertEquals("false", System.getProperty("pcs.stored"));
        picture.delete();
    }

    @Test
    public void aPageMasksItselfAndItsErrorMaskCallsBackWhenTapped() throws Exception {
        // the error mask takes the loading mask's place over the page's view
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'VCMaskModule', 'showLoading', {show: true}, '14');"
                + " nativeBridge(__pcs_host_id, 'VCMaskModule', 'showError', {}, '15'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type); }",
                "");
        // android.R.id.content is where open put the fragment; the mask is looked for below it by
        // tag.
        final android.view.View content = controller.get().findViewById(android.R.id.content);
        // The wait ends on a tagged view that has a click listener, as the error mask is expected
        // to have.
        android.view.View mask = await(new PicassoClientTest.Probe<android.view.View>() {
            @Override
            public android.view.View get() {
                android.view.View v = content.findViewWithTag("PicassoMask");
                return v != null && v.hasOnClickListeners() ? v : null;
            }
        });
        android.view.ViewGroup parent = (android.view.ViewGroup) mask.getParent();
        // Exactly one tagged view is expected under the mask's parent, so the error mask did not
        // stack on the loading mask.
        int masks = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            masks += "PicassoMask".equals(parent.getChildAt(i).getTag()) ? 1 : 0;
        }
        assertEquals(1, masks);

        // Tapping the error mask is expected to answer callback 15 and take the mask off its
        // parent.
        mask.performClick();
        assertEquals("15 success_complete", answer());
        assertEquals(null, mask.getParent());
    }

    @Test
    public void aPageOpensThePhotoPickerAndHearsItsCancel() throws Exception {
        // Granted up front so the pick-photo module's storage check passes without a prompt.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'modulePickPhoto', 'show', {}, '16'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type); }",
                "");
        android.content.Intent started = await(new PicassoClientTest.Probe<android.content.Intent>() {
            @Override
            public android.content.Intent get() {
                // getNextStartedActivity removes the intent it returns, so each probe call looks
                // at the next start.
                return org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
            }
        });
        assertEquals("bizcomponent://selectphoto", started.getDataString());

        // The picker is built by hand from the started intent; its back button is expected to end
        // the call with fail.
        Activity picker = Robolectric.buildActivity(
                com.dianping.bizcomponent.photoselect.ui.PhotoSelectActivity.class, started).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        picker.findViewById(com.dianping.dppos.R.id.back_btn).performClick();
        assertEquals("16 fail", answer());
    }

    @Test
    public void aPageOpensThePreviewOfItsPhotosAtTheOneTapped() throws Exception {
        // items without an identity stay out of the preview's list
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'modulePhotoPreview', 'previewPhotos', {index: 1, items: ["
                + " {URL: 'https://img.example/1.jpg', itemIdentifier: 'a'}, {itemIdentifier: ''},"
                + " {URL: 'https://img.example/2.jpg', itemIdentifier: 'b'}]}, '17'); }",
                "");
        android.content.Intent started = await(new PicassoClientTest.Probe<android.content.Intent>() {
            @Override
            public android.content.Intent get() {
                return org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
            }
        });
        // The preview is opened through this scheme rather than a class name.
        assertEquals("bizcomponent://photopreview", started.getDataString());
        String group = started.getStringExtra("groupMainKey");
        com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel config = started.getParcelableExtra("previewPageConfigKey");
        // index 1 is kept as the page sent it, though the list it points into lost an item.
        assertEquals(1, config.getCurrentIndex());
        // groupMainKey names the batch model the bridge filled; its keys are the kept items'
        // identifiers, a and b in order.
        assertEquals("[a, b]", String.valueOf(
                com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager.getInstance().getOrCreateModel(group).videoBeanMap.keySet()));
    }

    @Test
    public void aPageUploadsItsPhotoToTheStorageAndHearsItsLink() throws Exception {
        java.io.File photo = new java.io.File(app.getCacheDir(), "bridge_upload.jpg");
        // A 40 by 30 JPEG, matching the photoWidth and photoHeight the page sends, so 40 in the
        // answer is checked against a real file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        com.dianping.imagemanager.base.IMUploadEnvironment.getInstance().ensureInit(app);
        // The hook points the upload at the local server's storage path and opens connections
        // unchanged.
        com.dianping.imagemanager.base.IMUploadEnvironment.getInstance().setUploaderHook(new com.dianping.imagemanager.utils.UploaderHook() {
            @Override
            public String getDomain(String url) {
                return server.baseUrl() + "/extrastorage/new";
            }

            @Override
            public java.net.URLConnection hookConnection(java.net.URL url) throws java.io.IOException {
                return url.openConnection();
            }
        });
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'moduleUploadPhoto', 'upload', {bucket: 'shop-photos', token: 'up', clientid: 'c1',"
                + " photos: [{identifier: data.path, photoWidth: 40, photoHeight: 30}]}, '18'); }"
                + " function callback(host, id, result, type) { if (type == 'success_complete')"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + result.photos.length + ' ' + result.photos[0].photoWidth + ' ' + result.photos[0].imageUrl); }",
                "path=" + android.net.Uri.encode(photo.getAbsolutePath()));

        String answer = answer();
        // Only the start of the link is checked, up to the bucket name; what follows is not.
        org.junit.Assert.assertTrue(answer, answer.startsWith("18 1 40 " + server.baseUrl() + "/extrastorage/shop-photos/"));
        photo.delete();
    }

    @Test
    public void aPageWritesAClickEventToItsStatisticsChannel() throws Exception {
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'moduleStatistics', 'click',"
                + " {category: 'dianping_nova', bid: 'b_pcs_shop', cid: 'c_shop', shop: {id: 7}}, '19'); }",
                "");
        // The statistics events are read from a private static collection by reflection, and read
        // under its lock, since the probe iterates while events may still be added.
        java.lang.reflect.Field f = com.meituan.android.common.statistics.Statistics.class.getDeclaredField("sEvents");
        f.setAccessible(true);
        final java.util.Collection<?> events = (java.util.Collection<?>) f.get(null);
        org.json.JSONObject event = await(new PicassoClientTest.Probe<org.json.JSONObject>() {
            @Override
            public org.json.JSONObject get() {
                synchronized (events) {
                    for (Object e : events) {
                        // val_bid matches the bid the page sent, which picks this event out of all
                        // the others.
                        if ("b_pcs_shop".equals(((org.json.JSONObject) e).optString("val_bid"))) {
                            return (org.json.JSONObject) e;
                        }
                    }
                }
                return null;
            }
        });
        assertEquals("click", event.getString("event_type"));
        assertEquals("c_shop", event.getString("val_cid"));
        assertEquals(7, event.getJSONObject("val_lab").getJSONObject("shop").getInt("id"));
    }

    @Test
    public void aPagesTapIsWrittenAsAnMgeEventNamedForItsElement() throws Exception {
        // a click is named a tap in the event's bid; an event without an index carries the largest int
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'statistics', 'trackMGE',"
                + " {elementId: 'pcs_btn', eventType: 'click', cid: 'c_pcs', userInfo: {shop: 7}}, '32'); }",
                "");
        java.lang.reflect.Field f = com.meituan.android.common.statistics.Statistics.class.getDeclaredField("sEvents");
        f.setAccessible(true);
        final java.util.Collection<?> events = (java.util.Collection<?>) f.get(null);
        org.json.JSONObject event = await(new PicassoClientTest.Probe<org.json.JSONObject>() {
            @Override
            public org.json.JSONObject get() {
                synchronized (events) {
                    for (Object e : events) {
                        if ("c_pcs".equals(((org.json.JSONObject) e).optString("val_cid"))) {
                            return (org.json.JSONObject) e;
                        }
                    }
                }
                return null;
            }
        });
        // The bid's start is not checked; it must end with the element id and _tap.
        org.junit.Assert.assertTrue(event.getString("val_bid"), event.getString("val_bid").endsWith("_pcs_btn_tap"));
        assertEquals("click", event.getString("event_type"));
        assertEquals(String.valueOf(Integer.MAX_VALUE), event.getString("index"));
        assertEquals(7, event.getJSONObject("val_lab").getInt("shop"));
    }

    @Test
    public void aPageDownloadsAPictureAheadAndHearsItsSize() throws Exception {
        // A 12 by 10 bitmap is encoded to PNG and served at this path, so the size the page hears
        // can only come from the downloaded file.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(12, 10, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.<com.dianping.standin.merchantapi.FileAnswers>answers(com.dianping.standin.merchantapi.FileAnswers.class)
                .put("/pic/pcs_ahead.png", png.toByteArray());
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'moduleImageDownload', 'preDownload', {imageUrl: data.url}, '33'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.width + 'x' + result.height); }",
                "url=" + android.net.Uri.encode(server.baseUrl() + "/pic/pcs_ahead.png"));

        assertEquals("33 success_complete 12x10", answer());
    }

    @Test
    public void aPageCallsAServiceNumberWithItsExtensionAndDialsAPlainOne() throws Exception {
        // a 400 number with an extension is called at once, the extension after two pauses
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'modulePhoneCall', 'dial', {number: '400-123-4567-89'}, '34');"
                + " nativeBridge(__pcs_host_id, 'modulePhoneCall', 'dial', {number: '13800001234'}, '35'); }",
                "");
        // Keyed by action, so the two starts can come in either order; the probe ends once both
        // are in.
        final java.util.Map<String, String> started = new java.util.TreeMap<>();
        await(new PicassoClientTest.Probe<Boolean>() {
            @Override
            public Boolean get() {
                android.content.Intent next = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
                if (next != null) {
                    started.put(next.getAction(), next.getDataString());
                }
                return started.size() == 2 ? Boolean.TRUE : null;
            }
        });
        // Traced: 400-123-4567-89 loses its dashes and splits into 4001234567 and the extension
        // 89, joined by two commas and sent as ACTION_CALL; the plain mobile number goes to
        // ACTION_DIAL.
        assertEquals("tel:4001234567,,89", started.get(android.content.Intent.ACTION_CALL));
        assertEquals("tel:13800001234", started.get(android.content.Intent.ACTION_DIAL));
    }

    @Test
    public void aPageHearsItsNotificationsAreOffAndOpensTheAppsSettings() throws Exception {
        // Notifications are turned off on the shadow, so getSetting is expected to answer setting
        // 0.
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        org.robolectric.Shadows.shadowOf(notifications).setNotificationsEnabled(false);
        // Callback 36 itself calls openSetting, so the settings screen is only started after the
        // first answer.
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'userPushSetting', 'getSetting', {}, '36'); }"
                + " function callback(host, id, result, type) {"
                + " nativeBridge(__pcs_host_id, 'userPushSetting', 'openSetting', {}, '37');"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.setting); }",
                "");

        assertEquals("36 success_complete 0", answer());
        android.content.Intent settings = await(new PicassoClientTest.Probe<android.content.Intent>() {
            @Override
            public android.content.Intent get() {
                return org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
            }
        });
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:" + app.getPackageName(),
                settings.getAction() + " " + settings.getDataString());
    }

    @Test
    public void aPageHearsTheMessagesPushedForItsCommand() throws Exception {
        // the push server is outside: the test plays it on the tunnel's side, as SharkPushTest does
        final java.util.concurrent.LinkedBlockingQueue<byte[]> written = new java.util.concurrent.LinkedBlockingQueue<>();
        // Bus messages matching SHARK_CHECK with what 150 are collected in written;
        // SharkPushTest.next reads from this queue as the server side would.
        rx.Subscription tap = com.dianping.nvnetwork.util.EventBus2.getInstance().observe(android.os.Message.class)
                .subscribe(new rx.functions.Action1<android.os.Message>() {
                    @Override
                    public void call(android.os.Message msg) {
                        if (msg.arg1 == SharkPushTest.SHARK_CHECK && msg.what == 150) {
                            written.add((byte[]) msg.obj);
                        }
                    }
                });
        try {
            // before the push tunnel is up the page hears that the push is not ready
            open("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'sharkPush', 'start', {cmd: 'pcs_shop_notice'}, '41');"
                    + " nativeBridge(__pcs_host_id, 'sharkPush', 'isReady', {}, '40'); }"
                    + " function askReady() { nativeBridge(__pcs_host_id, 'sharkPush', 'isReady', {}, '42'); }"
                    + " function callback(host, id, result, type) { if (id == '41')"
                    + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.data);"
                    + " else java.lang.System.setProperty('pcs.stored', id + ' ' + type + (result ? ' ' + result.errMsg : '')); }",
                    "");
            // Callback 40 writes pcs.stored; callback 41 writes pcs.answer only once a push for
            // its command arrives.
            AppStart.idleUntil(() -> System.getProperty("pcs.stored") != null);
            assertEquals("40 fail SharkPush is not ready yet", System.getProperty("pcs.stored"));

            // The tunnel is reported up; the test then reads the client's frames and answers each
            // in turn, playing the server.
            SharkPushTest.toService(SharkPushTest.tunnelUp());
            SharkPushTest.next(written, 1);
            SharkPushTest.toService(SharkPushTest.frame(2, new org.json.JSONObject().put("s", 0).put("t", "token-p").put("h", 150).put("o", 30)));
            org.json.JSONObject register = SharkPushTest.next(written, 3);
            // Padding with | on both ends makes the match whole-name, so a command that only
            // contains pcs_shop_notice would not pass.
            org.junit.Assert.assertTrue(register.getString("c"), ("|" + register.getString("c") + "|").contains("|pcs_shop_notice|"));
            org.json.JSONObject accepted = new org.json.JSONObject();
            // split takes a regex, so the | is escaped; every listed command is accepted with 0.
            for (String cmd : register.getString("c").split("\\|")) {
                accepted.put(cmd, 0);
            }
            SharkPushTest.toService(SharkPushTest.frame(4, new org.json.JSONObject().put("i", register.getInt("i")).put("s", 0).put("c", accepted.toString())));

            // logged in, the push is ready
            System.clearProperty("pcs.stored");
            // dispatchEvent calls the page's askReady, which asks again as callback 42.
            fragment.vcHost.dispatchEvent("askReady", new org.json.JSONObject());
            AppStart.idleUntil(() -> System.getProperty("pcs.stored") != null);
            assertEquals("42 success_complete", System.getProperty("pcs.stored"));

            // A push for the page's command with token-p and id 71 is expected to reach callback
            // 41 with its bytes as text, and the client's next frame to carry s 0.
            SharkPushTest.toService(SharkPushTest.push("token-p", 71L, "pcs_shop_notice", "新订单".getBytes("UTF-8")));
            assertEquals("41 action 新订单", answer());
            assertEquals(0, SharkPushTest.next(written, 6).getInt("s"));

            // the page's screen closed: its command is given up, and the server hears so of a push for it
            controller.pause().stop().destroy();
            // Nulled so tearDown does not destroy the screen a second time.
            controller = null;
            SharkPushTest.toService(SharkPushTest.push("token-p", 72L, "pcs_shop_notice", "x".getBytes("UTF-8")));
            assertEquals(-1, SharkPushTest.next(written, 6).getInt("s"));
        } finally {
            // The message named down, tunnelUp's with a different what, is sent in finally, so the
            // tunnel state is reset even when an assertion failed; the bus subscription is dropped
            // too.
            android.os.Message down = SharkPushTest.tunnelUp();
            down.what = -10000;
            SharkPushTest.toService(down);
            tap.unsubscribe();
        }
    }

    @Test
    public void aPageOpensASchemeAndHearsTheResultItsScreenSetsBack() throws Exception {
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'VCIntentModule', 'openSchemeForResult', {scheme: 'dpmer://shopinfo?id=7', info: 'prefill'}, '20'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.shop); }",
                "");
        // openSchemeForResult starts the scheme for a result with the page's info as IntentData.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = await(
                new PicassoClientTest.Probe<org.robolectric.shadows.ShadowActivity.IntentForResult>() {
                    @Override
                    public org.robolectric.shadows.ShadowActivity.IntentForResult get() {
                        return org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
                    }
                });
        // The scheme is passed through as given, query included.
        assertEquals("dpmer://shopinfo?id=7", started.intent.getDataString());
        assertEquals("prefill", started.intent.getStringExtra("IntentData"));

        // the Picasso screens hand their results to their page fragment
        fragment.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new android.content.Intent().putExtra("ResultData", "{\"shop\":7}"));
        // ResultData's JSON becomes the callback's result, so result.shop is 7.
        assertEquals("20 success_complete 7", answer());
    }

    @Test
    public void aPageOpensAPopupWithItsFrameAndThenDismissesItself() throws Exception {
        // the app has no popup form of the module route, so the url stays as given;
        // a zero margin is still sent, a margin left out is not
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'modulePopup', 'popup', {url: 'dpmer://picassomodules?picassojs=pop', type: 1,"
                + " clickMaskToDismiss: true, maxHeight: 200, cornerRadius: 8, margin: {leftMargin: 0, topMargin: 10}}, '21'); }"
                + " function callback(host, id, result, type) {"
                + " nativeBridge(__pcs_host_id, 'modulePopup', 'dismiss', {}, '22');"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type); }",
                "");

        assertEquals("21 success_complete", answer());
        // The popup's options come through as extras: type, clickMaskToDismiss as
        // finish_on_touch_outside, maxHeight, cornerRadius and the margins as space_ values.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("dpmer://picassomodules?picassojs=pop", started.getDataString());
        assertEquals(1, started.getIntExtra("type", -1));
        org.junit.Assert.assertTrue(started.getBooleanExtra("finish_on_touch_outside", false));
        assertEquals(200, started.getIntExtra("max_height", -1));
        assertEquals(8, started.getIntExtra("corner_radius", -1));
        assertEquals(0, started.getIntExtra("space_left", -1));
        assertEquals(10, started.getIntExtra("space_top", -1));
        org.junit.Assert.assertFalse(started.hasExtra("space_right"));
        // dismiss, called from callback 21, is expected to finish the page's activity.
        await(new PicassoClientTest.Probe<Boolean>() {
            @Override
            public Boolean get() {
                return controller.get().isFinishing() ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void aPageSharesThroughTheShareScreenWithoutCaptureOnAPlainPage() throws Exception {
        // the app wears the dp brand, so the share goes to its share screen; a plain page is no
        // module host, so "animated" is not passed on
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'moduleShare', 'share', {type: 2, title: data.t, desc: '好店',"
                + " url: 'https://m.example.com/s', image: 'https://m.example.com/i.png', animated: true}, '40');"
                + " java.lang.System.setProperty('pcs.answer', 'asked'); }",
                "t=" + android.net.Uri.encode("示例餐厅"));

        assertEquals("asked", answer());
        android.content.Intent started = await(new PicassoClientTest.Probe<android.content.Intent>() {
            @Override
            public android.content.Intent get() {
                // The share screen is started from the application, not from the page's activity,
                // so the app's shadow is polled.
                return org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals("dianping://pmshare", started.getDataString());
        assertEquals(2, started.getIntExtra("share_type", -1));
        // With a default of true, each check passes only when the extra is there and false.
        org.junit.Assert.assertFalse(started.getBooleanExtra("animated", true));
        org.junit.Assert.assertFalse(started.getBooleanExtra("isdirect", true));
        assertEquals("示例餐厅", started.getBundleExtra("share_data").getString("share_data_title"));
        org.junit.Assert.assertNotNull(started.getStringExtra("listenercode"));
    }

    @Test
    public void aPageSendsAnAdsNegativeFeedbackToItsMonitorLinks() throws Exception {
        // The route records the ad parameter of the first monitor hit; get waits up to ten seconds
        // for it.
        final java.util.concurrent.CompletableFuture<String> monitored = new java.util.concurrent.CompletableFuture<>();
        server.route("/adtrack/show", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, com.dianping.standin.merchantapi.MerchantApiState state) {
                monitored.complete(call.param("ad"));
                return "";
            }
        });
        // The monitor link goes in the query encoded, so its own query survives as one value.
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'moduleMidasFeedback', 'feedback', {act: 3, feedback: 'not-interested',"
                + " thirdURLs: [data.monitor], extra: {adbridge: '0'}}, '23'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type); }",
                "monitor=" + android.net.Uri.encode(server.baseUrl() + "/adtrack/show?ad=9"));

        assertEquals("23 success_complete", answer());
        assertEquals("9", monitored.get(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void aPageShowsAPopoverOfItsChildVCAtItsOffsetAndHidesIt() throws Exception {
        // the child VC hears its life cycle through the page; the popover takes the size its layout gives
        open("var calls = []; function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'popover', 'show', {vcId: 2, offsetX: 10, offsetY: 20}, '24'); }"
                + " function callChildVCByNative(c) { calls.push(c.__vcid__ + ':' + c.__method__);"
                + " if (c.__method__ == 'dispatchOnDisappear') java.lang.System.setProperty('pcs.answer', calls.join(',')); }"
                + " function dispatchChildLayoutByNative(o) { return {width: 100, height: 40 + o.vcId}; }"
                + " function hidePopover() { nativeBridge(__pcs_host_id, 'popover', 'hide', {}, '25'); }",
                "");
        // The popover is expected as the decor view's last child; the probe takes the newest child
        // once its first child is a PicassoView.
        final android.view.ViewGroup decor = (android.view.ViewGroup) controller.get().getWindow().getDecorView();
        android.view.View pop = await(new PicassoClientTest.Probe<android.view.View>() {
            @Override
            public android.view.View get() {
                android.view.View last = decor.getChildAt(decor.getChildCount() - 1);
                return last instanceof android.view.ViewGroup && ((android.view.ViewGroup) last).getChildAt(0)
                        instanceof com.dianping.picasso.PicassoView ? last : null;
            }
        });
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) pop.getLayoutParams();
        // Offsets are in dp: 10 and 20 become pixels through dip2px.
        assertEquals(com.dianping.picasso.PicassoUtils.dip2px(app, 10), lp.leftMargin);
        assertEquals(com.dianping.picasso.PicassoUtils.dip2px(app, 20), lp.topMargin);
        // dispatchChildLayoutByNative answers height 40 + vcId, so 42 dp for VC 2; the width of
        // 100 is not checked.
        assertEquals(com.dianping.picasso.PicassoUtils.dip2px(app, 42),
                ((android.view.ViewGroup) pop).getChildAt(0).getLayoutParams().height);

        fragment.vcHost.dispatchEvent("hidePopover", new org.json.JSONObject());
        // The child VC heard load, appear and then disappear from the hide, in that order.
        assertEquals("2:dispatchOnLoad,2:dispatchOnAppear,2:dispatchOnDisappear", answer());
        final android.view.View shown = pop;
        await(new PicassoClientTest.Probe<Boolean>() {
            @Override
            public Boolean get() {
                return shown.getParent() == null ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void aPageStartsTheRiskCheckAndHearsItsResponseCodeWithItsTicket() throws Exception {
        // The challenge is made for the trade number 8642; typing those digits on the confirm
        // screen is expected to pass it.
        com.dianping.standin.merchantapi.YodaAnswers yoda = server.answers(com.dianping.standin.merchantapi.YodaAnswers.class);
        String ticket = yoda.challenge(com.dianping.standin.merchantapi.YodaAnswers.TYPE_TRADE_NUMBER, "8642");
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'yoda', 'startVerify', {ticket: data.ticket}, '26'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.ticket + ' ' + result.responseCode); }",
                "ticket=" + ticket);
        // peek leaves the intent in place for getNextStartedActivity below.
        AppStart.idleUntil(() -> org.robolectric.Shadows.shadowOf(controller.get()).peekNextStartedActivity() != null);
        Activity screen = Robolectric.buildActivity(com.meituan.android.yoda.activity.YodaConfirmActivity.class,
                org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // The trade number input is waited for until it is visible before any text goes into it.
        AppStart.idleUntil(() -> {
            android.view.View order = screen.findViewById(com.dianping.dppos.R.id.yoda_merchantTradeNumber_content_viewGroup);
            return order != null && order.getVisibility() == android.view.View.VISIBLE;
        });
        ((com.meituan.android.yoda.widget.view.TextInputView) screen.findViewById(
                com.dianping.dppos.R.id.yoda_merchantTradeNumber_textInputView)).getEditText().setText("8642");

        AppStart.idleUntil(() -> System.getProperty("pcs.answer") != null);
        // The response code comes from the server's record for this ticket.
        assertEquals("26 success_complete " + ticket + " " + yoda.responseCode(ticket), System.getProperty("pcs.answer"));
    }

    @Test
    public void aPageReadsTheAppsSharedStateFromTheMainBoard() throws Exception {
        com.dianping.mainboard.MainBoard board = com.dianping.mainboard.MainBoard.getInstance();
        // The board is a singleton shared by all tests, so its city is saved here and put back in
        // finally.
        String city = board.cityName;
        board.setCityName("上海");
        try {
            // a key the board has never been given answers null
            open("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'mainBoard', 'get', {keys: ['cityName', 'pcsNoKey']}, '27'); }"
                    + " function callback(host, id, result, type) {"
                    + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + JSON.stringify(result)); }",
                    "");
            assertEquals("27 success_complete {\"cityName\":\"上海\",\"pcsNoKey\":null}", answer());
        } finally {
            board.setCityName(city);
        }
    }

    @Test
    public void aModulePageReadsTheMainBoardWithItsNumbersAsText() throws Exception {
        com.dianping.mainboard.MainBoard board = com.dianping.mainboard.MainBoard.getInstance();
        // cityId is a long; saved and put back in finally like the city name above.
        long city = board.cityId;
        board.setCityId(17);
        try {
            // a value the board lacks is left out of the module's answer
            open("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'moduleMainBoard', 'get', {keys: ['cityId', 'pcsNoKey'], useStringNumber: true}, '31'); }"
                    + " function callback(host, id, result, type) {"
                    + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + JSON.stringify(result)); }",
                    "");
            // useStringNumber turns the number 17 into the string "17".
            assertEquals("31 success_complete {\"cityId\":\"17\"}", answer());
        } finally {
            board.setCityId(city);
        }
    }

    @Test
    public void aMainBoardAskForTheFingerprintThatFailsStillAnswers() throws Exception {
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'moduleMainBoard', 'get', {keys: ['cx']}, '32'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + JSON.stringify(result)); }",
                "");
        // The empty object shows the failing key is left out rather than failing the whole call.
        assertEquals("32 success_complete {}", answer());
    }

    @Test
    public void aPageGetsTheHornConfigTheDeviceKeepsAndFailsWithoutOne() throws Exception {
        // Horn keeps the first app it is given for the whole run: it reads this test's app
        Object hornContext = swapStatic(com.meituan.android.common.horn.Horn.class, "appContext", null);
        // The on entry is stored and the none entry removed, so 28 finds a config and 29 finds
        // none.
        final android.content.SharedPreferences horn = app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE);
        horn.edit().putString("pcs_horn_on", "{\"on\":true}").remove("pcs_horn_none").commit();
        try {
            // Callbacks can come in either order, so they are sorted and the answer is written
            // only once both are in; each shows result.result, or errorWithCode when that is
            // absent.
            open("var got = []; function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'hornConfig', 'getHornConfig', {hornFileName: 'pcs_horn_on', customParams: {city: 1}}, '28');"
                    + " nativeBridge(__pcs_host_id, 'hornConfig', 'getHornConfig', {hornFileName: 'pcs_horn_none'}, '29'); }"
                    + " function callback(host, id, result, type) {"
                    + " got.push(id + ' ' + type + ' ' + (result.result || result.errorWithCode)); got.sort();"
                    + " if (got.length == 2) java.lang.System.setProperty('pcs.answer', got.join(', ')); }",
                    "");
            assertEquals("28 success_complete {\"on\":true}, 29 fail 0", answer());
        } finally {
            horn.edit().remove("pcs_horn_on").commit();
            swapStatic(com.meituan.android.common.horn.Horn.class, "appContext", hornContext);
        }
    }

    @Test
    public void aPageOffersAListOfActionsAndHearsTheIndexPicked() throws Exception {
        open("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'moduleListDialog', 'actionSheet', {title: '操作',"
                + " actionItems: [{title: '编辑'}, {title: '删除', style: 'red'}]}, '30'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + result.index); }",
                "");
        android.app.AlertDialog dialog = await(new PicassoClientTest.Probe<android.app.AlertDialog>() {
            @Override
            public android.app.AlertDialog get() {
                // The latest dialog could be an old one; the wait ends only on a dialog that is
                // showing.
                android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() ? d : null;
            }
        });
        android.widget.ListView items = dialog.getListView();
        assertEquals("删除", items.getAdapter().getItem(1));
        // performItemClick with a null view still fires the list's listener for position 1, 删除.
        items.performItemClick(null, 1, 1);

        assertEquals("30 success_complete 1", answer());
    }

    /** Shows the page with that script through a PicassoFragment, as the home screen's Picasso tab does. */
    @Test
    public void aPageWritesItsCodeLogAndReadsTheCityHome() throws Exception {
        open("function dispatchOnLoad(data) {"
                + " nativeBridge(__pcs_host_id, 'codeLog', 'e', {message: 'pcs log ' + data.n}, '50');"
                + " nativeBridge(__pcs_host_id, 'cityHome', 'getCityHomeCity', {}, '51'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pcs.answer', id + ' ' + type + ' ' + JSON.stringify(result)); }",
                "n=42");

        assertEquals("51 success_complete {}", answer());
        // the page's message is an error record of the code log module in the code log's file
        String record = await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                // The last 200 lines of the code log file are searched for the page's message,
                // with 42 from the query.
                for (String line : com.dianping.codelog.Appender.FileAppender.getInstance().tailNLinesLog(200)) {
                    if (line.contains("pcs log 42")) {
                        return line;
                    }
                }
                return null;
            }
        });
        // The record ends in a comma, stripped so the line parses as one JSON object.
        org.json.JSONObject log = new org.json.JSONObject(record.replaceAll(",$", ""));
        assertEquals("error", log.getString("level"));
        assertEquals(CodeLogModule.class.getName(), log.getString("category"));
    }

    /**
     * Serves the page in a new zip, runs the two Picasso inits, takes a plain activity through
     * setup, pause and stop, and waits until the cache holds a valid entry for the page. Only then
     * is the fragment added, with the page's key and the test's query as its url.
     */
    private void open(String script, String query) throws Exception {
        // The zip's name uses the same counter as page, so each test installs a zip not seen
        // before.
        server.<PicassoAnswers>answers(PicassoAnswers.class).putZip("bridgepage" + pages, "1", "backstage,home", zip(page, script, "1"));
        new PicassoInit().init(app);
        new PicassoClientInit().init(app);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        await(new PicassoClientTest.Probe<PicassoCacheEntry>() {
            @Override
            public PicassoCacheEntry get() {
                PicassoCacheEntry e = PicassoCache.INSTANCE.getJsFile(page);
                return e != null && e.valid ? e : null;
            }
        });
        // commitNow adds the fragment at once, so controller and fragment are set when open
        // returns.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new PicassoFragment();
        Bundle args = new Bundle();
        args.putString("url", "key://" + page + "?" + query);
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Waits through PicassoClientTest.await until pcs.answer is set and returns it; a value
     * already set in this test is returned at once.
     */
    private static String answer() throws InterruptedException {
        return await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pcs.answer");
            }
        });
    }
}
