package com.meituan.android.yoda.model.behavior;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.meituan.android.yoda.model.behavior.collection.BehaviorCollector;
import com.meituan.android.yoda.model.behavior.entry.AccelSample;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.ScrollEntry;
import com.meituan.android.yoda.model.behavior.entry.ValueEntry;
import com.meituan.android.yoda.model.behavior.tool.ActivityTracker;
import com.meituan.android.yoda.model.behavior.tool.TouchRecorder;
import com.meituan.android.yoda.model.behavior.tool.TouchTargetFinder;
import com.meituan.android.yoda.model.behavior.tool.WindowCallbackInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the verification screens hand the user's behavior to the collector: while a page shows,
 * its touches and the device motion are recorded; inputs and dialogs are added as they come.
 */
public final class BehaviorHelper {

    private static final List<Integer> inputIds = new ArrayList<>();

    private BehaviorHelper() {
    }

    /** A verification page shows: its touches and the device's motion are recorded. */
    public static void onPageResume(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowCallbackInstaller.install(activity.getWindow());
        ActivityTracker.startMonitoring(activity);
    }

    /** The page goes away: the motion sensor stops. */
    public static void onPagePause(Activity activity) {
        ActivityTracker.stopMonitoring(activity);
    }

    /** The touches on a dialog's window are recorded too. */
    public static void watch(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            WindowCallbackInstaller.install(dialog.getWindow());
        }
    }

    /** The text now in the input view; each input keeps its own place in the order. */
    public static synchronized void recordInput(View input, CharSequence text) {
        int id = input == null ? View.NO_ID : input.getId();
        int order = inputIds.indexOf(id);
        if (order < 0) {
            inputIds.add(id);
            order = inputIds.size() - 1;
        }
        BehaviorCollector.getInstance().addInput(text, order);
    }

    /** The behavior collected so far, packed for the server. */
    public static String getBehavior() {
        return BehaviorCollector.getInstance().encode();
    }

    /** The verification ended: everything collected and watched is let go. */
    public static synchronized void clear() {
        inputIds.clear();
        BehaviorCollector.getInstance().reset();
        BehaviorReporter.reset();
        TouchRecorder.reset();
        TouchTargetFinder.clearFields();
        ActivityTracker.reset();
        AccelSample.clearPool();
        InputEntry.clearPool();
        ScrollEntry.clearPool();
        ValueEntry.clearPool();
    }
}
