/*
 * Tests the video player, the video view and the caching proxy once the image module's start-up
 * task has set up the video environment, using a 200 KiB byte pattern served by the local server.
 * setUp saves every singleton and static field the start-up task may overwrite, then clears the
 * three set-up markers so each test's asyncInit call starts from an environment not yet set up.
 * tearDown shuts the proxy down and restores them all. Player tests register media info under the
 * proxy URL, because ShadowMediaPlayer prepares only data sources it has been told about. They
 * then start the player, supply the surface texture by hand and idle the main looper to finish
 * preparing. The proxy tests make HTTP requests to the proxy directly through the read helpers.
 */
package com.dianping.videoview.widget.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dppos.R;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMMonitorService;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.ImageManagerEnvironment;
import com.dianping.init.ImageManagerInit;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.videocache.base.ProxyCacheManager;
import com.dianping.videocache.cache.CacheListener;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.dianping.videoview.cache.HttpProxyCacheServer;
import com.dianping.videoview.listeners.DpOnCurrentStateChangeListener;
import com.dianping.videoview.utils.cellularfree.CellularIgnoreHelper;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/**
 * The image module's start-up task also sets up the video environment; a video view (and its
 * player) then opens a video of the (loopback) video server through the caching proxy and goes
 * from preparing to playing, and the proxy hands the video on and keeps it for the next play.
 */
@RunWith(RobolectricTestRunner.class)
public class DPVideoViewTest {

    private MerchantApiServer server;
    private MerApplication app;
    private String videoUrl;
    /**
     * 200 × 1024 = 204,800 bytes, filled with a pattern in setUp.
     */
    private final byte[] video = new byte[200 * 1024];

    /**
     * The singleton is captured once per test instance; the saved fields below hold its values,
     * and those of the other environments, for tearDown.
     */
    private final IMBaseEnvironment base = IMBaseEnvironment.getInstance();
    private Context savedBaseContext;
    private ContentResolver savedResolver;
    private NetworkInfoHelper savedNetworkInfo;
    private IMMonitorService savedMonitor;
    private MApiService savedUploadMapi;
    private MApiService savedMapi;
    private MApiService savedVideoMapi;
    private int savedDenominator;
    private int savedWidth;
    private int savedHeight;
    private Context savedVideoContext;
    private boolean savedVideoInited;
    private Context savedProxyContext;
    private boolean savedProxyInitialized;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedBaseContext = base.applicationContext;
        savedResolver = base.contentResolver;
        savedNetworkInfo = base.networkInfoHelper;
        savedMonitor = base.monitorService;
        savedUploadMapi = IMUploadEnvironment.getInstance().getMApiService();
        savedMapi = ImageManagerEnvironment.mapiService;
        savedVideoMapi = DPNetworkVideoView.mapiService;
        savedDenominator = ImageManagerEnvironment.lruSizeDenominator;
        savedWidth = ImageManagerEnvironment.defaultImageWidth;
        savedHeight = ImageManagerEnvironment.defaultImageHeight;
        IMVideoEnvironment videoEnvironment = IMVideoEnvironment.getInstance();
        savedVideoContext = videoEnvironment.applicationContext;
        savedVideoInited = videoEnvironment.inited;
        ProxyCacheManager proxyManager = ProxyCacheManager.getInstance();
        savedProxyContext = proxyManager.context;
        savedProxyInitialized = proxyManager.initialized;
        // These three markers are cleared after their values have been saved, so every test begins
        // with the image, video and proxy environments not yet set up.
        base.applicationContext = null;
        videoEnvironment.inited = false;
        proxyManager.initialized = false;

