package com.dianping.shield;

import static com.dianping.picassoclient.PicassoClientTest.await;
import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static com.dianping.picassoclient.PicassoClientTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;

import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.bizcomponent.agents.CommonAlphabetBarAgent;
import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.init.PicassoClientInit;
import com.dianping.init.PicassoInit;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.PicassoClientTest;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of Picasso-driven modules (dpmer://picassomodules?picassojs=…): the page asks the server
 * for its script group, named by its picassojs parameter, and runs the page script in its Picasso
 * host, which hears the page appear and, through the module bridge, paints the page's modules, shows
 * a toast and opens the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoModulesActivityTest {

    private static final String PAGE = "pcs/modulepage.js";
    private static final String NEXT = "dpmer://picassomodules?picassojs=pcs/next.js";
    /**
     * An imported module key; the agent built for it is expected to carry the alias shopinfo.
     */
    private static final String IMPORTED = "GCPicassoImportedModule/picasso_shopinfo___1___0___x";
    /**
     * The address a script's moduleMapi request targets; the server answers it with a shop, or
     * with an error for an id it lacks.
     */
    private static final String SHOP_URL = "https://mapi.dianping.com/mapi/shop.bin";

    private MerchantApiServer server;
    private MerApplication app;
    private ActivityController<PicassoModulesActivity> controller;
    /**
     * Holds the old values of five static fields and of JsFileCache's appContext, at the same
     * indexes setUp uses, so tearDown can restore each one.
     */
    private final Object[] saved = new Object[6];
    /**
     * Every page opened in the test, so that tearDown can remove its cache entries.
     */
    private final List<String> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // swapStatic sets a static field and returns its previous value; clearing these lets
        // open() run PicassoInit and PicassoClientInit against empty state.
        saved[0] = swapStatic(PicassoClient.class, "instance", null);
        saved[1] = swapStatic(PicassoPreload.class, "sINSTANCE", null);
        saved[2] = swapStatic(PicassoPreload.class, "isInited", false);
        saved[3] = swapStatic(PicassoEnvironment.class, "environment", null);
        saved[4] = swapStatic(PicassoEnvironment.class, "globalContext", null);
        Field f = JsFileCache.class.getDeclaredField("appContext");
        f.setAccessible(true);
        saved[5] = f.get(JsFileCache.getInstance());
        // appContext is private instance state of the cache singleton, so it is saved and cleared
        // by reflection.
        f.set(JsFileCache.getInstance(), null);
        AppStart.settle();
        // module pages are for a signed-in merchant
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        server = new MerchantApiServer().start().useAsAppMockServer();
        app = (MerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The controller stays null when open() failed before building the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        DPApplication.instance().accountService().logout();
        // Each page's script is deleted only if the cached version still matches the one just
        // read, then its group is removed, so a later test fetches both again.
        for (String page : pages) {
            PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(page);
            if (entry != null) {
                PicassoCache.INSTANCE.deleteJsFileIfMatch(page, entry.version);
            }
            PicassoCache.INSTANCE.removeGroup(page);
        }
        swapStatic(PicassoClient.class, "instance", saved[0]);
        swapStatic(PicassoPreload.class, "sINSTANCE", saved[1]);
        swapStatic(PicassoPreload.class, "isInited", saved[2]);
        swapStatic(PicassoEnvironment.class, "environment", saved[3]);
        swapStatic(PicassoEnvironment.class, "globalContext", saved[4]);
        Field f = JsFileCache.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(JsFileCache.getInstance(), saved[5]);
        // System properties are global to the JVM, so values left here would satisfy the next
        // test's await too early.
        System.clearProperty("pm.appear");
        System.clearProperty("pm.answer");
    }

    /**
     * Opens the module page of the script (as dpmer://picassomodules?picassojs=page), once the app
     * holds the page's bundle and the server lists its group; each page its own zip, as a zip once
     * installed is not fetched again.
     */
    private void open(String page, String script) throws Exception {
        // Delegates with an empty intent, so no extras are added to the screen's intent.
        open(page, script, new Intent());
    }

    /** As open(page, script), the screen's intent carrying the given extras. */
    private void open(String page, String script, Intent extras) throws Exception {
        // Recorded first so tearDown cleans up even if the wait below times out. The zip is named
        // by the path without pcs/ and .js, so pcs/modulepage.js gives modulepage.
        pages.add(page);
        // the app holds the page's bundle (preloaded) and the server lists the page's group
        server.<PicassoAnswers>answers(PicassoAnswers.class)
                .putZip(page.substring(4, page.length() - 3), "1", "backstage,home", zip(page, script, "1"))
                .putJs(page, "1", script)
                .putGroup(page, page);
        // a connected network has its link properties (the client logs the DNS servers of a
        // script the stand-in cannot sign)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(network, new LinkProperties());
        }
        // Both initialisers run after the answers are in place and after setUp cleared the static
        // state they fill.
        new PicassoInit().init(app);
        new PicassoClientInit().init(app);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // Blocks until the page's script is in PicassoCache and marked valid, so the screen starts
        // with its script already held.
        AppStart.idleUntil(() -> {
            PicassoCacheEntry e = PicassoCache.INSTANCE.getJsFile(page);
            return e != null && e.valid;
        });

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://picassomodules?picassojs=" + page));
        // Setting the package keeps the address resolving to this app's screen.
        intent.setPackage(app.getPackageName());
        intent.putExtras(extras);
        controller = Robolectric.buildActivity(PicassoModulesActivity.class, intent).setup();
    }

    @Test
    public void thePageRunsItsScriptGroupWhichPaintsItsModulesAndOpensTheNextPage() throws Exception {
        // Call ids 2, 3 and 1 are free strings; the painting lists both module keys in one row and
        // passes MPT info with a cid and category.
        String script = "function dispatchOnPageAppear() {"
                + " java.lang.System.setProperty('pm.appear', 'appeared');"
                + " nativeBridge(__pcs_host_id, 'modulePainting', 'paintingModulesVC', {moduleKeys: [[{n: 'common_alphabet_bar'}, {n: '" + IMPORTED + "'}]],"
                + " mptInfo: {cid: 'c_mer_pm', category: 'dianping_mer'}}, '2');"
                + " nativeBridge(__pcs_host_id, 'moduleModal', 'toast', {message: '已加载', position: 'top'}, '3');"
                + " nativeBridge(__pcs_host_id, 'moduleNavigator', 'navigateTo', {url: '" + NEXT + "'}, '1'); }";
        open(PAGE, script);

        // the page's script hears the page appear and opens the next page through the module
        // navigator, from its fragment
        Intent next = await(new PicassoClientTest.Probe<Intent>() {
            @Override
            public Intent get() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals("appeared", System.getProperty("pm.appear"));
        // The started activity carries exactly the next page's address the script passed to
        // navigateTo.
        assertEquals(Uri.parse(NEXT), next.getData());
        // the page's modules are the module keys its script painted, and the screen reports the
        // statistics the script gave
        final PicassoModulesFragment page = controller.get().mPicassoModulesFragment;
        assertTrue(await(new PicassoClientTest.Probe<Object>() {
            @Override
            public Object get() {
                return page.findAgent("common_alphabet_bar");
            }
        }) instanceof CommonAlphabetBarAgent);
        // an imported Picasso module key becomes a Picasso agent, named by the module it carries
        assertEquals("shopinfo", ((PicassoAgent) page.findAgent(IMPORTED)).getAliasName());
        assertEquals("dianping_mer", controller.get().dtUserInfo.getChannel());
        assertEquals("已加载", ShadowToast.getTextOfLatestToast());
        // The host name is the page path from the picassojs parameter.
        assertEquals(PAGE, page.getHostName());
        assertTrue(page.getDynamicHost() instanceof PicassoHostWrapper);
        // Exactly one queryjs request shows the group list was fetched once for this page.
        assertEquals(1, server.hits("/mapi/picasso/queryjs.bin"));
    }

    @Test
    public void aPageScriptKeepsAValueOnTheWhiteBoardAndFetchesItsShopThroughModuleMapi() throws Exception {
        // Call 1 sets pm_shop to 1001, call 2 reads it back, and the callback for id 2 sends it as
        // shopid in call 3; the callback for id 3 records the answer type and the shop name.
        open("pcs/moduleshop.js", "function dispatchOnPageAppear() {"
                + " nativeBridge(__pcs_host_id, 'moduleWhiteBoard', 'set', {key: 'pm_shop', value: 1001}, '1');"
                + " nativeBridge(__pcs_host_id, 'moduleWhiteBoard', 'get', {requiredKeys: ['pm_shop'], useStringNumber: true}, '2'); }"
                + " function callback(host, id, result, type) {"
                + " if (id == '2') nativeBridge(host, 'moduleMapi', 'mapiRequest', {url: '" + SHOP_URL + "', param: {shopid: result.pm_shop}}, '3');"
                + " if (id == '3') java.lang.System.setProperty('pm.answer', type + ' ' + result.shopName); }");

        // the page's board holds the value its script set; the shop it read back is the server's
        assertEquals("success_complete 示例餐厅", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pm.answer");
            }
        }));
        // The board still holds the value the script set, read back as its string form.
        assertEquals("1001", String.valueOf(controller.get().mPicassoModulesFragment.getWhiteBoard().getData("pm_shop")));
    }

    @Test
    public void aBoardMessageIsAnsweredByTheScriptThatRegisteredItsHandler() throws Exception {
        // The script registers as handler of pm_ask under message id m1 (call 4), then queries
        // pm_ask with q 1 (call 5). Its handler callback answers with 'q' followed by q, so call 5
        // receives q1 as the first element of result.result.
        open("pcs/modulemessage.js", "function dispatchOnPageAppear() {"
                + " nativeBridge(__pcs_host_id, 'moduleWhiteBoard', 'registMessage', {key: 'pm_ask', messageId: 'm1', hasReturn: true}, '4');"
                + " nativeBridge(__pcs_host_id, 'moduleWhiteBoard', 'queryMessage', {key: 'pm_ask', param: {q: 1}}, '5'); }"
                + " function callback(host, id, result, type) {"
                + " if (id == '4') nativeBridge(host, 'moduleWhiteBoard', 'sendBackMessageResult', {messageId: 'm1', result: 'q' + result.param.q}, '6');"
                + " if (id == '5') java.lang.System.setProperty('pm.answer', type + ' ' + result.result[0]); }");

        // the handler's answer is the one its script sent back for the message
        assertEquals("success_complete q1", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pm.answer");
            }
        }));
    }

    @Test
    public void aModuleRequestForAShopTheServerLacksFailsWithTheServersCode() throws Exception {
        // Shop id 9 is one the server lacks, so the failure carries errCode 404 and a title in
        // result.info.
        open("pcs/modulenoshop.js", "function dispatchOnPageAppear() {"
                + " nativeBridge(__pcs_host_id, 'moduleMapi', 'mapiRequest', {url: '" + SHOP_URL + "', param: {shopid: 9}}, '7'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pm.answer', type + ' ' + result.errCode + ' ' + result.info.title); }");

        assertEquals("fail 404 门店不存在", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pm.answer");
            }
        }));
    }

    @Test
    public void aPageScriptScrollsItsModuleListThroughModuleEvents() throws Exception {
        // Call 10 asks the module list to scroll to position 40; the callback records its id and
        // answer type.
        open("pcs/moduleevents.js", "function dispatchOnPageAppear() {"
                + " nativeBridge(__pcs_host_id, 'moduleEvents', 'scrollToPosition', {position: 40}, '10'); }"
                + " function callback(host, id, result, type) {"
                + " java.lang.System.setProperty('pm.answer', id + ' ' + type); }");

        // the page's module list scrolls on the main thread and the script hears it is done
        assertEquals("10 success_complete", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pm.answer");
            }
        }));
    }

    @Test
    public void aPageScriptRegistersItsMediaGroupAndOpensItsPreviewAtTheItemAsked() throws Exception {
        // the group's items, as the page's media strip keeps them (moduleMediaView); the preview
        // opens on the group at the index asked
        open("pcs/modulemedia.js", "function dispatchOnPageAppear() {"
                + " nativeBridge(__pcs_host_id, 'moduleMediaView', 'registerItems', {groupName: 'pm_album', items: ["
                + " {URL: 'https://img.example/1.jpg', itemIdentifier: 'p1'}, {URL: 'https://img.example/2.jpg', itemIdentifier: 'p2'}]}, '11');"
                + " nativeBridge(__pcs_host_id, 'moduleMediaView', 'previewItems', {identifier: 'pm_album', currentIndex: 1}, '12'); }");
        try {
            Intent preview = await(new PicassoClientTest.Probe<Intent>() {
                @Override
                public Intent get() {
                    return shadowOf(app).getNextStartedActivity();
                }
            });
            assertEquals("bizcomponent://photopreview", preview.getDataString());
            assertEquals("pm_album", preview.getStringExtra("groupMainKey"));
            // The preview config keeps the index the script asked for.
            assertEquals(1, ((LargePreviewConfigModel) preview.getParcelableExtra("previewPageConfigKey")).getCurrentIndex());
            java.util.Map<String, ?> items = MediaBatchVisionManager.getInstance().getOrCreateModel("pm_album").videoBeanMap;
            synchronized (items) {
                assertEquals("[p1, p2]", String.valueOf(items.keySet()));
            }
        } finally {
            // The media manager is a singleton, so the group is removed even when an assertion
            // fails.
            MediaBatchVisionManager.getInstance().removeModel("pm_album");
        }
    }

    @Test
    public void aSignedOutMerchantIsSentToSignInAndTheScriptHearsTheSignIn() throws Exception {
        // the script asks for sign-in once the board's "pm_go" is set
        open("pcs/modulelogin.js", "function dispatchOnPageAppear() {"
                + " nativeBridge(__pcs_host_id, 'moduleWhiteBoard', 'observe', {key: 'pm_go'}, '8'); }"
                + " function callback(host, id, result, type) {"
                + " if (id == '8') nativeBridge(host, 'moduleLogin', 'login', {}, '9');"
                + " if (id == '9') java.lang.System.setProperty('pm.answer', type); }");
        final PicassoModulesFragment page = controller.get().mPicassoModulesFragment;
        // Waits for the dynamic host, so the script is running before the board changes.
        AppStart.idleUntil(() -> page.getDynamicHost() != null);
        // Drops the activities started so far, so the next one awaited is the sign-in screen.
        shadowOf(app).clearNextStartedActivities();

        // open() needs a signed-in merchant, so the merchant is signed out only after the page is
        // open.
        DPApplication.instance().accountService().logout();
        page.getWhiteBoard().put("pm_go", true);
        Intent login = await(new PicassoClientTest.Probe<Intent>() {
            @Override
            public Intent get() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals("login", login.getData().getHost());
        // Call 9 must not complete while sign-in is still pending.
        assertEquals(null, System.getProperty("pm.answer"));
        // the sign-in tells the page's board, and the script's call completes
        page.getWhiteBoard().queryMessage("qm_login", true);
        assertEquals("success_complete", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pm.answer");
            }
        }));
    }

    @Test
    public void aModulePopupShowsItsPageInTheDialogFrameAndATapOnTheMaskClosesIt() throws Exception {
        // the extras modulePopup gives the page it opens: a frame hung from the top, closed by a tap outside
        open("pcs/modulepopup.js", "function dispatchOnPageAppear() { java.lang.System.setProperty('pm.appear', 'appeared'); }",
                new Intent().putExtra("type", 2).putExtra("space_top", 40).putExtra("finish_on_touch_outside", true)
                        .putExtra("anim_direction", 1));
        assertEquals("appeared", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pm.appear");
            }
        }));
        PicassoModulesActivity activity = controller.get();
        android.view.View frame = activity.findViewById(com.dianping.dppos.R.id.pm_dialog_container);
        // The page fragment lives in the dialog container itself.
        assertEquals(com.dianping.dppos.R.id.pm_dialog_container, activity.mPicassoModulesFragment.getId());
        assertEquals(android.view.Gravity.TOP, ((android.widget.FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);

        int[] at = new int[2];
        frame.getLocationOnScreen(at);
        // A touch at the frame's top-left corner falls inside the frame and leaves the screen
        // open.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        assertTrue(!activity.isFinishing());
        // A touch 50 pixels past the frame's bottom-right corner lands on the mask outside it and
        // finishes the screen.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                at[0] + frame.getMeasuredWidth() + 50, at[1] + frame.getMeasuredHeight() + 50, 0));
        assertTrue(activity.isFinishing());
    }
}
