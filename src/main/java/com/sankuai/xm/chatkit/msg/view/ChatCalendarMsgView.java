/*
 * Shows a calendar-event message. initViews builds the base frame with the calendar content layout
 * and looks up its text views, and setMessage stores a ChatKitMessage and runs bindMessage.
 * bindMessage first refreshes the base time, avatar, name and send status, then fills title,
 * location, formatted begin and end times, members, reminder and sender from a CalendarEntity
 * attachment, hiding each optional row and its label when its text is empty. Left-style (0)
 * messages get an add button that reports to CalendarAddClickListener, and other styles show a
 * type marker instead; setStyle rebuilds the whole frame for style 0 or 4.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.CalendarEntity;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

/**
 * 日历消息显示view
 */
public class ChatCalendarMsgView extends BaseChatMsgView<BaseChatMsgView.CustomizingConfig> {

    /**
     * Each of these views is looked up from contentView by initViews and replaced when setStyle
     * rebuilds the frame.
     */
    public TextView titleView = null;
    public TextView locationView = null;
    public TextView beginView = null;
    public TextView endView = null;
    public TextView remindView = null;
    public TextView senderView = null;
    /**
     * Shown only on left-style messages; its tag holds the bound CalendarEntity.
     */
    public TextView extraAddButton = null;
    public TextView membersView = null;
    public TextView membersLabelView = null;
    public TextView remindLabelView = null;
    public View bottomSeparatorView = null;
    /**
     * Shown instead of the add button and separator on every style except 0.
     */
    public View typeView = null;

    /**
     * Read when the add button is clicked, so setting it after binding still works.
     */
    private CalendarAddClickListener calendarAddListener;

    public ChatCalendarMsgView(Context context) {
        // The cast selects the AttributeSet overload over the (Context, int) one; null attributes
        // keep the config defaults and the default style 4.
        this(context, (AttributeSet) null);
    }

    public ChatCalendarMsgView(Context context, int style) {
        // The base constructor inflates nothing, so style can be set before initViews builds the
        // frame; XML attributes are not read here.
        super(context);
        this.style = style;
        initViews();
    }

