/*
 * Bridges one native camera pusher to a React Native component: createViewInstance builds the
 * view, configures the pusher and wires its callbacks to JS events, the "url" prop is only stored
 * until the start command uses it, and the other props and commands each forward to one pusher
 * call. Every view reaches its pusher through pusher(), which asks MLivePusher.getInstance with
 * the application context, and every event goes back through send() addressed to the view's React
 * tag. Dropping a view stops pushing and preview and detaches its callbacks before the view goes
 * away.
 */
package com.dianping.live.live.mrn;

import android.graphics.Bitmap;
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

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The live pages' pusher component ("MLivePusher"): its view shows the camera preview of the
 * app's live pusher, which sends it to the address the "url" names; JS drives it by the pusher
 * commands (start, stop, pause, resume, camera, torch, background music, volumes, preview,
 * messages, mute) and hears the pusher's events.
 */
public class MLivePusherModule extends SimpleViewManager<MLivePusherView>
        implements MLivePusherCommandHelper.VideoCommandHandler<MLivePusherView> {
    /**
     * The name JS requires the component by, returned by getName.
     */
    static final String NAME = "MLivePusher";

    /**
     * Holds the last "url" prop per view until start reads it; weak keys let a view that is never
     * dropped through onDropViewInstance still be collected, though that method also removes its
     * entry.
     */
    private final Map<MLivePusherView, String> urls = new WeakHashMap<>();

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MLivePusherView createViewInstance(ThemedReactContext reactContext) {
        final MLivePusherView view = new MLivePusherView(reactContext);
        // The listener captures this view, so pusher events are reported to it until
        // onDropViewInstance clears the listener.
        MLivePusher pusher = pusher(view);
        pusher.setConfig(new MLivePushConfig());
        pusher.setPushListener(new MLivePusherListener() {
            @Override
            public void onPushEvent(int event, Bundle bundle) {
                WritableMap data = Arguments.createMap();
                data.putInt("code", event);
                // Negative codes go to onError and all others to onStateChange, each as {code};
                // for example event -1 reaches onError with code -1, and event 1002 reaches
                // onStateChange with code 1002.
                send(view, event < 0 ? MLivePusherEventType.STATE_ERROR : MLivePusherEventType.STATE_CHANGE, data);
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                send(view, MLivePusherEventType.NET_STATUS, MLivePlayerModule.netStatus(bundle));
            }
        });
        return view;
    }

    /**
     * Only records the address; it takes effect on the next start command, so changing it while
     * pushing does not redirect the running push.
     */
    @ReactProp(name = "url")
    public void setUrl(MLivePusherView view, @Nullable String url) {
        urls.put(view, url);
    }

    @ReactProp(name = "muted")
    public void setMuted(MLivePusherView view, boolean muted) {
        pusher(view).setMute(muted);
    }

    @ReactProp(name = "beauty")
    public void setBeauty(MLivePusherView view, int level) {
        pusher(view).getBeautyManager().setBeautyLevel(level);
    }

    @ReactProp(name = "whiteness")
    public void setWhiteness(MLivePusherView view, int level) {
        pusher(view).getBeautyManager().setWhitenessLevel(level);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MLivePusherCommandHelper.getCommandsMap();
    }

    @Override
    public void receiveCommand(MLivePusherView view, int commandId, @Nullable ReadableArray args) {
        MLivePusherCommandHelper.receiveCommand(this, view, commandId, args);
    }

    /**
     * Registers each enum value as a direct event whose registration name equals its JS name, so
     * the seven types give entries such as "onBGMStart" → {registrationName: "onBGMStart"}.
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> events = MapBuilder.builder();
        for (MLivePusherEventType type : MLivePusherEventType.values()) {
            events.put(type.getJSEventName(), MapBuilder.of("registrationName", type.getJSEventName()));
        }
        return events.build();
    }

    @Override
    public void onDropViewInstance(MLivePusherView view) {
        // Stopping comes first so that no push or preview outlives the view, and the callbacks are
        // cleared next so late pusher events cannot reach a dropped view.
        stop(view);
        pusher(view).setPushListener(null);
        pusher(view).setBGMNofify(null);
        urls.remove(view);
        super.onDropViewInstance(view);
    }

    @Override
    public void start(MLivePusherView view) {
        MLivePusher pusher = pusher(view);
        // The preview is started before pushing so the pusher has this view to draw into; if
        // setUrl never ran, startPusher gets null from the map.
        pusher.startCameraPreview(view);
        int result = pusher.startPusher(urls.get(view));
        // A non-zero start result is not thrown; it reaches JS as onError carrying that result as
        // code.
        if (result != 0) {
            WritableMap data = Arguments.createMap();
            data.putInt("code", result);
            send(view, MLivePusherEventType.STATE_ERROR, data);
        }
    }

    @Override
    public void stop(MLivePusherView view) {
        MLivePusher pusher = pusher(view);
        pusher.stopPusher();
        pusher.stopCameraPreview(true);
    }

    @Override
    public void pause(MLivePusherView view) {
        pusher(view).pausePusher();
    }

    @Override
    public void resume(MLivePusherView view) {
        pusher(view).resumePusher();
    }

    @Override
    public void switchCamera(MLivePusherView view) {
        pusher(view).switchCamera();
    }

    @Override
    public void snapshot(final MLivePusherView view) {
        pusher(view).snapshot(new MLivePusher.IMLiveSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                WritableMap data = Arguments.createMap();
                // A null bitmap is reported as a 0 × 0 snapshot rather than skipped, so JS always
                // gets an onSnapshot answer.
                data.putInt("width", bitmap == null ? 0 : bitmap.getWidth());
                data.putInt("height", bitmap == null ? 0 : bitmap.getHeight());
                send(view, MLivePusherEventType.SNAPSHOT, data);
            }
        });
    }

    @Override
    public void toggleTorch(MLivePusherView view, MLivePusherCommandHelper.TorchData args) {
        pusher(view).turnOnFlashLight(args.torch);
    }

    @Override
    public void playBGM(final MLivePusherView view, MLivePusherCommandHelper.BgmData args) {
        MLivePusher pusher = pusher(view);
        // The notify replaces any earlier one and is set before playBGM, so the start event of
        // this track is heard.
        pusher.setBGMNofify(new MLivePusher.OnBGMNotify() {
            @Override
            public void onBGMStart() {
                send(view, MLivePusherEventType.BGM_START, Arguments.createMap());
            }

            @Override
            public void onBGMProgress(long progress, long duration) {
                WritableMap data = Arguments.createMap();
                // The long progress and duration go out as doubles, because WritableMap takes no
                // long values.
                data.putDouble("progress", progress);
                data.putDouble("duration", duration);
                send(view, MLivePusherEventType.BGM_PROGRESS, data);
            }

            @Override
            public void onBGMComplete(int errCode) {
                WritableMap data = Arguments.createMap();
                data.putInt("code", errCode);
                send(view, MLivePusherEventType.BGM_COMPLETE, data);
            }
        });
        // When the pusher refuses the track, JS gets onBGMComplete with code -1, the same event a
        // finished or failed track gives.
        if (!pusher.playBGM(args.url)) {
            WritableMap data = Arguments.createMap();
            data.putInt("code", -1);
            send(view, MLivePusherEventType.BGM_COMPLETE, data);
        }
    }

    @Override
    public void stopBGM(MLivePusherView view) {
        pusher(view).stopBGM();
    }

    @Override
    public void pauseBGM(MLivePusherView view) {
        pusher(view).pauseBGM();
    }

    @Override
    public void resumeBGM(MLivePusherView view) {
        pusher(view).resumeBGM();
    }

    @Override
    public void setMICVolume(MLivePusherView view, MLivePusherCommandHelper.VolumeData args) {
        pusher(view).setMicVolume(args.volume);
    }

    @Override
    public void setBGMVolume(MLivePusherView view, MLivePusherCommandHelper.VolumeData args) {
        pusher(view).setBGMVolume(args.volume);
    }

    @Override
    public void startPreview(MLivePusherView view) {
        pusher(view).startCameraPreview(view);
    }

    @Override
    public void stopPreview(MLivePusherView view) {
        pusher(view).stopCameraPreview(true);
    }

    @Override
    public void sendMessage(MLivePusherView view, MLivePusherCommandHelper.MsgData args) {
        if (args.msg != null) {
            // A null message is ignored; any other message is sent as its UTF-8 bytes.
            pusher(view).sendMessageEx(args.msg.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void mute(MLivePusherView view, MLivePusherCommandHelper.MuteData args) {
        // Goes through setMuted, so the command and the "muted" prop take the same path.
        setMuted(view, args.mute);
    }

    private static MLivePusher pusher(MLivePusherView view) {
        // Using the application context rather than the view's themed context means every view
        // asks getInstance with the same context.
        return MLivePusher.getInstance(view.getContext().getApplicationContext());
    }

    private static void send(MLivePusherView view, MLivePusherEventType type, WritableMap data) {
        // The cast holds for views from createViewInstance, whose context is the
        // ThemedReactContext React passed in.
        MLivePusherEvent.obtain(view.getId(), type, data)
                .dispatch(((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class));
    }
}
