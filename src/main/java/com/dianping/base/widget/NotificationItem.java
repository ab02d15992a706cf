package com.dianping.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One message of a private conversation: who wrote it, its text and when. isTo marks a message the
 * shop sent (shown on the other side), so a recycled row is reused only for a message of its side.
 */
public class NotificationItem extends LinearLayout {

    private boolean isTo;

    public NotificationItem(Context context) {
        super(context);
    }

    public NotificationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getIsTo() {
        return isTo;
    }

    public void setIsTo(boolean isTo) {
        this.isTo = isTo;
    }

    /** Shows a Notification: its Name, its Content (or the Quote it carries when it has none) and its Time. */
    public void setNotification(DPObject notification) {
        ((TextView) findViewById(R.id.notification_name)).setText(notification.getString("Name"));
        String content = notification.getString("Content");
        ((TextView) findViewById(R.id.notification_content))
                .setText(TextUtils.isEmpty(content) ? notification.getString("Quote") : content);
        long time = notification.getTime("Time");
        ((TextView) findViewById(R.id.notification_time))
                .setText(time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)) : "");
    }
}
