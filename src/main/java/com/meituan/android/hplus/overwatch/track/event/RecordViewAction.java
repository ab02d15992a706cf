/*
 * One recorded user action or screenshot, saved through ActionStore as a JSON line. Action codes 0
 * to 6 and subtype names are converted both ways by two switch methods; any name not listed gives
 * ACTION_UNKNOWN and any other code gives "unknown", which maps back to ACTION_UNKNOWN, so every
 * code from 0 to 6 survives a round trip.
 */
package com.meituan.android.hplus.overwatch.track.event;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class RecordViewAction {

    /**
     * Value for type on user-action records; ScreenshotUtil writes "screenshot" instead, so type
     * tells the two kinds of record apart.
     */
    public static final String TYPE = "userAction";

    public static final int ACTION_UNKNOWN = 0;

    public static final int ACTION_CLICK = 1;

    public static final int ACTION_LONG_CLICK = 2;

    public static final int ACTION_SCROLL = 3;

    public static final int ACTION_EDIT = 4;

    public static final int ACTION_MOTION_EVENT = 5;

    public static final int ACTION_KEY_EVENT = 6;

    /**
     * With SOURCE retention the annotation is dropped after compilation, so nothing checks the int
     * at runtime and getSubTypeName accepts any value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewAction {
    }

    public String type;
    public String subType;
    public String page;
    /**
     * ScreenshotUtil fills this with SystemClock.uptimeMillis, which is time since boot and not
     * wall-clock time.
     */
    public long time;
    public String loc;
    /**
     * Free text payload; for screenshot records it holds the Base64-encoded JPEG.
     */
    public String value;
    public RecordViewActionArgs args;
    public String xPath;

    static {
        com.meituan.android.paladin.b.a("5dd5d621a51eaa140a58a84489be86c8");
    }

    public static int getViewActionBySubTypeName(String name) {
        // A String switch calls hashCode on the name, so null throws NullPointerException instead
        // of giving ACTION_UNKNOWN; matching is case-sensitive, so "Tap" gives ACTION_UNKNOWN.
        switch (name) {
            case "tap":
                return ACTION_CLICK;
            case "longPress":
                return ACTION_LONG_CLICK;
            case "scroll":
                return ACTION_SCROLL;
            case "input-input":
                return ACTION_EDIT;
            case "motion":
                return ACTION_MOTION_EVENT;
            case "key-back":
                return ACTION_KEY_EVENT;
            default:
                return ACTION_UNKNOWN;
        }
    }

    public static String getSubTypeName(@ViewAction int action) {
        switch (action) {
            case ACTION_CLICK:
                return "tap";
            case ACTION_LONG_CLICK:
                return "longPress";
            case ACTION_SCROLL:
                return "scroll";
            case ACTION_EDIT:
                return "input-input";
            case ACTION_MOTION_EVENT:
                return "motion";
            case ACTION_KEY_EVENT:
                return "key-back";
            default:
                return "unknown";
        }
    }

    /**
     * args is not printed, so two actions that differ only in args give the same text.
     */
    @Override
    public String toString() {
        return "type = " + type
                + ", subType = " + subType
                + ", page = " + page
                + ", time = " + time
                + ", loc = " + loc
                + ", value = " + value
                + ", xPath = " + xPath;
    }
}
