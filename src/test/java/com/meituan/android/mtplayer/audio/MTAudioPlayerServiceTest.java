/*
 * Drives MTAudioPlayerService through Robolectric by handing it explicit start intents and then
 * checking the play states it reports, the notification it posts and the intents its notification
 * button sends back. A single listener, registered on the OverlayManager singleton for each test,
 * collects every reported state into one list, and the assertions read its order or its last
 * entry. Each test registers media info for its song with ShadowMediaPlayer before the service
 * opens it. After any step that posts work, the main looper is idled so that the state and
 * notification changes have landed before they are checked.
 */
package com.meituan.android.mtplayer.audio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;

import com.meituan.android.aurora.AppStart;
import com.meituan.android.mtplayer.video.AudioFocusHelper;
import com.meituan.android.mtplayer.video.AudioPlayerParam;
import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background audio: the service is driven by the start intents ServiceLauncher sends (explicit
 * class and package); a source set with showNotification plays under a media notification whose
 * pause button goes back to the service as its own pause action; once the song has played to its
 * end the notification goes away, and a short loss of the audio focus (a call) pauses it until the
 * focus comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MTAudioPlayerServiceTest {

    /**
     * Every play state the service reports, in arrival order; tests compare the whole sequence or
     * only its last entry.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Only play-state changes are recorded; progress ticks are ignored so the list stays short and
     * predictable.
     */
    private final IPlayerStateCallback listener = new IPlayerStateCallback() {
        @Override
        public void onPlayProgressChange(int currentPosition, int duration, int bufferedPercent) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
            states.add(playState);
        }
    };
    /**
     * Kept in a field so tearDown can destroy the service; it stays null if a test fails before
     * building it.
     */
    private ServiceController<MTAudioPlayerService> service;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // OverlayManager is a process-wide singleton, so the listener must be removed in tearDown,
        // or later tests would append to this instance's list.
        OverlayManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        OverlayManager.getInstance().removeListener(listener);
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Builds an explicit intent (class and package) carrying one action, the same shape the
     * service gets from its launcher.
     */
    private static Intent action(Context context, String action) {
        return new Intent(context, MTAudioPlayerService.class).setPackage(context.getPackageName()).setAction(action);
    }

    @Test
    public void playsUnderItsNotificationWhosePauseButtonPausesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Uri song = Uri.parse("https://audio.example/morning.mp3");
        // ShadowMediaPlayer can only open sources that have media info registered: 180000 ms long
        // with no preparation delay, so preparing finishes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(180000, 0));
        AudioPlayerParam param = new AudioPlayerParam(song);
        param.a(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "晨间音乐")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "小店电台").build());
        param.b(true);

        // create() runs onCreate, then startCommand(0, 1) delivers the set-source intent with
        // flags 0 and start id 1; later commands use rising ids 2, 3 and so on.
        service = Robolectric.buildService(MTAudioPlayerService.class,
                action(app, "MUSIC_ACTICON_SET_DATASOURCE").putExtra("extra_key_set_datasource", param))
                .create().startCommand(0, 1);
        service.withIntent(action(app, "MUSIC_ACTICON_START")).startCommand(0, 2);
        // Runs the work that start posted to the main looper, so the states from set to start are
        // all in the list before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1, 2, 3), states);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 41218 is the id the service posts its media notification under; every notification check
        // in this class reads that id.
        Notification shown = shadowOf(notifications).getNotification(41218);
        assertEquals("晨间音乐", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("label_pause", shown.actions[0].title.toString());

        // The pause button's broadcast reaches the service's receiver, which answers by starting
        // the service with a pause intent rather than pausing directly.
        app.sendBroadcast(new Intent("com.meituan.android.mtplayer.video.pause").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startService calls without running them, so the test takes the
        // recorded intent and delivers it by hand.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("MUSIC_ACTICON_PAUSE", sent.getAction());
        service.withIntent(sent).startCommand(0, 3);

        // The pause command leaves state 4 last, and the same notification is reposted with its
        // first action swapped to play.
        assertEquals(Integer.valueOf(4), states.get(states.size() - 1));
        assertEquals("label_play", shadowOf(notifications).getNotification(41218).actions[0].title.toString());
    }

    @Test
    public void afterASecondSongOnePressOfThePauseButtonPausesOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Uri first = Uri.parse("https://audio.example/first.mp3");
        Uri second = Uri.parse("https://audio.example/second.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, first), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, second), new ShadowMediaPlayer.MediaInfo(180000, 0));
        AudioPlayerParam firstParam = new AudioPlayerParam(first);
        firstParam.b(true);
        AudioPlayerParam secondParam = new AudioPlayerParam(second);
        secondParam.b(true);

        service = Robolectric.buildService(MTAudioPlayerService.class,
                action(app, "MUSIC_ACTICON_SET_DATASOURCE").putExtra("extra_key_set_datasource", firstParam))
                .create().startCommand(0, 1);
        service.withIntent(action(app, "MUSIC_ACTICON_START")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // A second set-source and start round on the same running service, with start ids 3 and 4.
        service.withIntent(action(app, "MUSIC_ACTICON_SET_DATASOURCE").putExtra("extra_key_set_datasource", secondParam)).startCommand(0, 3);
        service.withIntent(action(app, "MUSIC_ACTICON_START")).startCommand(0, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));
        // Drops the start intents from the set-up so the two reads below see only what the single
        // broadcast caused.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent("com.meituan.android.mtplayer.video.pause").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MUSIC_ACTICON_PAUSE", shadowOf(app).getNextStartedService().getAction());
        // A second read returning null proves one broadcast produced exactly one pause intent
        // after two songs.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aSongThatPlaysToItsEndTakesItsNotificationAway() {
        Application app = RuntimeEnvironment.getApplication();
        Uri song = Uri.parse("https://audio.example/jingle.mp3");
        // A 3000 ms song, short enough for the clock to run past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioPlayerParam param = new AudioPlayerParam(song);
        param.a(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "开店铃声").build());
        param.b(true);

        service = Robolectric.buildService(MTAudioPlayerService.class,
                action(app, "MUSIC_ACTICON_SET_DATASOURCE").putExtra("extra_key_set_datasource", param))
                .create().startCommand(0, 1);
        service.withIntent(action(app, "MUSIC_ACTICON_START")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("开店铃声", String.valueOf(shadowOf(notifications).getNotification(41218)
                .extras.getCharSequence(Notification.EXTRA_TITLE)));

        // Advancing the main looper's clock by 4 s, which is past the 3 s length, lets the shadow
        // player complete the song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Integer.valueOf(7), states.get(states.size() - 1));
        assertNull(shadowOf(notifications).getNotification(41218));
    }

    @Test
    public void aCallTakingTheSoundForAWhilePausesTheSongThatPlaysOnWhenItIsBack() {
        Application app = RuntimeEnvironment.getApplication();
        Uri song = Uri.parse("https://audio.example/evening.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(180000, 0));
        service = Robolectric.buildService(MTAudioPlayerService.class,
                action(app, "MUSIC_ACTICON_SET_DATASOURCE").putExtra("extra_key_set_datasource", new AudioPlayerParam(song)))
                .create().startCommand(0, 1);
        service.withIntent(action(app, "MUSIC_ACTICON_START")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));

        // the focus helper is one for the process and asks the audio manager it met first
        AudioManager audio = ReflectionHelpers.getField(AudioFocusHelper.getInstance(), "audioManager");
        // The listener passed with the service's last focus request; calling it directly stands in
        // for the system taking and returning focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(4), states.get(states.size() - 1));

        // Regaining focus brings back state 3, the same state the list ended on after the first
        // start.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));
    }
}