    public ChatCalendarMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCalendarMsgView(Context context, AttributeSet attrs, int defStyle) {
        // Style comes from the XML attributes parsed in the base constructor, before initViews
        // runs.
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Formats in the default time zone as yyyy/MM/dd HH:mm and appends the weekday name from a
     * string array. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Monday gives index 2
     * and weeks[1]; an array that is too short leaves the weekday empty after a trailing space.
     */
    private String formatTime(long timestamp) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(timestamp);
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(timestamp));
        String week = "";
        int index = ca.get(Calendar.DAY_OF_WEEK);
        String[] weeks = getResources().getStringArray(R.array.xmui_calendar_msg_weeks);
        if (weeks != null && index <= weeks.length && index > 0) {
            week = weeks[index - 1];
        }
        return time + " " + week;
    }

    /**
     * Parses a JSON array and joins its items with single spaces, so ["a","b","c"] gives "a b c";
     * empty input or a parse error gives an empty string.
     */
    private String joinMembers(String membersJson) {
        if (TextUtils.isEmpty(membersJson)) {
            return "";
        }
        try {
            StringBuilder builder = new StringBuilder("");
            JSONArray membersArr = new JSONArray(membersJson);
            for (int i = 0; i < membersArr.length(); i++) {
                builder.append(membersArr.getString(i));
                // Skipping the separator after the last item avoids a trailing space.
                if (i != membersArr.length() - 1) {
                    builder.append(" ");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The base updates run even when the attachment is not a CalendarEntity; in that case the
     * calendar views keep whatever they showed before. initViews must already have run.
     */
    private void bindMessage() {
        updateTimeView();
        updateAvatarAndName();
        updateSendStatus();
        if (message != null && message.attachment instanceof CalendarEntity) {
            CalendarEntity data = (CalendarEntity) message.attachment;
            if (style == 0) {
                // The listener receives the whole message view, and the entity is reachable
                // through that view's extraAddButton tag.
                extraAddButton.setTag(data);
                extraAddButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (calendarAddListener != null) {
                            calendarAddListener.onAddBtnClick(ChatCalendarMsgView.this);
                        }
                    }
                });
                extraAddButton.setVisibility(View.VISIBLE);
                bottomSeparatorView.setVisibility(View.VISIBLE);
                typeView.setVisibility(GONE);
            } else {
                extraAddButton.setVisibility(View.GONE);
                bottomSeparatorView.setVisibility(View.GONE);
                typeView.setVisibility(VISIBLE);
            }

            titleView.setText(data.title);
            locationView.setText(data.location);
            beginView.setText(formatTime(data.beginTime));
            endView.setText(formatTime(data.endTime));
            
            // With members, the remind label is anchored below the members row; otherwise it is
            // anchored below the end-time label, so the hidden row leaves no gap. addRule replaces
            // the earlier BELOW anchor, so a rebind can switch either way.
            if (!TextUtils.isEmpty(data.members)) {
                membersView.setText(joinMembers(data.members));
                membersView.setVisibility(View.VISIBLE);
                membersLabelView.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams)remindLabelView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.xmui_tv_chat_calendar_members);
            } else {
                membersView.setVisibility(View.GONE);
                membersLabelView.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams)remindLabelView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.xmui_tv_chat_calendar_end_label);
            }
            if (!TextUtils.isEmpty(data.remind)) {
                remindView.setText(data.remind);
                remindView.setVisibility(View.VISIBLE);
                remindLabelView.setVisibility(View.VISIBLE);
            } else {
                remindLabelView.setVisibility(View.GONE);
                remindView.setVisibility(View.GONE);
            }
            // The sender label has no field, so it is looked up by id on each bind.
            if (!TextUtils.isEmpty(data.sender)) {
                senderView.setVisibility(View.VISIBLE);
                senderView.setText(data.sender);
                findViewById(R.id.xmui_tv_chat_calendar_sender_label).setVisibility(View.VISIBLE);
            } else {
                senderView.setVisibility(View.GONE);
                findViewById(R.id.xmui_tv_chat_calendar_sender_label).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after every inflateFrame, because each one creates a new contentView. The left
     * background is used only for style 0.
     */
    private void initViews() {
        super.inflateFrame();
        if (style != 0) {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_calendar_msg_bg_right);
        } else {
            contentView.setBackgroundResource(R.drawable.xmui_selector_chat_calendar_msg_bg_left);
        }
        titleView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_title);
        locationView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_location);
        beginView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_begin);
        endView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_end);
        remindView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_remind);
        senderView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_sender);
        membersView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_members);
        extraAddButton = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_extra);
        membersLabelView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_members_label);
        remindLabelView = (TextView) contentView.findViewById(R.id.xmui_tv_chat_calendar_remind_label);
        bottomSeparatorView = contentView.findViewById(R.id.xmui_view_chat_calendar_bottom_separator);
        typeView = contentView.findViewById(R.id.xmui_chat_msg_calendar_typeView);
        // Clicks and long clicks on the content report the whole message view.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMsgClick(ChatCalendarMsgView.this);
                }
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatCalendarMsgView.this);
                    return true;
                }
                // Without a listener the long press is left unconsumed, so releasing can also fire the
                // click listener.
                return false;
            }
        });
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_calendar_content;
    }

    /**
     * Puts the corner padding on the same side as the base setContentPaddings(boolean) with normal
     * padding, but uses the full-size padding at the bottom; for style 0 the order is left corner,
     * top, right, large bottom.
     */
    public void setContentPaddings() {
        int padding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding);
        int padding_large = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_full_content_padding);
        int padding_corner = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding_corner);

        if (style == 0) {//左边
            contentView.setPadding(padding_corner, padding, padding, padding_large);
        } else {//右边或居中
            contentView.setPadding(padding, padding, padding_corner, padding_large);
        }
    }

    /**
     * A null message is ignored and the previous binding stays.
     */
    public void setMessage(ChatKitMessage msg) {
        if (msg != null) {
            this.message = msg;
            bindMessage();
        }
    }

    public void setOnCalendarAddBtnClickListener(CalendarAddClickListener listener) {
        this.calendarAddListener = listener;
    }

    public void setStyle(int style) {
        // Only 0 (left) and 4 (right) are accepted; 8 and any other value are ignored.
        if (style == 0 || style == 4) {
            this.style = style;
            // Removes the old frame so that inflateFrame does not stack a second one. The new
            // views stay empty until setMessage binds again, and listeners set earlier still
            // apply.
            removeAllViewsInLayout();
            initViews();
        }
    }

    /**
     * Called when the add button of a left-style message is pressed, with the whole message view.
     */
    public static interface CalendarAddClickListener {

        public abstract void onAddBtnClick(View view);

    }
}
