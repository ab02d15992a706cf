package com.dianping.tuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.merchant.t.utils.TicketStatusEnum;

/**
 * The head of the ticket query result: the status's icon and words, and the ticket number.
 */
public class TicketStatusWidget extends LinearLayout {

    private final ImageView statusIcon;
    private final TextView statusText;
    private final TextView ticketNumberText;

    public TicketStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        statusIcon = new ImageView(context);
        statusText = new TextView(context);
        ticketNumberText = new TextView(context);
        addView(statusIcon);
        addView(statusText);
        addView(ticketNumberText);
    }

    /** A status the enum does not know (null) shows the number alone. */
    public void setView(TicketStatusEnum status, String ticketNumber) {
        statusIcon.setImageResource(status == null ? 0 : status.getImgRes());
        statusText.setText(status == null ? "" : status.getStatusDisplay());
        ticketNumberText.setText(ticketNumber);
    }
}
