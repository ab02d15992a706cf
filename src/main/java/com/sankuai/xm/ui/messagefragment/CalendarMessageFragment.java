/*
 * Renders calendar chat messages and lets the user copy one into the device calendar. Tapping the
 * add button stores the message in a static field, then asks for calendar permission, either
 * directly or through onRequestPermissionsResult with request code 103. Once permission is
 * granted, a confirmation dialog starts SaveCalendarTask. That task checks the calendar provider
 * for an identical event and, if there is none, inserts the event plus an optional reminder. It
 * reports the outcome back on the main thread as a toast or a dialog.
 */
package com.sankuai.xm.ui.messagefragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatCalendarMsgView;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.listener.ListenerManager;
import com.sankuai.xm.ui.listener.processor.MessageClickProcessor;
import com.sankuai.xm.ui.adapter.MessageListAdapter;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.util.MessageUtils;

/*
 * 日历消息
 */
public class CalendarMessageFragment extends MessageFragment implements ChatCalendarMsgView.CalendarAddClickListener {
    /**
     * Message type code that getMessageTypeCode returns and that is written into each view holder
     * this fragment creates.
     */
    public static int TYPE = 5;

    public static final String CALENDAR_URL = "content://com.android.calendar/calendars";

    public static final String REMINDER_URL = "content://com.android.calendar/reminders";

    public static final String EVENT_URL = "content://com.android.calendar/events";

    public static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    /**
     * Static, so it is shared by every instance. It holds the message whose add button was tapped
     * last, and it must be set by onAddBtnClick before createAskCalendarDialog can do anything.
     */
    private static CalendarMessage mCurrentAddInfo;

    /**
     * Outcome of SaveCalendarTask: HAS_INSERTED when a matching event already exists, SUCCESS when
     * the insert returned an event id, FAIL otherwise.
     */
    private enum Result {
        HAS_INSERTED, SUCCESS, FAIL
    }

