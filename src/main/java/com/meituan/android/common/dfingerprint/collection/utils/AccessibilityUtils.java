/*
 * Reports accessibility state for the fingerprint. Both public methods go through manager(), which
 * gives null for a null context or a missing service. In that case each method answers its empty
 * value (false or "") rather than failing.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/** Whether accessibility services run, and which (they can drive the UI in place of a person). */
public class AccessibilityUtils {

    public static boolean isAccessibilityEnable(Context context) {
        AccessibilityManager manager = manager(context);
        // A null manager counts as disabled. Otherwise isEnabled is true when at least one
        // accessibility service is on.
        return manager != null && manager.isEnabled();
    }

    /** The ids of the enabled accessibility services, joined by ','; "" when none. */
    public static String getAccessibilityInfos(Context context) {
        AccessibilityManager manager = manager(context);
        if (manager == null) {
            return "";
        }
        // FEEDBACK_ALL_MASK asks for services of every feedback type, so no enabled service is
        // left out by kind.
        List<AccessibilityServiceInfo> services =
                manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        StringBuilder ids = new StringBuilder();
        if (services != null) {
            for (AccessibilityServiceInfo service : services) {
                // A comma goes before each id except the first. For example, services A and B give
                // "A,B".
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(service.getId());
            }
        }
        return ids.toString();
    }

    private static AccessibilityManager manager(Context context) {
        return context == null ? null : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
