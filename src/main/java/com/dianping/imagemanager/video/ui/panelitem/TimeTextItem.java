/*
 * Text item that shows elapsed, remaining or total playback time as mm:ss, with the mode chosen by
 * the timeTextType attribute and stored in attributes.itemType. selfUpdate reads the position and
 * duration from the attached player and formats them through updateTimeText. Leaving the IDLE
 * panel status resets the modes other than total duration to 00:00.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.imagemanager.R;
import com.dianping.imagemanager.video.ui.SimpleControlPanel;

import java.util.Locale;

/**
 * 时间进度文字信息显示
 */
public class TimeTextItem extends PanelTextItem {

    public TimeTextItem(Context context) {
        this(context, null, 0);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeTextItem);
        // Defaults to 410, the elapsed-time mode; updateTimeText treats 412 as remaining time and
        // 411 as total duration.
        attributes.itemType = ta.getInt(R.styleable.TimeTextItem_timeTextType, 410);
        ta.recycle();
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus from, SimpleControlPanel.PanelStatus to) {
        super.onPanelStatusChanged(from, to);
        if(from == SimpleControlPanel.PanelStatus.IDLE && attributes.itemType != 411) {
            // 从IDLE状态唤起，且显示的不是总时长，更新为0
            setText("00:00");
        }
    }

    private static String stringForTime(long time) {
        if(time < 0) {
            time = 0;
        }
        // Rounds to the nearest second, after negative input was clamped to 0: 61,499 ms becomes
        // 61,999 and shows 01:01, while 61,500 becomes 62,000 and shows 01:02.
        time += 500; // 四舍五入
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        // Minutes are not folded into hours, so 3,700,000 ms gives 3700 s and prints 61:40.
        long minutes = totalSeconds / 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    public void updateTimeText(int current, int duration) {
        // Any item type other than 410, 411 or 412 leaves this empty, which clears the text.
        String timeString = "";
        if(attributes.itemType == 410){
            timeString = stringForTime(current);
        }else if(attributes.itemType == 412){
            timeString = "-" + stringForTime(duration - current);
        }else if(attributes.itemType == 411){
            timeString = stringForTime(duration);
        }
        setText(timeString);
    }

    @Override
    public void selfUpdate() {
        if(attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null){
            updateTimeText(attributes.controlPanelParent.getMediaPlayerControl().getCurrentPosition(), attributes.controlPanelParent.getMediaPlayerControl().getDuration());
        }
    }
}
