/*
 * Text item that shows playback time as mm:ss and picks current, remaining or total time by its
 * item type. selfUpdate reads position and duration from the parent panel's player control and
 * formats them through updateTimeText. Entering IDLE resets the text.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.b;

import java.util.Locale;

/**
 * displays the current, remaining or total play time
 */

public class TimeTextItem extends PanelTextItem {

    static {
        b.a("3f918e9feb90a4e84e4c5fa8703ec6bb");
    }

    public TimeTextItem(Context context) {
        this(context, null);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.timeTextType
        });
        // Overwrites the panelItemType the superclass just read, so timeTextType (default 410)
        // alone sets the type: 410 is current, 411 total and 412 remaining, as updateTimeText
        // shows.
        attributes.itemType = arr.getInt(0, 410);
        arr.recycle();
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus newStatus, SimpleControlPanel.PanelStatus oldStatus) {
        super.onPanelStatusChanged(newStatus, oldStatus);
        // Type 411 keeps its total-time text on IDLE; the other types show 00:00.
        if (newStatus == SimpleControlPanel.PanelStatus.IDLE && attributes.itemType != 411) {
            setText("00:00");
        }
    }

    private static String stringForTime(long timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        // Adding 500 rounds to the nearest second, and minutes do not wrap at an hour: 3725400 ms
        // gives 3725 s, shown as 62:05.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60;

        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    public void updateTimeText(int currentTime, int totalTime) {
        // Any type other than 410, 411 or 412 leaves the text empty.
        String result = "";
        if (attributes.itemType == 410) {
            result = stringForTime(currentTime);
        } else if (attributes.itemType == 412) {
            // Remaining time gets a minus sign: total 90000 and current 30400 give 59600 ms, which
            // rounds to 60 s and shows -01:00. stringForTime clamps a negative difference to
            // 00:00.
            result = "-" + stringForTime(totalTime - currentTime);
        } else if (attributes.itemType == 411) {
            result = stringForTime(totalTime);
        }
        setText(result);
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            updateTimeText(attributes.controlPanelParent.getMediaPlayerControl().getCurrentPosition(),
                    attributes.controlPanelParent.getMediaPlayerControl().getDuration());
        }
    }
}