    /**
     * Runs on the background thread of SaveCalendarTask. It reports true only when the events
     * table holds at least one row with the same title, start, end and location, and false when
     * the provider returns no cursor.
     */
    private boolean hasCalenda(CalendarMessage addInfo) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = Uri.parse(EVENT_URL);
        // Every value is passed as text through String.valueOf, so the start and end millis are
        // compared as their decimal strings.
        Cursor c = cr.query(uri, null, "title = ? and dtstart = ? and dtend = ? and eventLocation = ?",
                new String[] {String.valueOf(addInfo.getTitle()), String.valueOf(addInfo.getStartTime()), String.valueOf(addInfo.getEndTime()), String.valueOf(addInfo.getLocation())}, null);
        try {
            if (c != null) {
                return c.getCount() > 0;
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Turns the message's reminder duration label into minutes, then delegates the write to
     * saveCalendar. Any exception, such as a missing resource or activity, becomes FAIL rather
     * than crashing the background thread.
     */
    private Result insertCalender(CalendarMessage calendarAddInfo) {
        try {
            long start = calendarAddInfo.getStartTime();
            long end = calendarAddInfo.getEndTime();
            String location = calendarAddInfo.getLocation();
            String title = calendarAddInfo.getTitle();
            // The two resource arrays are read as parallel lists: the label at index i maps to the
            // minute count at the same index.
            final String[] minutesDurationValues = getActivity().getResources().getStringArray(R.array.reminder_minutes_duration_values);
            final int[] minutesValues = getActivity().getResources().getIntArray(R.array.reminder_minutes_values);
            // Stays -1 when no label matches, for example when the duration is null or not in the
            // array. saveCalendar then sets no alarm and writes no reminder row. If the label
            // matches entry 2, minutes becomes minutesValues[2].
            int minutes = -1;
            for (int i = 0; i < minutesDurationValues.length; i++) {
                if(TextUtils.equals(calendarAddInfo.getReminderDuration(), minutesDurationValues[i])) {
                    minutes = minutesValues[i];
                    break;
                }
            }
            // A null timezone makes saveCalendar use the device's current zone. A returned event
            // id of -1 means the save failed.
            if (saveCalendar(location, null, start, end, minutes, title) < 0) {
                return Result.FAIL;
            }
            return Result.SUCCESS;
        } catch (Exception e) {
            return Result.FAIL;
        }
    }

    /**
     * Inserts one event into the first calendar the provider lists, then adds an alert reminder
     * only when reminderMinutes is 0 or more. Any exception makes it return -1 instead of an id.
     */
    private long saveCalendar(String location, String timezone, long dtstart, long dtend, int reminderMinutes, String title) {
        try {
            String calId = null;
            // Only the first row's _ID is used. If no calendar exists, calId stays null and is
            // still written as CALENDAR_ID.
            Cursor userCursor = getActivity().getContentResolver().query(Uri.parse(CALENDAR_URL), null, null, null, null);
            try {
                if (userCursor != null && userCursor.moveToFirst()) {
                    calId = userCursor.getString(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
                }
            } finally {
                if (userCursor != null) {
                    userCursor.close();
                }
            }

            ContentValues contentValues = new ContentValues();
            if(!TextUtils.isEmpty(title)) {
                contentValues.put(CalendarContract.Events.TITLE, title);
            }
            if (!TextUtils.isEmpty(location)) contentValues.put(CalendarContract.Events.EVENT_LOCATION, location);
            contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TextUtils.isEmpty(timezone) ? Time.getCurrentTimezone() : timezone);
            contentValues.put(CalendarContract.Events.DTSTART, dtstart);
            contentValues.put(CalendarContract.Events.DTEND, dtend);
            contentValues.put(CalendarContract.Events.CALENDAR_ID, calId);
            // HAS_ALARM follows the same test as the reminder insert below, so the flag and the
            // reminder row stay consistent.
            contentValues.put(CalendarContract.Events.HAS_ALARM, reminderMinutes >= 0 ? 1 : 0);

            // The new event's id is the last path segment of the returned URI. A null URI or a
            // non-numeric segment throws, and the catch block turns that into -1.
            long eventId = Long.parseLong(getActivity().getContentResolver().insert(Uri.parse(EVENT_URL), contentValues).getLastPathSegment());
            if (reminderMinutes >= 0) {
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminders.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                // The reminder insert is not checked. If it fails silently the event is still kept
                // and its id is returned, but an exception from this call makes the method return
                // -1 even though the event row was already written.
                getActivity().getContentResolver().insert(Uri.parse(REMINDER_URL), reminders);
            }
            return eventId;
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Keeps the provider queries and inserts off the UI thread. doInBackground does the duplicate
     * check and the insert, and onPostExecute shows the outcome on the main thread.
     */
    private class SaveCalendarTask extends AsyncTask<CalendarMessage, Void, Result> {
        @Override
        protected Result doInBackground(CalendarMessage... params) {
            return insertIfAbsent(params);
        }

        /**
         * Only params[0] is used. An existing match short-circuits to HAS_INSERTED without writing
         * anything.
         */
        protected Result insertIfAbsent(CalendarMessage... params) {
            CalendarMessage addInfo = params[0];
            if (hasCalenda(addInfo)) {
                return Result.HAS_INSERTED;
            } else {
                return insertCalender(addInfo);
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            onResult(result);
        }

        /**
         * SUCCESS gives a short toast and HAS_INSERTED a dialog with one neutral button. FAIL and
         * any other value give a long failure toast.
         */
        protected void onResult(Result result) {
            super.onPostExecute(result);
            if (result == Result.SUCCESS) {
                Toast.makeText(getActivity(), R.string.calendar_save_success, Toast.LENGTH_SHORT).show();
            } else if (result == Result.HAS_INSERTED) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.calendar_has_been_saved)
                        .setNeutralButton(R.string.calendar_btn_neutral, null).create().show();
            } else {
                Toast.makeText(getActivity(), R.string.calendar_save_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing when no add button has been tapped yet. Otherwise the positive button starts a
     * new SaveCalendarTask for whatever mCurrentAddInfo holds at the moment it is clicked.
     */
    public void createAskCalendarDialog() {
        if (mCurrentAddInfo != null) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.calendar_save)
                    .setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SaveCalendarTask().execute(mCurrentAddInfo);
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
        }
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {

        final ChatKitMessage chatKitMessage = MessageUtils.toChatKitMessage(message, null);
        long fromId = message.getFromUid();
        long myUid = ChatReadService.getInstance().getCurrentUid();
        boolean isMine = fromId == myUid;

        // Style 4 is used for messages sent by the current user and 0 for all others. A recycled
        // view is reused only when its style matches, so a view built for one side is never reused
        // for the other.
        int style = isMine ? 4 : 0;
        ChatCalendarMsgView view;
        if (!(convertView instanceof ChatCalendarMsgView) || style != ((ChatCalendarMsgView) convertView).style) {
            view = new ChatCalendarMsgView(getActivity(), style);
        } else {
            view = (ChatCalendarMsgView) convertView;
        }
        view.setMessage(chatKitMessage);
        dealMessageBase(view, isMine);
        dealTime(view, message, position, adapter);

        // The fragment itself is the add-button listener, which routes taps to onAddBtnClick.
        view.setOnCalendarAddBtnClickListener(this);
        // A fresh holder is attached on every bind, so the tag always points at the message now
        // shown. The click handlers read the message back from this tag.
        MessageListAdapter.CalendarViewHolder viewHolder = new MessageListAdapter.CalendarViewHolder();
        viewHolder.view = view;
        viewHolder.message = message;
        viewHolder.type = TYPE;
        view.setTag(viewHolder);
        dealSenderView(view, message);
        return view;
    }

    @Override
    public void onMsgLongClick(View targetView) {
        if (targetView instanceof ChatCalendarMsgView) {
            IMMessage msg = ((MessageListAdapter.MessageViewHolder) targetView.getTag()).message;
            msgLongClick(msg, TYPE);
        }
    }

    @Override
    public void onMsgClick(View targetView) {
        if (targetView instanceof ChatCalendarMsgView) {
            IMMessage message = ((MessageListAdapter.MessageViewHolder) targetView.getTag()).message;
            MessageClickProcessor msgClickProcessor = ListenerManager.getInstance().getProcessor(message.getMsgType());
            if (msgClickProcessor != null) {
                msgClickProcessor.onClick(getActivity(), message);
            }
        }
    }

    @Override
    public void onAddBtnClick(View targetView) {
        if (targetView instanceof ChatCalendarMsgView) {
            IMMessage msg = ((MessageListAdapter.CalendarViewHolder) targetView.getTag()).message;
            // Assumes every message shown by this fragment is a CalendarMessage; any other class
            // throws here.
            mCurrentAddInfo = (CalendarMessage) msg;
            // Request code 103 must match the case in onRequestPermissionsResult, which continues
            // the same flow after the system permission prompt. The Runnable covers the path where
            // no prompt result is routed back.
            handlePermission(103, PERMISSIONS, "添加到日历功能需要您开启日历权限。", new Runnable() {
                @Override
                public void run() {
                    createAskCalendarDialog();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 103: {
                // Only the first grant result is checked, even though two permissions are
                // requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createAskCalendarDialog();
                } else if (permissions.length > 0) {
                    // After a denial, a false rationale flag is treated as "do not ask again" and
                    // leads to a message pointing to system settings. A true flag gets only a
                    // short toast.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showNeverRequestMessage("添加到日历功能需要您开启日历权限。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置日历权限，然后点击两次后退，可以回到应用。");
                    } else {
                        Toast.makeText(getActivity(), "Calendar Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Calendar Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                // Other request codes go to the base fragment unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
