/*
 * Pairs each view with its own MLivePlayer and keeps the view's src separately, in weak maps keyed
 * by the view. The "src" prop only records the address; playback begins with the play command,
 * which chooses FLV or RTMP from that address. Commands reach the play, stop, pause, resume, mute
 * and full-screen methods through MLivePlayerCommandHelper. Player events go to JS as direct
 * events: negative codes as onError, other codes as onStateChange, then onNetStatus and
 * onFullScreenChange.
 */
package com.dianping.live.live.mrn;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The live pages' player component ("MLivePlayer"): each view pulls the stream its "src" names
 * into itself through its own live player; JS drives it by the player commands (play, stop, pause,
 * resume, mute, full screen) and hears the player's events (state codes, net status, errors).
 */
public class MLivePlayerModule extends SimpleViewManager<MLivePlayerView>
        implements MLivePlayerCommandHelper.VideoCommandHandler<MLivePlayerView> {
    static final String NAME = "MLivePlayer";

    /**
     * With weak keys, an entry can go once its view is no longer referenced; onDropViewInstance
     * also removes both entries explicitly.
     */
    private final Map<MLivePlayerView, MLivePlayer> players = new WeakHashMap<>();
    private final Map<MLivePlayerView, String> sources = new WeakHashMap<>();

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MLivePlayerView createViewInstance(final ThemedReactContext reactContext) {
        final MLivePlayerView view = new MLivePlayerView(reactContext);
        MLivePlayer player = new MLivePlayer(reactContext.getApplicationContext());
        // Each player gets its own new default config.
        player.setConfig(new MLivePlayConfig());
        player.setPlayerView(view);
        player.setPlayListener(new MLivePlayerListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                WritableMap data = Arguments.createMap();
                data.putInt("code", event);
                // The sign of the code decides the event: any negative code goes as onError, and
                // zero or a positive code as onStateChange, each with {code}.
                send(view, event < 0 ? MLivePlayerEventType.STATE_ERROR : MLivePlayerEventType.STATE_CHANGE, data);
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                send(view, MLivePlayerEventType.NET_STATUS, netStatus(bundle));
            }
        });
        players.put(view, player);
        return view;
    }

    @ReactProp(name = "src")
    public void setSrc(MLivePlayerView view, @Nullable String src) {
        // Setting src does not start or switch playback; a new address takes effect at the next
        // play.
        sources.put(view, src);
    }

    @ReactProp(name = "muted")
    public void setMuted(MLivePlayerView view, boolean muted) {
        // A view without a player ignores the flag.
        MLivePlayer player = players.get(view);
        if (player != null) {
            player.setMute(muted);
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MLivePlayerCommandHelper.getCommandsMap();
    }

    @Override
    public void receiveCommand(MLivePlayerView view, int commandId, @Nullable ReadableArray args) {
        MLivePlayerCommandHelper.receiveCommand(this, view, commandId, args);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> events = MapBuilder.builder();
        for (MLivePlayerEventType type : MLivePlayerEventType.values()) {
            // Each event is registered with its JS name as its registrationName, so the matching
            // JS prop receives it.
            events.put(type.getJSEventName(), MapBuilder.of("registrationName", type.getJSEventName()));
        }
        return events.build();
    }

    /** A player's or pusher's net status as the page's JS gets it: each value as text. */
    static WritableMap netStatus(Bundle bundle) {
        WritableMap data = Arguments.createMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Each value becomes text through String.valueOf: 30 gives "30" and null gives
                // "null".
                data.putString(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    @Override
    public void onDropViewInstance(MLivePlayerView view) {
        MLivePlayer player = players.remove(view);
        if (player != null) {
            // The listener is cleared before stopping, so no event is sent for a dropped view.
            player.setPlayListener(null);
            player.stopPlay(true);
        }
        sources.remove(view);
        super.onDropViewInstance(view);
    }

    @Override
    public void play(MLivePlayerView view) {
        MLivePlayer player = players.get(view);
        String src = sources.get(view);
        if (player == null) {
            return;
        }
        // This uses the same FLV/RTMP rule as the floating player; a null src is passed on with
        // the RTMP type.
        int type = src != null && !src.matches("^rtmp://.*") && src.matches(".*\\.flv(\\?.*)?$")
                ? MLivePlayer.PLAY_TYPE_LIVE_FLV : MLivePlayer.PLAY_TYPE_LIVE_RTMP;
        int result = player.startPlay(src, type);
        // A nonzero start result is sent to JS as onError with that result as its code.
        if (result != 0) {
            WritableMap data = Arguments.createMap();
            data.putInt("code", result);
            send(view, MLivePlayerEventType.STATE_ERROR, data);
        }
    }

    @Override
    public void stop(MLivePlayerView view) {
        MLivePlayer player = players.get(view);
        if (player != null) {
            player.stopPlay(true);
        }
    }

    @Override
    public void pause(MLivePlayerView view) {
        MLivePlayer player = players.get(view);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume(MLivePlayerView view) {
        MLivePlayer player = players.get(view);
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void mute(MLivePlayerView view, MLivePlayerCommandHelper.MuteData muteData) {
        // Goes through setMuted, the same path as the "muted" prop.
        setMuted(view, muteData.mute);
    }

    @Override
    public void requestFullScreen(MLivePlayerView view) {
        fullScreen(view, true);
    }

    @Override
    public void exitFullScreen(MLivePlayerView view) {
        fullScreen(view, false);
    }

    /** Turns the page to landscape for full screen and back, and tells JS. */
    private void fullScreen(MLivePlayerView view, boolean full) {
        // The cast relies on the view having been created with a ThemedReactContext in
        // createViewInstance.
        Activity page = ((ReactContext) view.getContext()).getCurrentActivity();
        if (page != null) {
            // With no current activity, the orientation stays as it is, but JS is still told.
            page.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WritableMap data = Arguments.createMap();
        data.putBoolean("fullScreen", full);
        send(view, MLivePlayerEventType.FULLSCREEN_CHANGE, data);
    }

    private static void send(MLivePlayerView view, MLivePlayerEventType type, WritableMap data) {
        // The event targets the view's React tag through the RCTEventEmitter JS module.
        MLivePlayerEvent.obtain(view.getId(), type, data)
                .dispatch(((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class));
    }
}
