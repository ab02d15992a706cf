/*
 * Checks that a network image view set to loop plays an animated GIF fetched from a local test
 * server, cycling through its frames, and that a GIF cut off mid-frame still plays what it holds.
 * setUp saves the image module's singleton and static settings, clears the application context,
 * settles app start and starts the server; tearDown stops the server and writes every saved value
 * back. Each test registers its bytes under a path, runs the image module's init, and puts a view
 * on a Robolectric activity. It then waits on the view's top-left pixel to go blue, red, then
 * blue.
 */
package com.dianping.imagemanager.animated.gif;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMMonitorService;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.ImageManagerEnvironment;
import com.dianping.init.ImageManagerInit;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Animated GIFs: an image view on a screen that is told to loop its animated image (as the
 * preview's loading layout does) plays a served GIF's frames, one after another and round again.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPlaybackTest {

    /** A 1 x 1 GIF of two 100 ms frames, red then blue, looping without end. */
    private static final byte[] BLINK = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xff, 0, 0, 0, 0, (byte) 0xff,
            0x21, (byte) 0xff, 0x0b, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 0x01, 0,
            0x3b};

    /** BLINK's frames turned round (blue, then red), cut off in the second frame's data, as a broken download leaves it. */
    private static final byte[] CUT_SHORT = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xff, 0, 0, 0, 0, (byte) 0xff,
            0x21, (byte) 0xff, 0x0b, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 0x01, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2};

    private MerchantApiServer server;
    private MerApplication app;
    private IMBaseEnvironment environment;
    /**
     * Values held by the image module's singletons and statics before the test; tearDown writes
     * each one back so whatever the test's init sets there does not carry into later tests.
     */
    private Context savedContext;
    private ContentResolver savedResolver;
    private NetworkInfoHelper savedNetworkInfo;
    private IMMonitorService savedMonitor;
    private MApiService savedUploadMapi;
    private MApiService savedMapi;
    private int savedDenominator;
    private int savedWidth;
    private int savedHeight;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        environment = IMBaseEnvironment.getInstance();
        savedContext = environment.applicationContext;
        savedResolver = environment.contentResolver;
        savedNetworkInfo = environment.networkInfoHelper;
        savedMonitor = environment.monitorService;
        savedUploadMapi = IMUploadEnvironment.getInstance().getMApiService();
        savedMapi = ImageManagerEnvironment.mapiService;
        savedDenominator = ImageManagerEnvironment.lruSizeDenominator;
        savedWidth = ImageManagerEnvironment.defaultImageWidth;
        savedHeight = ImageManagerEnvironment.defaultImageHeight;
        // Nulled before the test and put back in tearDown, so the init each test runs starts with
        // no application context in the environment.
        environment.applicationContext = null;
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        server.stop();
        environment.applicationContext = savedContext;
        environment.contentResolver = savedResolver;
        environment.networkInfoHelper = savedNetworkInfo;
        environment.monitorService = savedMonitor;
        IMUploadEnvironment.getInstance().setMApiService(savedUploadMapi);
        ImageManagerEnvironment.mapiService = savedMapi;
        ImageManagerEnvironment.lruSizeDenominator = savedDenominator;
        ImageManagerEnvironment.defaultImageWidth = savedWidth;
        ImageManagerEnvironment.defaultImageHeight = savedHeight;
    }

    @Test
    public void aLoopingViewPlaysAServedGifsFramesRoundAndRound() throws Exception {
        // Only the path is matched; the view below asks for it under another host, and the hit
        // count checked at the end expects that request to arrive here exactly once.
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/blink.gif", BLINK);
        new ImageManagerInit().asyncInit(app);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DPNetworkImageView view = new DPNetworkImageView(screen);
        screen.setContentView(view);
        // -1 is the looping setting these tests depend on: without looping, playback would stop on
        // the last frame and the second colour change would never come.
        view.setAnimatedImageLooping(-1);
        view.setRequireBeforeAttach(true).setImage("https://img.example/pic/blink.gif");

        // Starting from whatever frame is up, seeing blue, then red, then blue means red came back
        // after blue, which for BLINK's red-then-blue frames only happens when playback wraps
        // round to the first frame.
        AppStart.idleUntil(() -> pixel(view) == Color.BLUE);
        AppStart.idleUntil(() -> pixel(view) == Color.RED);
        AppStart.idleUntil(() -> pixel(view) == Color.BLUE);
        // Playing round again must not fetch the file again, so exactly one request is expected.
        assertEquals(1, server.hits("/pic/blink.gif"));
    }

    @Test
    public void aGifCutShortStillPlaysWhatItHolds() throws Exception {
        // No hit count is checked here, only that playback carries on past the incomplete second
        // frame.
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/cut.gif", CUT_SHORT);
        new ImageManagerInit().asyncInit(app);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DPNetworkImageView view = new DPNetworkImageView(screen);
        screen.setContentView(view);
        view.setAnimatedImageLooping(-1);
        view.setRequireBeforeAttach(true).setImage("https://img.example/pic/cut.gif");

        // the cut frame shows what arrived (nothing: colour 0, red) and the loop goes on
        AppStart.idleUntil(() -> pixel(view) == Color.BLUE);
        AppStart.idleUntil(() -> pixel(view) == Color.RED);
        AppStart.idleUntil(() -> pixel(view) == Color.BLUE);
    }

    /**
     * Reads the colour of the top-left pixel of whatever the view shows. Any drawable that is not
     * a BitmapDrawable, or none at all, reads as 0, which equals neither Color.BLUE nor Color.RED,
     * so a wait keeps going until a frame is up.
     */
    private static int pixel(DPNetworkImageView view) {
        Drawable shown = view.getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : 0;
    }
}
