/*
 * Builds the Lottie view manager the way the MRN container would: through ServiceLoader's
 * IMRNPackageBuilder services under the key "Lottie". It then drives setImageUrl against a local
 * MerchantApiServer that serves gift JSON files. The view helper puts a fresh LottieAnimationView
 * into a shown Activity and points the static LiveLottieView.context at the application, which
 * tearDown clears. Tests check the download count the server records, the composition that plays,
 * and the file LiveLottieCache writes under the app's cache dir, named by toCacheFileName(url). A
 * file that is missing is requested again later, a cached one is not, and same-named files in two
 * folders get separate entries.
 */
package com.dianping.live.giftLottie;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Gift animations of the live pages: the MRN container finds the package by its ServiceLoader key
 * "Lottie"; its "LiveLottieView" component downloads a gift's Lottie JSON, plays it in a loop and
 * keeps it in the cache, from which the next view plays it without a download.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLottieTest {

    /**
     * A minimal Lottie document: 100 by 100, frames 0 to 30 at 30 fps (one second), and no layers.
     * One test rewrites its width to 200 to tell two files apart.
     */
    private static final String GIFT = "{\"v\":\"5.1.1\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"layers\":[]}";

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
    }

    @After
    public void tearDown() {
        // context is static and set by view(), so it is cleared to keep one test's application
        // reference out of the next.
        LiveLottieView.context = null;
        server.stop();
    }

    /**
     * Takes the first builder, its first package and that package's first view manager, so the
     * cast relies on that order yielding a LiveLottieView.
     */
    private static LiveLottieView manager(Application app) {
        List<IMRNPackageBuilder> builders = ServiceLoader.loadServices(IMRNPackageBuilder.class, "Lottie");
        ReactPackage gifts = builders.get(0).buildReactPackage().get(0);
        return (LiveLottieView) gifts.createViewManagers(new ReactApplicationContext(app)).get(0);
    }

    /**
     * The component's view as createViewInstance builds it for a page; a page's ThemedReactContext
     * needs a running JS bridge, which does not run here, so the app context stands in for it; the
     * view shows in a page (Lottie plays only a shown view).
     */
    private static LinearLayout view(LiveLottieView manager, Application app) {
        LiveLottieView.context = app;
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Each call replaces the manager's lottieAnimationView field, so setImageUrl plays into
        // the view made here, which is added to the page below.
        manager.lottieAnimationView = new LottieAnimationView(page);
        LinearLayout layout = new LinearLayout(page);
        layout.addView(manager.lottieAnimationView);
        page.setContentView(layout);
        return layout;
    }

    /** It has played on; a loop repeats (Robolectric's animators turn an endless repeat into one more run). */
    private static void assertPlayingInALoop(LottieAnimationView gift) {
        // A progress above zero shows frames have advanced; a nonzero repeat count shows a repeat
        // was set.
        assertTrue(gift.getProgress() > 0);
        assertTrue(gift.getRepeatCount() != 0);
    }

    @Test
    public void aGiftTheServerHadNotYetIsDownloadedOnceItIsThere() throws Exception {
        // Looking services up by key needs ServiceLoader to be initialized, so each test waits for
        // that first.
        AppStart.idleUntil(ServiceLoader::isInitialized);
        final Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "/live/gift/tulip.json";

        LiveLottieView first = manager(app);
        first.setImageUrl(view(first, app), url);
        // The first request reaches the server while it has no such file.
        AppStart.idleUntil(() -> server.hits("/live/gift/tulip.json") == 1);
        Thread.sleep(300);

        server.<FileAnswers>answers(FileAnswers.class).put("/live/gift/tulip.json", GIFT.getBytes(StandardCharsets.UTF_8));
        final LiveLottieView next = manager(app);
        next.setImageUrl(view(next, app), url);
        AppStart.idleUntil(() -> next.lottieAnimationView.getComposition() != null);
        // Two hits: the first request found nothing and nothing was cached, so the second view
        // downloaded again.
        assertEquals(2, server.hits("/live/gift/tulip.json"));
    }

    @Test
    public void aGiftIsDownloadedPlayedInALoopAndThenPlayedFromTheCache() throws Exception {
        AppStart.idleUntil(ServiceLoader::isInitialized);
        final Application app = RuntimeEnvironment.getApplication();
        server.<FileAnswers>answers(FileAnswers.class).put("/live/gift/rose.json", GIFT.getBytes(StandardCharsets.UTF_8));
        String url = server.baseUrl() + "/live/gift/rose.json";

        final LiveLottieView first = manager(app);
        assertEquals("LiveLottieView", first.getName());
        LinearLayout view = view(first, app);
        first.setImageUrl(view, url);
        AppStart.idleUntil(() -> first.lottieAnimationView.getComposition() != null
                && first.lottieAnimationView.getProgress() > 0 && new File(app.getCacheDir(), LiveLottieCache.toCacheFileName(url)).exists());
        assertPlayingInALoop(first.lottieAnimationView);
        assertEquals(100, first.lottieAnimationView.getComposition().getBounds().width());
        // The cache holds exactly the downloaded text.
        assertEquals(GIFT, LiveLottieCache.readCachedLottie(app, LiveLottieCache.toCacheFileName(url)));

        final LiveLottieView next = manager(app);
        next.setImageUrl(view(next, app), url);
        AppStart.idleUntil(() -> next.lottieAnimationView.getComposition() != null
                && next.lottieAnimationView.getProgress() > 0);
        assertPlayingInALoop(next.lottieAnimationView);
        // Still one hit: the second view read the file from the cache.
        assertEquals(1, server.hits("/live/gift/rose.json"));
    }

    @Test
    public void twoGiftsOfOneFileNameInTwoFoldersPlayEachItsOwnAnimation() throws Exception {
        AppStart.idleUntil(ServiceLoader::isInitialized);
        final Application app = RuntimeEnvironment.getApplication();
        FileAnswers files = server.answers(FileAnswers.class);
        files.put("/live/gift/a/heart.json", GIFT.getBytes(StandardCharsets.UTF_8));
        // Folder b's copy differs only in width (200), which tells the two files apart when they
        // play.
        files.put("/live/gift/b/heart.json", GIFT.replace("\"w\":100", "\"w\":200").getBytes(StandardCharsets.UTF_8));
        final String first = server.baseUrl() + "/live/gift/a/heart.json";

        final LiveLottieView one = manager(app);
        one.setImageUrl(view(one, app), first);
        AppStart.idleUntil(() -> one.lottieAnimationView.getComposition() != null
                && new File(app.getCacheDir(), LiveLottieCache.toCacheFileName(first)).exists());

        final LiveLottieView other = manager(app);
        other.setImageUrl(view(other, app), server.baseUrl() + "/live/gift/b/heart.json");
        AppStart.idleUntil(() -> other.lottieAnimationView.getComposition() != null);
        // A width of 200 shows the second view got folder b's file, not folder a's cached one, so
        // the cache name depends on more than the file name.
        assertEquals(200, other.lottieAnimationView.getComposition().getBounds().width());
    }
}
