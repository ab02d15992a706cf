package com.meituan.android.yoda.model.behavior.collection;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.yoda.model.behavior.entry.AccelSample;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.ScrollEntry;
import com.meituan.android.yoda.model.behavior.entry.ValueEntry;
import com.meituan.android.yoda.model.behavior.tool.DataEncoder;

import java.util.ArrayDeque;
import java.util.List;

/**
 * What the user did during a verification, for the server to tell a person from a script: the
 * touch paths, the clicks (where, on what), the text typed into each input and the motion of the
 * device. Each kind keeps its latest entries only. {@link #encode()} packs it all.
 */
public class BehaviorCollector {

    static final int MAX_TOUCHES = 60;
    static final int MAX_CLICKS = 15;
    static final int MAX_INPUTS = 15;
    static final int MAX_ACCELS = 60;

    private static final BehaviorCollector INSTANCE = new BehaviorCollector();

    private final ArrayDeque<ScrollEntry> touches = new ArrayDeque<>();
    private final ArrayDeque<ValueEntry> clicks = new ArrayDeque<>();
    private final ArrayDeque<AccelSample> accels = new ArrayDeque<>();
    private final MergeQueue<InputEntry> inputs = new MergeQueue<>(MAX_INPUTS);

    public static BehaviorCollector getInstance() {
        return INSTANCE;
    }

    /** One touch path: each event where it was, how many fingers, and when. */
    public synchronized void addTouchEvents(List<MotionEvent> events) {
        for (MotionEvent event : events) {
            add(touches, ScrollEntry.obtain(event.getRawX(), event.getRawY(), event.getPointerCount(),
                    event.getEventTime()), MAX_TOUCHES);
        }
    }

    /** A click at the event, on the view (its text when it shows one). */
    public synchronized void addClick(View target, MotionEvent event) {
        String text = target instanceof TextView ? String.valueOf(((TextView) target).getText()) : null;
        add(clicks, ValueEntry.obtain(event.getRawX(), event.getRawY(), text, target == null ? 0 : target.getId()),
                MAX_CLICKS);
    }

    /** Text typed into the input numbered order; typing in the same input merges into one entry. */
    public synchronized void addInput(CharSequence text, int order) {
        inputs.add(InputEntry.obtain(text, order, System.currentTimeMillis()));
    }

    public synchronized void addAcceleration(float x, float y, float z) {
        add(accels, AccelSample.obtain(x, y, z, System.currentTimeMillis()), MAX_ACCELS);
    }

    private static <T extends com.meituan.android.yoda.interfaces.Cancellable> void add(ArrayDeque<T> queue, T entry,
                                                                                        int max) {
        queue.addLast(entry);
        while (queue.size() > max) {
            queue.removeFirst().recycle();
        }
    }

    /**
     * Everything collected, as "touch=...&click=...&input=...&accel=...&gesture=..." (each a list of
     * its entries; gesture the counts of clicks, slides and skipped moves), deflated and encrypted. "" when nothing was collected.
     */
    public synchronized String encode() {
        if (touches.isEmpty() && clicks.isEmpty() && accels.isEmpty() && inputs.size() == 0) {
            return "";
        }
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("touch", join(touches));
        params.put("click", join(clicks));
        params.put("input", join(inputs.snapshot()));
        params.put("accel", join(accels));
        params.put("gesture", com.meituan.android.yoda.model.behavior.BehaviorReporter.summary());
        return DataEncoder.encodeParams(params);
    }

    private static String join(Iterable<?> entries) {
        StringBuilder sb = new StringBuilder("[");
        for (Object entry : entries) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(entry);
        }
        return sb.append(']').toString();
    }

    /** Drops everything collected; the entries go back to their pools. */
    public synchronized void reset() {
        for (ScrollEntry e : touches) {
            e.recycle();
        }
        touches.clear();
        for (ValueEntry e : clicks) {
            e.recycle();
        }
        clicks.clear();
        for (AccelSample e : accels) {
            e.recycle();
        }
        accels.clear();
        inputs.clear();
    }
}
