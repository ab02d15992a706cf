/*
 * Layout that, once inflated, finds every BasicControlPanelItem among its descendants and drives
 * them from playback events. Seek bar drags become seekTo calls on the SimpleMediaPlayerControl
 * set through setMediaPlayerControl, and progress, mute, fullscreen and play state are pushed back
 * to matching items. A PanelStatus field tracks whether the panel is idle, shown, hidden, not in
 * front or at end of play. setPanelStatus reports each real change to weakly held listeners, and
 * updateUI then calls an empty per-status hook for subclasses to fill. A posted Runnable hides a
 * shown panel after three seconds, but only while playing.
 */
package com.dianping.imagemanager.video.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.video.SimpleMediaPlayerControl;
import com.dianping.imagemanager.video.ui.panelitem.BasicControlPanelItem;
import com.dianping.imagemanager.video.ui.panelitem.FullscreenItem;
import com.dianping.imagemanager.video.ui.panelitem.PanelSeekBar;
import com.dianping.imagemanager.video.ui.panelitem.PlayControlItem;
import com.dianping.imagemanager.video.ui.panelitem.TimeTextItem;
import com.dianping.imagemanager.video.ui.panelitem.VolumnItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Панель управления плеером.
 * <p>
 * Содержит элементы BasicControlPanelItem (громкость, полноэкранный режим и т.д.),
 * которые управляют видео через SimpleMediaPlayerControl.
 */
