/*
 * A control overlay for a player. After inflation it collects every BasicControlPanelItem in its
 * subtree, pushes playback state to those items, and turns seek-bar input into seeks on the
 * SimpleMediaPlayerControl. Panel status changes only through setPanelStatus, which notifies
 * weakly held listeners, and updateUI then calls an empty per-status hook that subclasses can
 * override. LIGHT_ON can post a delayed switch to LIGHT_OFF, which is posted only while playing.
 * Seeking and selfUpdate need setMediaPlayerControl to have been called first.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.videoview.widget.control.SimpleMediaPlayerControl;
import com.dianping.videoview.widget.video.ui.panelitem.BasicControlPanelItem;
import com.dianping.videoview.widget.video.ui.panelitem.FullscreenItem;
import com.dianping.videoview.widget.video.ui.panelitem.PanelSeekBar;
import com.dianping.videoview.widget.video.ui.panelitem.PlayControlItem;
import com.dianping.videoview.widget.video.ui.panelitem.TimeTextItem;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SimpleControlPanel extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Progress is in thousandths of the duration.
     */
    public static final int SEEKBAR_MAX_PROGRESS = 1000;

    /**
     * Starts true, so no auto-hide countdown is posted until markStart or selfUpdate sees
     * playback.
     */
    private boolean isPause = true;
    private boolean isFullscreen;

    protected SimpleMediaPlayerControl mediaPlayerControl;
    /**
     * Delay in milliseconds before lightOff; a new value applies only to countdowns posted
     * afterwards.
     */
    private int auto_light_off_delay = 3000;
    /**
     * While true, user progress is not sent to the player, and updateVideoProgress ignores player
     * ticks so the thumb is not pulled back.
     */
    private boolean dragging;
    private PanelStatus panelStatus = PanelStatus.IDLE;

    private ArrayList<BasicControlPanelItem> allPanelItems = new ArrayList<>();
    /**
     * Backed by a WeakHashMap, so registering a listener does not keep it alive; panel items are
     * still held by allPanelItems.
     */
    private final Set<PanelStatusListener> panelStatusListeners = Collections.newSetFromMap(new WeakHashMap<PanelStatusListener, Boolean>());

    /**
     * Flags for markStart; FLAG_DONT_CHANGE matches no branch there, so the light state is left as
     * it is.
     */
    public static final int FLAG_ALWAYS_LIGHT_ON = 0;
    public static final int FLAG_IMMEDIATELY_LIGHT_OFF = 1;
    public static final int FLAG_LIGHT_ON_TEMPORARILY = 2;
    public static final int FLAG_DONT_CHANGE = 3;

    private boolean autoOffLightEnabled = false;

    static {
        b.a("a64512b1a36b4d0c58c0e0c9a99b0839");
    }

    public enum PanelStatus {
        IDLE, NOT_IN_FRONT, LIGHT_ON, LIGHT_OFF, END_OF_PLAY
    }

    /**
     * A single instance, so removeCallbacks can find and drop the pending post.
     */
    private final Runnable lightOffAction = new Runnable() {
        @Override
        public void run() {
            lightOff();
        }
    };

    public SimpleControlPanel(Context context) {
        this(context, null);
    }

    public SimpleControlPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleControlPanel(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first stops a repeat pass from registering items twice; only views present at
        // inflation are ever managed.
        allPanelItems.clear();
        traverseViewsForBasicPanelItem(this);
    }

    /**
     * A depth-first walk that also descends into items that are themselves ViewGroups. Each item
     * joins the item list and the listener set, then gets an IDLE-to-IDLE callback so it starts in
     * its idle state. Only seekable bars report changes here.
     */
    private void traverseViewsForBasicPanelItem(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof BasicControlPanelItem) {
                BasicControlPanelItem controlPanelItem = (BasicControlPanelItem) child;
                controlPanelItem.setControlPanelParent(this);
                allPanelItems.add(controlPanelItem);
                panelStatusListeners.add(controlPanelItem);
                if (child instanceof PanelSeekBar) {
                    PanelSeekBar panelSeekBar = (PanelSeekBar) child;
                    panelSeekBar.setMax(SEEKBAR_MAX_PROGRESS);
                    if (panelSeekBar.isSeekable()) {
                        panelSeekBar.setOnSeekBarChangeListener(this);
                    }
                }
                controlPanelItem.onPanelStatusChanged(PanelStatus.IDLE, PanelStatus.IDLE);
            }
            if (child instanceof ViewGroup) {
                traverseViewsForBasicPanelItem((ViewGroup) child);
            }
        }
    }

    public void setMediaPlayerControl(SimpleMediaPlayerControl mediaPlayerControl) {
        this.mediaPlayerControl = mediaPlayerControl;
    }

    public SimpleMediaPlayerControl getMediaPlayerControl() {
        return mediaPlayerControl;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mediaPlayerControl != null) {
            // The long multiply avoids int overflow, since 3,600,000 ms × 1000 exceeds the int
            // range; 200,000 ms at progress 250 gives 50,000 ms.
            int newPosition = (int) (((long) mediaPlayerControl.getDuration() * progress) / SEEKBAR_MAX_PROGRESS);
            for (BasicControlPanelItem panelItem : allPanelItems) {
                if (panelItem instanceof TimeTextItem) {
                    ((TimeTextItem) panelItem).updateTimeText(newPosition, mediaPlayerControl.getDuration());
                }
            }
            // During a drag the seek waits for onStopTrackingTouch, while the time text still
            // follows the thumb.
            if (!dragging) {
                mediaPlayerControl.seekTo(newPosition, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        // Keeps the panel lit for the whole drag.
        cancelLightOffCountDown();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing dragging first lets progress ticks through again; the final thumb position
        // becomes a single seek.
        dragging = false;
        if (mediaPlayerControl != null) {
            int newPosition = (int) (((long) mediaPlayerControl.getDuration() * seekBar.getProgress()) / SEEKBAR_MAX_PROGRESS);
            mediaPlayerControl.seekTo(newPosition, true);
        }
        if (autoOffLightEnabled) {
            countDownTolightOff();
        }
    }

    public void setVideoDuration(int duration) {
        for (BasicControlPanelItem panelItem : allPanelItems) {
            // 411: type of the time text item that shows the total duration
            if (panelItem instanceof TimeTextItem && panelItem.getType() == 411) {
                ((TimeTextItem) panelItem).updateTimeText(0, duration);
            }
        }
    }

    public void updateVideoProgress(int position, int duration) {
        if (dragging) {
            return;
        }
        // A duration of 0 or less shows progress 0; position 30,000 of 120,000 ms gives 250.
        int progress = duration > 0 ? (int) (position * (long) SEEKBAR_MAX_PROGRESS / duration) : 0;
        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof TimeTextItem) {
                ((TimeTextItem) panelItem).updateTimeText(position, duration);
            } else if (panelItem instanceof PanelSeekBar) {
                ((PanelSeekBar) panelItem).setProgress(progress);
            }
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof FullscreenItem) {
                ((FullscreenItem) panelItem).setCurrentStatus(isFullScreen ? 1 : 0);
            }
        }
    }

    public void setMuteIcon(boolean isMute) {
        for (BasicControlPanelItem panelItem : allPanelItems) {
            // The mapping is inverted: muted gives status 0 and unmuted gives 1.
            if (panelItem instanceof VolumnItem) {
                ((VolumnItem) panelItem).setCurrentStatus(isMute ? 0 : 1);
            }
        }
    }

    public void markStart(int immediateLightOffOrnot) {
        // The pause flag is cleared before lightOn(true), because countDownTolightOff posts
        // nothing while paused.
        isPause = false;

        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof PlayControlItem) {
                ((PlayControlItem) panelItem).setCurrentStatus(1);
            }
        }
        if (immediateLightOffOrnot == FLAG_IMMEDIATELY_LIGHT_OFF) {
            lightOff();
        } else if (immediateLightOffOrnot == FLAG_ALWAYS_LIGHT_ON) {
            lightOn(false);
        } else if (immediateLightOffOrnot == FLAG_LIGHT_ON_TEMPORARILY) {
            lightOn(true);
        }
    }

    public void markPause() {
        // A countdown that is already posted still fires, but no new one is posted while paused.
        isPause = true;

        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof PlayControlItem) {
                ((PlayControlItem) panelItem).setCurrentStatus(0);
            }
        }
    }

    public void markEnd() {
        isPause = true;

        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof PlayControlItem) {
                ((PlayControlItem) panelItem).setCurrentStatus(0);
            }
        }
        setStatusEndOfPlay();
    }

    public void markFullscreen(boolean isFullscreen, int immediateLightOffOrnot) {
        // selfUpdate later overwrites this value from the player.
        this.isFullscreen = isFullscreen;
        for (BasicControlPanelItem panelItem : allPanelItems) {
            panelItem.onFullscreenStatusChanged(isFullscreen);
        }
    }

    public void switchLightStatus() {
        // Other statuses are left unchanged; switching on re-enables auto-hide.
        if (panelStatus == PanelStatus.LIGHT_ON) {
            lightOff();
        } else if (panelStatus == PanelStatus.LIGHT_OFF) {
            lightOn(true);
        }
    }

    public void resetStatus() {
        // Cancelling first keeps a pending lightOff from replacing the new status; updateUI runs
        // even if the status did not change.
        cancelLightOffCountDown();
        setPanelStatus(PanelStatus.IDLE);
        updateUI();
    }

    public void setStatusNotInFront() {
        cancelLightOffCountDown();
        setPanelStatus(PanelStatus.NOT_IN_FRONT);
        updateUI();
    }

    public void setStatusEndOfPlay() {
        cancelLightOffCountDown();
        setPanelStatus(PanelStatus.END_OF_PLAY);
        updateUI();
    }

    public void lightOff() {
        cancelLightOffCountDown();
        // The hook runs only on a real change.
        if (panelStatus != PanelStatus.LIGHT_OFF) {
            setPanelStatus(PanelStatus.LIGHT_OFF);
            updateUI();
        }
    }

    public void lightOn(boolean autoOffLightEnabled) {
        cancelLightOffCountDown();
        if (panelStatus != PanelStatus.LIGHT_ON) {
            setPanelStatus(PanelStatus.LIGHT_ON);
            updateUI();
        }
        // The countdown restarts even when the panel is already lit, so repeated calls extend the
        // visible time.
        this.autoOffLightEnabled = autoOffLightEnabled;
        if (autoOffLightEnabled) {
            countDownTolightOff();
        }
    }

    protected void updateUI() {
        switch (panelStatus) {
            case IDLE:
                updateUIWhenIdle();
                break;
            case NOT_IN_FRONT:
                updateUIWhenNotInFront();
                break;
            case LIGHT_ON:
                updateUIWhenLightOn();
                break;
            case LIGHT_OFF:
                updateUIWhenLightOff();
                break;
            case END_OF_PLAY:
                updateUIWhenEndOfPlay();
                break;
            default:
                break;
        }
    }

    protected void updateUIWhenIdle() {

    }

    protected void updateUIWhenNotInFront() {

    }

    protected void updateUIWhenLightOn() {

    }

    protected void updateUIWhenLightOff() {

    }

    protected void updateUIWhenEndOfPlay() {

    }

    public void cancelLightOffCountDown() {
        removeCallbacks(lightOffAction);
    }

    public void countDownTolightOff() {
        // At most one lightOffAction is ever pending.
        cancelLightOffCountDown();
        if (!isPause) {
            postDelayed(lightOffAction, auto_light_off_delay);
        }
    }

    public void selfUpdate() {
        if (mediaPlayerControl != null) {
            // Re-reads the pause and fullscreen state from the player, then restarts the countdown
            // if playing, lit and auto-hide is on.
            isPause = !mediaPlayerControl.isPlaying();
            isFullscreen = mediaPlayerControl.isFullscreen();
            for (BasicControlPanelItem panelItem : allPanelItems) {
                panelItem.selfUpdate();
            }
            if (!isPause && panelStatus == PanelStatus.LIGHT_ON && autoOffLightEnabled) {
                countDownTolightOff();
            }
        }
    }

    protected static void showView(View view) {
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    protected static void hideView(View view) {
        if (view != null) {
            view.setVisibility(GONE);
        }
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setPanelStatus(PanelStatus panelStatus) {
        // Setting the current status again notifies nobody.
        if (panelStatus == this.panelStatus) {
            return;
        }
        PanelStatus oldStatus = this.panelStatus;

        // The field is set before notifying, so getPanelStatus returns the new status inside
        // callbacks.
        this.panelStatus = panelStatus;

        for (PanelStatusListener listener : MiscUtils.toList(panelStatusListeners)) {
            listener.onPanelStatusChanged(this.panelStatus, oldStatus);
        }
    }

    public PanelStatus getPanelStatus() {
        return this.panelStatus;
    }

    public void addPanelStatusListener(PanelStatusListener listener) {
        // Null is ignored, and adding the same listener twice has no effect.
        if (listener != null) {
            panelStatusListeners.add(listener);
        }
    }

    public void removePanelStatusListener(PanelStatusListener listener) {
        if (listener != null) {
            panelStatusListeners.remove(listener);
        }
    }

    public boolean isAutoOffLightEnabled() {
        return autoOffLightEnabled;
    }

    public void setAutoOffLightEnabled(boolean autoOffLightEnabled) {
        // Neither posts nor cancels a countdown, and the next lightOn call overwrites it.
        this.autoOffLightEnabled = autoOffLightEnabled;
    }

    public ArrayList<BasicControlPanelItem> getAllPanelItems() {
        // This is the panel's own list, so editing it changes which items the panel updates.
        return allPanelItems;
    }

    public void setAutoLightOffDelayTime(int auto_light_off_delay) {
        this.auto_light_off_delay = auto_light_off_delay;
    }

    public int getAutoLightOffDelayTime() {
        return auto_light_off_delay;
    }

    public interface PanelStatusListener {
        void onPanelStatusChanged(PanelStatus panelStatus, PanelStatus oldPanelStatus);
    }
}
