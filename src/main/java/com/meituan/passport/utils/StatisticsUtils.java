/*
 * Writes click, view and page-view events to the "group" statistics channel. Each method returns
 * at once when Statistics is not initialized. Click and view events name the page with a key built
 * here from the object's class and hash. Page views use AppUtil's key instead, so the two keys for
 * one page object need not match.
 */
package com.meituan.passport.utils;

import android.support.annotation.RestrictTo;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class StatisticsUtils {

    static {
        PaladinResources.register("1ae458eca98fc6d430fcaff5d672ec2c");
    }

    /**
     * Sends null as the extra data map; writeModelClickWithMap is the variant that carries lab.
     */
    public static void writeModelClick2(Object pageObj, String modelName, String action) {
        if (!Statistics.isInitialized()) {
            return;
        }
        String page = buildPageKey(pageObj);
        Statistics.getChannel("group").writeModelClick(page, modelName, null, action);
    }

    /**
     * lab is passed through as the event's extra fields without any change here.
     */
    public static void writeModelClickWithMap(Object pageObj, String modelName, String action, Map<String, Object> lab) {
        if (!Statistics.isInitialized()) {
            return;
        }
        String page = buildPageKey(pageObj);
        Statistics.getChannel("group").writeModelClick(page, modelName, lab, action);
    }

    /**
     * Same as writeModelClick2 but records a view event, again with no extra map.
     */
    public static void writeModelView2(Object pageObj, String modelName, String action) {
        if (!Statistics.isInitialized()) {
            return;
        }
        String page = buildPageKey(pageObj);
        Statistics.getChannel("group").writeModelView(page, modelName, null, action);
    }

    public static void writeModelViewWithMap(Object pageObj, String modelName, String action, Map<String, Object> lab) {
        if (!Statistics.isInitialized()) {
            return;
        }
        String page = buildPageKey(pageObj);
        Statistics.getChannel("group").writeModelView(page, modelName, lab, action);
    }

    public static void writePageView2(Object pageObj, String modelName, Map<String, Object> lab) {
        if (!Statistics.isInitialized()) {
            return;
        }
        // Page views use AppUtil.generatePageInfoKey, not buildPageKey.
        String page = AppUtil.generatePageInfoKey(pageObj);
        Statistics.getChannel("group").writePageView(page, modelName, lab);
    }

    /**
     * Builds the simple class name followed by hashCode, e.g. a LoginActivity instance hashing to
     * 12345 gives "LoginActivity12345". A null object gives an empty string, which is still sent
     * as the page.
     */
    private static String buildPageKey(Object pageObj) {
        return pageObj == null ? "" : (pageObj.getClass().getSimpleName() + pageObj.hashCode());
    }
}