public class SimpleControlPanel extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    // Флаг: панель показана постоянно
    public static final int FLAG_ALWAYS_LIGHT_ON = 0;

    // Флаг: панель сразу скрывается
    public static final int FLAG_IMMEDIATELY_LIGHT_OFF = 1;

    // Флаг: панель показывается и скрывается по таймеру
    public static final int FLAG_LIGHT_ON_TEMPORARILY = 2;

    // Флаг: состояние панели не изменяется
    public static final int FLAG_DONT_CHANGE = 3;

    // Максимальное значение прогресса SeekBar
    public static final int SEEKBAR_MAX_PROGRESS = 1_000;

    // Задержка по умолчанию перед автоматическим скрытием панели, мс
    public static final int DEFAULT_LIGHT_AUTO_OFF_DELAY_MS = 3_000;

    /**
     * Null until setMediaPlayerControl is called; seeking and selfUpdate do nothing while it is
     * null.
     */
    protected SimpleMediaPlayerControl mediaPlayerControl;

    // Информация о том, находится ли видео в состоянии паузы или воспроизведения
    private boolean isPause = true;
    // Показывает, находится ли видео в полноэкранном режиме или нет
    private boolean isFullscreen;

    // Информация о том, тянет ли пользователь SeekBar
    private boolean dragging;

    // Статус Panel
    private PanelStatus panelStatus = PanelStatus.IDLE;

    // Статус Panel все Listener'ы
    private final Set<PanelStatusListener> panelStatusListeners = Collections.newSetFromMap(new WeakHashMap<PanelStatusListener, Boolean>());

    // Все элементы панели
    private ArrayList<BasicControlPanelItem> allPanelItems = new ArrayList<>();

    public SimpleControlPanel(Context context) {
        this(context, null);
    }

    public SimpleControlPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleControlPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing keeps a repeated inflate from listing items twice; the listener set needs no
        // clearing because re-adding the same item changes nothing.
        allPanelItems.clear();
        traverseViewsForBasicPanelItem(this);
    }

    /**
     * Рекурсивно обходит дочерние View, находит элементы BasicControlPanelItem и привязывает их к этой панели
     */
    private void traverseViewsForBasicPanelItem(ViewGroup container) {
        if (container == null) {
            return;
        }
        // Depth-first: an item that is itself a ViewGroup is both registered and searched, because
        // the ViewGroup check below is separate from the item check.
        for (int i = 0, count = container.getChildCount(); i < count; i++) {
            View child = container.getChildAt(i);
            if (child instanceof BasicControlPanelItem) {
                ((BasicControlPanelItem) child).setControlPanelParent(this);
                allPanelItems.add((BasicControlPanelItem) child);
                // The listener set holds items weakly, but allPanelItems holds each one strongly,
                // so found items keep being notified for the life of the panel.
                panelStatusListeners.add((BasicControlPanelItem) child);

                // With max 1000, each progress step is a thousandth of the duration; only seekable
                // bars report changes back here, while others just display progress.
                if (child instanceof PanelSeekBar) {
                    ((PanelSeekBar) child).setMax(SEEKBAR_MAX_PROGRESS);
                    if (((PanelSeekBar) child).isSeekable()) {
                        ((PanelSeekBar) child).setOnSeekBarChangeListener(this);
                    }
                }

                // инициализация для всех child'ов
                ((BasicControlPanelItem) child).onPanelStatusChanged(PanelStatus.IDLE, PanelStatus.IDLE);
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
        // fromUser filters out the setProgress calls made by updateVideoProgress, so only user
        // movement seeks. The long cast keeps duration times progress from overflowing int;
        // duration 120000 with progress 250 gives 30000.
        if (fromUser && mediaPlayerControl != null) {

            // новая позиция для Video
            int newPosition = (int) (mediaPlayerControl.getDuration() * (long) progress / SEEKBAR_MAX_PROGRESS);
            // обновить UI
            for (BasicControlPanelItem item : allPanelItems) {
                // Each time item shows the would-be position while the thumb moves.
                if (item instanceof TimeTextItem) {
                    ((TimeTextItem) item).updateTimeText(newPosition, mediaPlayerControl.getDuration());
                }
            }
            // перемотка видео,
            if (!dragging) {
                // Changes that arrive outside a touch drag seek at once; during a drag the seek
                // waits for onStopTrackingTouch, so the player is not sought on every step.
                mediaPlayerControl.seekTo(newPosition, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging is set, updateVideoProgress leaves the bar and the time text alone.
        dragging = true;
        // пока пользователь тянет SeekBar, панель не скрывается
        cancelLightOffCountDown();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;

        if (mediaPlayerControl != null) {
            // A drag ends in one seek to the final thumb position, using the same thousandths
            // mapping as onProgressChanged.
            int position = (int) (mediaPlayerControl.getDuration() * (long) seekBar.getProgress() / SEEKBAR_MAX_PROGRESS);
            // перемотка видео
            mediaPlayerControl.seekTo(position, true);
        }
        // Запуск таймера автоскрытия панели
        countDownTolightOff();
    }

    /*------------------------------------------------------------------------------------------------
        updateUI
    ------------------------------------------------------------------------------------------------*/

    /**
     * Обновить продолжительность видео
     */
    public void setVideoDuration(int duration) {
        // Only time items whose getType returns 411 are reset, showing position 0 against the new
        // duration; other time items keep their text.
        for (BasicControlPanelItem item : allPanelItems) {
            if (item instanceof TimeTextItem
                    && item.getType() == 411) {
                ((TimeTextItem) item).updateTimeText(0, duration);
            }
        }
    }

    /**
     * Обновить время и SeekBar по текущей позиции видео
     */
    public void updateVideoProgress(int position, int duration) {
        if (!dragging) { // не обновлять прогресс, пока пользователь тянет SeekBar
            // Maps the position to thousandths: position 30000 of duration 120000 gives 250, and a
            // duration of zero or less gives 0 instead of dividing by zero.
            final int progress = duration > 0 ? (int) (SEEKBAR_MAX_PROGRESS * (long) position / duration) : 0;
            for (BasicControlPanelItem item : allPanelItems) {
                if (item instanceof TimeTextItem) {
                    ((TimeTextItem) item).updateTimeText(position, duration);
                } else if (item instanceof PanelSeekBar) {
                    ((PanelSeekBar) item).setProgress(progress);
                }
            }
        }
    }

    /**
     * Обновить для FullscreenItem
     */
    public void setFullScreen(boolean isFullscreen) {
        // Fullscreen items get status 1 when fullscreen and 0 otherwise; the isFullscreen field is
        // left as is, since only markFullscreen and selfUpdate set it.
        for (BasicControlPanelItem item : allPanelItems) {
            if (item instanceof FullscreenItem) {
                ((FullscreenItem) item).setCurrentStatus(isFullscreen ? 1 : 0);
            }
        }
    }

    /**
     * Обновить для мьют Иконки
     */
    public void setMuteIcon(boolean isMute) {
        // Volume items use the reverse coding of fullscreen: 0 when muted, 1 when not.
        for (BasicControlPanelItem item : allPanelItems) {
            if (item instanceof VolumnItem) {
                ((VolumnItem) item).setCurrentStatus(isMute ? 0 : 1);
            }
        }
    }

    /**
     * Отмечает начало воспроизведения и задаёт состояние панели по флагу lightStatus
     */
    public void markStart(int lightStatus) {
        // isPause must be cleared before lightOn(true), because countDownTolightOff posts no timer
        // while paused.
        isPause = false;

        // Просто update for PlayControlItem
        for (BasicControlPanelItem item : allPanelItems) {
            if (item instanceof PlayControlItem) {
                ((PlayControlItem) item).setCurrentStatus(1);
            }
        }

        // FLAG_DONT_CHANGE and any unknown value match no branch, so the panel keeps its status
        // and any pending timer.
        if (lightStatus == SimpleControlPanel.FLAG_IMMEDIATELY_LIGHT_OFF) {
            // сразу скрыть панель
            lightOff();
        } else if (lightStatus == SimpleControlPanel.FLAG_ALWAYS_LIGHT_ON) {
            // показывать панель постоянно
            lightOn(false);
        } else if (lightStatus == SimpleControlPanel.FLAG_LIGHT_ON_TEMPORARILY) {
            // показать панель до срабатывания таймера
            lightOn(true);
        }
    }

    /**
     * Отмечает паузу воспроизведения
     */
    public void markPause() {
        // A hide already scheduled is not cancelled here; only new countdowns are blocked while
        // paused.
        isPause = true;

        for (BasicControlPanelItem item : allPanelItems) {
            if (item instanceof PlayControlItem) {
                ((PlayControlItem) item).setCurrentStatus(0);
            }
        }
    }

    public void markEnd() {
        // The play items are marked paused first, then the status moves to END_OF_PLAY, which also
        // cancels any pending hide.
        isPause = true;

        for (BasicControlPanelItem item : allPanelItems) {
            if (item instanceof PlayControlItem) {
                ((PlayControlItem) item).setCurrentStatus(0);
            }
        }
        setStatusEndOfPlay();
    }

    /**
     * Отмечает переключение между полноэкранным и обычным режимом
     */
    public void markFullscreen(boolean isFullscreen, int lightStatus) {
        // Items learn of the mode change before the light flag is applied; the flag values work as
        // in markStart.
        this.isFullscreen = isFullscreen;

        for (BasicControlPanelItem item : allPanelItems) {
            item.onFullscreenStatusChanged(isFullscreen);
        }

        if (lightStatus == SimpleControlPanel.FLAG_IMMEDIATELY_LIGHT_OFF) {
            lightOff();
        } else if (lightStatus == SimpleControlPanel.FLAG_ALWAYS_LIGHT_ON) {
            lightOn(false);
        } else if (lightStatus == SimpleControlPanel.FLAG_LIGHT_ON_TEMPORARILY) {
            lightOn(true);
        }
    }

    /**
     * Переключает панель между LIGHT_ON и LIGHT_OFF
     */
    public void switchLightStatus() {
        // Only LIGHT_ON and LIGHT_OFF toggle, while IDLE, NOT_IN_FRONT and END_OF_PLAY stay as
        // they are. Showing the panel again restarts the hide timer.
        if (panelStatus == PanelStatus.LIGHT_ON) {
            lightOff();
        } else if (panelStatus == PanelStatus.LIGHT_OFF) {
            lightOn(true);
        }
    }

    /**
     * Сбрасывает панель в состояние IDLE и обновляет UI
     */
    public void resetStatus() {
        // Cancelling first stops a pending lightOffAction from later switching the reset panel to
        // LIGHT_OFF.
        cancelLightOffCountDown();
        setPanelStatus(PanelStatus.IDLE);
        // updateUI runs even when the status was already IDLE, so the idle hook is applied again.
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

    /**
     * Скрывает панель (LIGHT_OFF), если она ещё не скрыта
     */
    public void lightOff() {
        cancelLightOffCountDown();
        // The guard skips listener calls and UI work when the panel is already hidden; the timer
        // is cancelled either way.
        if (panelStatus != PanelStatus.LIGHT_OFF) {
            setPanelStatus(PanelStatus.LIGHT_OFF);
            updateUI();
        }
    }

    /**
     * Показывает панель (LIGHT_ON); при autoLightOffCountDown запускает таймер автоскрытия
     */
    public void lightOn(boolean autoLightOffCountDown) {
        cancelLightOffCountDown();
        if (panelStatus != PanelStatus.LIGHT_ON) {
            setPanelStatus(PanelStatus.LIGHT_ON);
            updateUI();
        }
        // The timer restarts even if the panel was already shown, so each call extends the visible
        // time to the full delay.
        if (autoLightOffCountDown) {
            countDownTolightOff();
        }
    }

    /**
     * Обновляет UI по текущему состоянию панели
     */
    protected void updateUI() {
        // Dispatches to one hook per status; all hooks are empty here, so the panel's look comes
        // from a subclass.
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

    /**
     * Each hook runs after listeners have been told of the new status, and again whenever updateUI
     * is called for the same status.
     */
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

    /**
     * The states a panel moves between; in this class only setPanelStatus changes the current one.
     */
    public enum PanelStatus {
        IDLE,         // исходное состояние
        NOT_IN_FRONT, // не на переднем плане
        LIGHT_ON,     // панель показана
        LIGHT_OFF,    // панель скрыта
        END_OF_PLAY   // воспроизведение завершено
    }

    /**
     * Отменяет таймер автоскрытия панели
     */
    public void cancelLightOffCountDown() {
        // Removes any pending post of lightOffAction from this view's queue, and does nothing when
        // none is pending.
        removeCallbacks(lightOffAction);
    }

    /**
     * Запускает таймер автоскрытия панели, если видео не на паузе
     */
    public void countDownTolightOff() {
        // Cancelling first keeps at most one hide pending, so repeated calls reset the delay
        // rather than stack it.
        cancelLightOffCountDown();
        if (!isPause) {
            postDelayed(lightOffAction, DEFAULT_LIGHT_AUTO_OFF_DELAY_MS);
        }
    }

    /**
     * Kept as one final instance so that removeCallbacks can match what postDelayed queued.
     */
    private final Runnable lightOffAction = new Runnable() {
        @Override
        public void run() {
            lightOff();
        }
    };

    /**
     * Синхронизирует состояние панели и её элементов с плеером
     */
    public void selfUpdate() {
        // Pulls the paused and fullscreen state from the player, lets each item refresh itself,
        // and restarts the hide timer if the panel is shown while playing.
        if (mediaPlayerControl != null) {
            isPause = !mediaPlayerControl.isPlaying();
            isFullscreen = mediaPlayerControl.isFullscreen();

            for (BasicControlPanelItem item : allPanelItems) {
                item.selfUpdate();
            }

            // перезапустить таймер автоскрытия, если панель показана во время воспроизведения
            if (!isPause && panelStatus == PanelStatus.LIGHT_ON) {
                countDownTolightOff();
            }
        }
    }

    /**
     * Helpers for subclass hooks that ignore null views; hideView uses GONE, so the view also
     * gives up its layout space.
     */
    protected static void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected static void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setPanelStatus(PanelStatus panelStatus) {
        // An equal status is a no-op, so listeners hear only real changes. The field is set before
        // notifying, so a listener calling getPanelStatus sees the new value. The loop runs over
        // the result of ImageManagerUtils.getSnapshot, not the live set.
        if (panelStatus != this.panelStatus) {
            PanelStatus oldStatus = this.panelStatus;
            this.panelStatus = panelStatus;
            for (Iterator iterator = ImageManagerUtils.getSnapshot(panelStatusListeners).iterator(); iterator.hasNext(); ) {
                PanelStatusListener listener = (PanelStatusListener) iterator.next();
                listener.onPanelStatusChanged(this.panelStatus, oldStatus);
            }
        }
    }

    public PanelStatus getPanelStatus() {
        return panelStatus;
    }


    public void addPanelStatusListener(PanelStatusListener listener) {
        // Null is ignored. The set has weak keys, so a listener that nothing else references can
        // be collected and then stops being notified.
        if (listener != null) {
            panelStatusListeners.add(listener);
        }
    }


    public void removePanelStatusListener(PanelStatusListener listener) {
        if (listener != null) {
            panelStatusListeners.remove(listener);
        }
    }


    /**
     * Receives the new status first and the old one second.
     */
    public interface PanelStatusListener {
        void onPanelStatusChanged(PanelStatus status, PanelStatus oldStatus);
    }

}
