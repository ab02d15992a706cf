/*
 * Adds, finds and deletes events in the device calendar through the calendar content provider,
 * using a title plus start and end strings in yyyy-MM-dd HH:mm form. addEvent gets a calendar id
 * from getOrCreateCalendarId, which takes the first existing calendar; if there is none, it
 * inserts a local calendar as a sync adapter and queries again. removeEvent and hasEvent scan
 * every event row and match on the title and on start and end values in milliseconds, produced by
 * parseDate. The public methods return RESULT_SUCCESS (1) or RESULT_FAILURE (-1), and exceptions
 * raised inside their try blocks become RESULT_FAILURE.
 */
package com.dianping.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarHelper {
    private static int RESULT_FAILURE = -1;
    private static int RESULT_SUCCESS = 1;

    /**
     * These are the provider URIs for calendars, events and reminders, parsed again at each use.
     */
    private static String CALENDARS_URI = "content://com.android.calendar/calendars";
    private static String EVENTS_URI = "content://com.android.calendar/events";
    private static String REMINDERS_URI = "content://com.android.calendar/reminders";

    /**
     * These identity values are written into the calendar that createCalendar inserts and are
     * repeated as query parameters on its insert URI.
     */
    private static String CALENDAR_NAME = "test";
    private static String ACCOUNT_NAME = "account@mail.example";
    private static String ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    private static String DISPLAY_NAME = "测试账户";

    static {
        com.meituan.android.paladin.b.a("466bf48434a2a818402a3b53b27a7476");
    }

    /**
     * 检查是否有日历账户
     */
    private static int findCalendarId(Context context) {
        // With no projection or selection, the query returns every calendar, and only the _ID of
        // the first row is used.
        Cursor calendarCursor = context.getContentResolver().query(Uri.parse(CALENDARS_URI), null, null, null, null);
        try {
            if (calendarCursor == null) {
                // -1 stands for both a failed query and an empty table; getOrCreateCalendarId
                // treats either as a reason to create a calendar.
                return -1;
            } else if (calendarCursor.getCount() > 0) {
                calendarCursor.moveToFirst();
                return calendarCursor.getInt(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (calendarCursor != null) {
                calendarCursor.close();
            }
        }
    }

    /**
     * 创建一个新的日历账户
     */
    private static long createCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDARS_URI);
        // The insert URI marks the caller as a sync adapter and carries the same account name and
        // type that are inserted, because the provider restricts calendar creation to sync
        // adapters.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the numeric last segment of the returned row URI; a null insert result
        // maps to -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 获取日历账户id，没有则先创建
     */
    private static int getOrCreateCalendarId(Context context) {
        int calendarId = findCalendarId(context);
        if (calendarId >= 0) {
            return calendarId;
        } else {
            long calendarIdIfCreated = createCalendar(context);
            if (calendarIdIfCreated < 0) {
                return -1;
            } else {
                // After a successful insert, the id is looked up again with findCalendarId rather
                // than taken from the insert, so the result is whichever calendar that query lists
                // first.
                calendarId = findCalendarId(context);
                return calendarId;
            }
        }
    }

    /**
     * 添加日历事件
     */
    public static int addEvent(Context context, String title, String message, String startDate, String endDate, String advanceTime) {
        try {
            int calendarId = getOrCreateCalendarId(context);
            if (calendarId < 0) {
                return RESULT_FAILURE;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, message);
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // The current time in epoch milliseconds, compared below against the parsed start.
            long nowTime = Calendar.getInstance().getTime().getTime();
            // parseDate returns null for text it cannot parse, so getTime throws here and the
            // catch turns that into RESULT_FAILURE.
            long startTime = parseDate(startDate).getTime();
            long endTime = parseDate(endDate).getTime();
            // Events that start in the past, or end before they start, are rejected before
            // anything is written.
            if (startTime < nowTime || endTime < startTime) {
                return RESULT_FAILURE;
            }
            event.put(CalendarContract.Events.DTSTART, startTime);
            event.put(CalendarContract.Events.DTEND, endTime);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The event time zone is the fixed id Asia/Shanghai; DTSTART and DTEND are already
            // absolute milliseconds.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

            Uri newEvent = context.getContentResolver().insert(Uri.parse(EVENTS_URI), event);
            if (newEvent == null) {
                return RESULT_FAILURE;
            }

            ContentValues values = new ContentValues();
            // The reminder is tied to the new event by the id parsed from the event URI that
            // insert returned.
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            // advanceTime is stored as the reminder's offset in minutes before the event start.
            values.put(CalendarContract.Reminders.MINUTES, advanceTime);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri = context.getContentResolver().insert(Uri.parse(REMINDERS_URI), values);
            // When the reminder insert fails, the method returns failure, but the event inserted
            // above stays in place.
            if (uri == null) {
                return RESULT_FAILURE;
            }
            return RESULT_SUCCESS;
        } catch (Exception e) {
            return RESULT_FAILURE;
        }
    }

    /**
     * 删除日历事件
     */
    public static int removeEvent(Context context, String title, String startDate, String endDate) {
        // Reads all events from all calendars and compares them in Java; only the first row that
        // matches the title, start and end is deleted.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, null, null, null);
        try {
            if (eventCursor == null) {
                return RESULT_FAILURE;
            }
            if (eventCursor.getCount() > 0) {
                // The dates are turned into millisecond strings so they can be compared with
                // DTSTART and DTEND, which are read with getString.
                startDate = "" + parseDate(startDate).getTime();
                endDate = "" + parseDate(endDate).getTime();
                eventCursor.moveToFirst();

                do {
                    String exitsEventName = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String exitsEventStartTime = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    String exitsEventEndTime = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTEND));

                    // A row matches only when the title is non-empty and equal to the row's title,
                    // and the row's start and end are non-empty and equal to the converted inputs.
                    if (!TextUtils.isEmpty((CharSequence) title) && title.equals(exitsEventName) &&
                            !TextUtils.isEmpty((CharSequence) exitsEventStartTime) && startDate.equals(exitsEventStartTime) &&
                            !TextUtils.isEmpty((CharSequence) exitsEventEndTime) && endDate.equals(exitsEventEndTime)) {
                        int eventId = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
                        // The row URI with the event id appended targets that single event for
                        // delete.
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), eventId);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        if (rows == -1) {
                            return RESULT_FAILURE;
                        }
                        return RESULT_SUCCESS;
                    }
                } while (eventCursor.moveToNext());
            }
            // Reached when the table has no rows or no row matches.
            return RESULT_FAILURE;
        } catch (Exception e) {
            return RESULT_FAILURE;
        } finally {
            // The cursor is closed on every exit, including the early returns inside the loop.
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    /**
     * 是否存在日历事件
     */
    public static int hasEvent(Context context, String title, String startDate, String endDate) {
        // Uses the same full scan and matching as removeEvent, but only reports whether a match
        // exists and changes nothing.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, null, null, null);
        try {
            if (eventCursor == null) {
                return RESULT_FAILURE;
            }
            if (eventCursor.getCount() > 0) {
                startDate = "" + parseDate(startDate).getTime();
                endDate = "" + parseDate(endDate).getTime();
                eventCursor.moveToFirst();

                do {
                    String exitsEventName = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String exitsEventStartTime = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    String exitsEventEndTime = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTEND));

                    if (!TextUtils.isEmpty((CharSequence) title) && title.equals(exitsEventName) &&
                            !TextUtils.isEmpty((CharSequence) exitsEventStartTime) && startDate.equals(exitsEventStartTime) &&
                            !TextUtils.isEmpty((CharSequence) exitsEventEndTime) && endDate.equals(exitsEventEndTime)) {
                        return RESULT_SUCCESS;
                    }
                } while (eventCursor.moveToNext());
            }
            return RESULT_FAILURE;
        } catch (Exception e) {
            return RESULT_FAILURE;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    public static Date parseDate(String date) {
        // A new formatter is built on each call. The pattern stops at minutes and uses the default
        // time zone, so seconds and milliseconds of the result are zero.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match.
        Date newDate = simpleDateFormat.parse(date, new ParsePosition(0));
        return newDate;
    }
}
