/*
 * Puts a MeituanVideoView into a real Robolectric activity, hands it a data source and a
 * controller callback, and fires the surface-created callbacks by hand, because Robolectric never
 * creates a surface on its own. A custom SurfaceView shadow supplies a holder with a usable
 * Surface so the player can be bound to it. Every callback event is written as a short string into
 * one list, and the tests wait on and inspect that list. Registered media info decides whether the
 * shadow player can open the source.
 */
package com.meituan.android.mtplayer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video in a view: the view plays its data source on its surface once the window gives it one,
 * starts by itself when the source says so, and tells its controllers how it goes; a source that
 * can't be opened is an error to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeituanVideoViewTest.SurfaceOfTheWindow.class)
public class MeituanVideoViewTest {
    /** A SurfaceView whose holder has a surface, as the window gives it (Robolectric's has none). */
    @Implements(SurfaceView.class)
    public static class SurfaceOfTheWindow extends ShadowSurfaceView {
        /**
         * One holder per SurfaceView, returned both to the view and to the test, so the callbacks
         * the view registers are the ones the test fires.
         */
        private final Holder holder = new Holder();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        static class Holder extends FakeSurfaceHolder {
            /**
             * Built on a SurfaceTexture, so it is a real Surface object rather than the null that
             * the default fake holder would give.
             */
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        }
    }

    private static final String VIDEO = "http://video.example/shop/1001.mp4";

    /**
     * Copy-on-write, so the list can be read while callbacks are still adding entries to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> page;
    private MeituanVideoView view;

    @After
    public void tearDown() {
        if (view != null) {
            // Release the player before tearing the activity down, then clear the media info that
            // ShadowMediaPlayer keeps statically, so one test's sources don't leak into the next.
            view.release();
        }
        if (page != null) {
            page.pause().stop().destroy();
        }
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void anAutoPlayVideoStartsOnceItsSurfaceIsThere() throws Exception {
        // A 60000 ms video that the auto-play source flag should start without a call to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play(new com.meituan.android.mtplayer.core.DataSource(VIDEO, true));

        AppStart.idleUntil(() -> heard.contains("start"));
        // The message carries the whole event list, and the check requires "prepared" to come
        // before "start".
        assertTrue(heard.toString(), heard.indexOf("prepared") >= 0 && heard.indexOf("prepared") < heard.indexOf("start"));
        assertTrue(view.isPlaying());
        assertEquals(60000, view.getDuration());

        view.pause();
        AppStart.idleUntil(() -> heard.contains("paused"));
        assertFalse(view.isPlaying());
    }

    @Test
    public void releasingAPlayingVideoSetsItsControllersProgressBackToNought() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play(new com.meituan.android.mtplayer.core.DataSource(VIDEO, true));
        AppStart.idleUntil(() -> heard.contains("start"));

        // Empties the list so the assertion sees only the callbacks that release itself triggers.
        heard.clear();
        view.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), heard.contains("progress 0"));
    }

    @Test
    public void aVideoThatCannotBeOpenedIsAnErrorToItsControllers() throws Exception {
        // No media info is registered for this source, so the shadow player cannot open it and the
        // view should report an error instead of starting.
        play(new com.meituan.android.mtplayer.core.DataSource("http://video.example/missing.mp4", true));

        AppStart.idleUntil(() -> heard.contains("error"));
        assertFalse(heard.contains("start"));
    }

    /**
     * Order matters: the view must be attached, given its source and callback, and asked to play
     * before the surface appears, so surfaceCreated is what finally opens the player.
     */
    private void play(com.meituan.android.mtplayer.core.DataSource source) {
        page = Robolectric.buildActivity(Activity.class).setup();
        view = new MeituanVideoView(page.get());
        page.get().setContentView(view);
        view.setDataSource(source);
        view.addPlayerControllerCallback(new PlayerControllerCallback() {
            public void onPreparing() {
                heard.add("preparing");
            }

            public void onPrepared() {
                heard.add("prepared");
            }

            public void onPlayStart() {
                heard.add("start");
            }

            public void onPlayStateChanged(boolean playing) {
                heard.add(playing ? "resumed" : "paused");
            }

            public void onCompletion() {
                heard.add("completion");
            }

            public void onProgressUpdate(int position, int duration) {
                heard.add("progress " + position);
            }

            public void onBufferingUpdate(int percent) {
            }

            public void onVideoSizeChanged(int width, int height) {
            }

            public boolean onError(int what, int extra) {
                heard.add("error");
                return true;
            }
        });
        view.startPlayback();
        // the window gives the view's surface
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Iterates over a copy, because a callback may add or remove holder callbacks while it
        // runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