        // Byte i is (i × 31) cast to a byte: i = 1 gives 31 and i = 9 gives 279, which wraps to
        // 23. The content is therefore not all zeros, and an empty or zero-filled result cannot
        // match it.
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        AppStart.settle();
        server = new MerchantApiServer().start();
        // The server answers this path with the pattern bytes; other paths have no entry here.
        server.<FileAnswers>answers(FileAnswers.class).put("/video/shop.mp4", video);
        videoUrl = server.baseUrl() + "/video/shop.mp4";
    }

    @After
    public void tearDown() {
        // The proxy is shut down first, then the server is stopped and the saved fields are
        // written back in the same groups they were saved in.
        ProxyCacheManager.getInstance().shutdown();
        server.stop();
        // Restores the singletons and statics saved in setUp, including the three markers setUp
        // cleared.
        base.applicationContext = savedBaseContext;
        base.contentResolver = savedResolver;
        base.networkInfoHelper = savedNetworkInfo;
        base.monitorService = savedMonitor;
        IMUploadEnvironment.getInstance().setMApiService(savedUploadMapi);
        ImageManagerEnvironment.mapiService = savedMapi;
        DPNetworkVideoView.mapiService = savedVideoMapi;
        ImageManagerEnvironment.lruSizeDenominator = savedDenominator;
        ImageManagerEnvironment.defaultImageWidth = savedWidth;
        ImageManagerEnvironment.defaultImageHeight = savedHeight;
        IMVideoEnvironment.getInstance().applicationContext = savedVideoContext;
        IMVideoEnvironment.getInstance().inited = savedVideoInited;
        ProxyCacheManager.getInstance().context = savedProxyContext;
        ProxyCacheManager.getInstance().initialized = savedProxyInitialized;
    }

    @Test
    public void aServedVideoIsOpenedThroughTheProxyPreparedAndPlayed() {
        // Called directly on the test thread, so the environment and proxy are set up before the
        // next line asks for the proxy.
        new ImageManagerInit().asyncInit(app);
        HttpProxyCacheServer proxy = IMVideoEnvironment.getInstance().getVideoProxy();
        String proxyUrl = proxy.getProxyUrl(videoUrl);
        // A loopback http URL shows that the video is not yet cached; the proxy test later sees a
        // file: URL once it is.
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay. It is keyed by the
        // proxy URL, because that is the address the player must open, not videoUrl.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));

        DPVideoPlayer player = new DPVideoPlayer(app);
        final List<Integer> states = new ArrayList<>();
        player.setOnCurrentStateChangeListener(new DpOnCurrentStateChangeListener() {
            @Override
            public void onCurrentStateChange(int state) {
                states.add(state);
            }
        });
        player.setVideoPath(videoUrl);
        // start() here only records the wish to play, as the empty state list shows next.
        player.start();
        // the player opens the video once its texture is there
        assertTrue(states.isEmpty());
        // The listener is called by hand because no view ever supplies a texture under
        // Robolectric; opening begins synchronously, so the state is already PREPARING.
        player.mSurfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        assertEquals(DPVideoPlayer.STATE_PREPARING, player.getCurrentState());

        // Preparation finishes through a posted callback even with zero delay, so the looper must
        // be idled before PLAYING is reached.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DPVideoPlayer.STATE_PLAYING, player.getCurrentState());
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getDuration());
        // Three state changes are recorded, with PREPARED in the middle.
        assertEquals(3, states.size());
        assertEquals(DPVideoPlayer.STATE_PREPARED, (int) states.get(1));

        // stopPlayback returns the player to IDLE synchronously.
        player.stopPlayback();
        assertEquals(DPVideoPlayer.STATE_IDLE, player.getCurrentState());
        assertFalse(player.isPlaying());
    }

    @Test
    public void aNewPathWhilePlayingOpensTheNewVideo() {
        new ImageManagerInit().asyncInit(app);
        HttpProxyCacheServer proxy = IMVideoEnvironment.getInstance().getVideoProxy();
        String otherUrl = server.baseUrl() + "/video/other.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxy.getProxyUrl(videoUrl)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxy.getProxyUrl(otherUrl)), new ShadowMediaPlayer.MediaInfo(5000, 0));

        DPVideoPlayer player = new DPVideoPlayer(app);
        player.setVideoPath(videoUrl);
        player.start();
        player.mSurfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.getDuration());

        // A new path followed by a new texture makes the player open the new video; the 5000 ms
        // duration shows it is playing the second entry, not the first.
        player.setVideoPath(otherUrl);
        player.mSurfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DPVideoPlayer.STATE_PLAYING, player.getCurrentState());
        assertEquals(5000, player.getDuration());
        player.stopPlayback();
    }

    @Test
    public void aVideoThePauseButtonStoppedStaysPausedWhenAudioFocusComesBack() {
        new ImageManagerInit().asyncInit(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so the view plays without the mobile-data
        // prompt that the test below relies on.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String proxyUrl = IMVideoEnvironment.getInstance().getVideoProxy().getProxyUrl(videoUrl);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DPVideoView view = new DPVideoView(controller.get());
        view.setVideo(videoUrl);
        view.start();
        view.getVideoPlayer().mSurfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());

        // After pause(true), getting audio focus back must leave the video paused.
        view.pause(true);
        view.onAudioFocusChange(true);
        assertFalse(view.isPlaying());
        // Runs the activity through its end so the view does not keep the player after the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideoViewOnWifiStartsAServedVideoAndPlaysIt() {
        new ImageManagerInit().asyncInit(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String proxyUrl = IMVideoEnvironment.getInstance().getVideoProxy().getProxyUrl(videoUrl);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DPVideoView view = new DPVideoView(controller.get());
        // A one-element array so the anonymous listener can record the call.
        final boolean[] prepared = {false};
        view.setOnVideoPreparedListener(new DPVideoView.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared() {
                prepared[0] = true;
            }
        });
        view.setVideo(videoUrl);
        view.start();
        DPVideoPlayer player = view.getVideoPlayer();
        player.mSurfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prepared[0]);
        assertEquals(DPVideoPlayer.STATE_PLAYING, player.getCurrentState());
        assertTrue(view.isPlaying());
        // the activity going to the background pauses the video, and its end releases the player
        controller.pause();
        assertFalse(view.isPlaying());
        // PAUSED, not IDLE: the video view keeps the player on pause and releases it only on
        // destroy.
        assertEquals(DPVideoPlayer.STATE_PAUSED, player.getCurrentState());
        controller.stop().destroy();
        // The activity's stop and destroy take the player to IDLE.
        assertEquals(DPVideoPlayer.STATE_IDLE, player.getCurrentState());
    }

    @Test
    public void onMobileDataWithNoFreePlanTheViewAsksFirstAndPlaysOnceTheUserGoesOn() {
        new ImageManagerInit().asyncInit(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile network, so the view checks free data before playing.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String proxyUrl = IMVideoEnvironment.getInstance().getVideoProxy().getProxyUrl(videoUrl);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        try {
            DPVideoView view = new DPVideoView(controller.get());
            view.setVideo(videoUrl);
            view.start();
            // no carrier free-flow plan is known, so the free check answers "not free"
            assertEquals(View.VISIBLE, view.getCellularReminderView().getVisibility());
            assertFalse(view.isPlaying());

            // Pressing the reminder's button lets the view go on; playback then needs the texture
            // and a looper idle, as in the other tests.
            view.getCellularReminderView().findViewById(R.id.gprs_reminder_btn).performClick();
            DPVideoPlayer player = view.getVideoPlayer();
            player.mSurfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.GONE, view.getCellularReminderView().getVisibility());
            assertTrue(view.isPlaying());
        } finally {
            controller.pause().stop().destroy();
            // Reset on the singleton in finally, so a failed assertion still leaves it false for
            // later tests.
            ReflectionHelpers.setField(CellularIgnoreHelper.getInstance(), "ignoreGlobal", false);
        }
    }

    @Test
    public void theProxyHandsTheVideoOnAndThenPlaysItFromItsCacheFile() throws Exception {
        new ImageManagerInit().asyncInit(app);
        HttpProxyCacheServer proxy = IMVideoEnvironment.getInstance().getVideoProxy();
        final List<Integer> percents = new ArrayList<>();
        proxy.registerCacheListener(new CacheListener() {
            @Override
            public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                percents.add(percentsAvailable);
            }
        }, videoUrl);

        // The first read goes through the loopback proxy, which must pass on all 204,800 bytes
        // unchanged.
        assertArrayEquals(video, read(proxy.getProxyUrl(videoUrl)));
        // The cache file is completed in the background, so the test polls for up to five seconds
        // of real time, in 10 ms steps.
        long end = System.currentTimeMillis() + 5000;
        while (!proxy.isCached(videoUrl) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(proxy.isCached(videoUrl));
        // The last progress report must reach 100.
        assertEquals(100, (int) percents.get(percents.size() - 1));
        String cachedUrl = proxy.getProxyUrl(videoUrl);
        // Once the video is cached, the proxy hands out a file: URL, and reading it gives the same
        // bytes.
        assertTrue(cachedUrl, cachedUrl.startsWith("file:"));
        assertArrayEquals(video, read(cachedUrl));
        // its length asked once (HEAD), its bytes fetched once
        assertEquals(2, server.hits("/video/shop.mp4"));

        // A path the server has no entry for.
        String missing = server.baseUrl() + "/video/none.mp4";
        try {
            // URL.openStream throws an IOException when the HTTP status is an error, so reaching
            // the next line means the proxy answered with success.
            read(proxy.getProxyUrl(missing));
            throw new AssertionError("a missing video was handed on");
        } catch (IOException expected) {
            // the server's error status reaches the player
        }
        // A failed fetch must not count as cached.
        assertFalse(proxy.isCached(missing));
    }

    @Test
    public void aSeekIsAnsweredFromTheByteAskedWithItsRange() throws Exception {
        new ImageManagerInit().asyncInit(app);
        HttpProxyCacheServer proxy = IMVideoEnvironment.getInstance().getVideoProxy();
        // With 204,800 bytes, the expected header is "bytes 150000-204799/204800" and the body is
        // 54,800 bytes long.
        int offset = 150000;
        HttpURLConnection connection = (HttpURLConnection) new URL(proxy.getProxyUrl(videoUrl)).openConnection();
        connection.setRequestProperty("Range", "bytes=" + offset + "-");
        try {
            assertEquals(206, connection.getResponseCode());
            assertEquals("bytes " + offset + "-" + (video.length - 1) + "/" + video.length,
                    connection.getHeaderField("Content-Range"));
            assertEquals(video.length - offset, connection.getContentLength());
            byte[] tail = read(connection.getInputStream());
            assertArrayEquals(Arrays.copyOfRange(video, offset, video.length), tail);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Works for both the proxy's http URLs and the file: URL of the cache.
     */
    private static byte[] read(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    /**
     * Reads to the end in 8 KiB chunks and closes the stream in finally, even when a read fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
