/*
 * Turns user actions and whitelisted network requests into RecordViewAction objects saved to the
 * action store. recordMotion queues every touch event, records the target view on DOWN, and on UP
 * or CANCEL waits two frames. If a click, long press, scroll or code 4 has not cleared the queue
 * by then, the main-thread handler calls recordAction with code 7, saving the gesture as moves.
 * recordAction dispatches action codes, recordKey saves back presses, and recordRequest filters
 * requests by host and path. All state is static and shared.
 */
package com.meituan.android.hplus.overwatch.track.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.hplus.overwatch.track.event.KeyEventConverter;
import com.meituan.android.hplus.overwatch.track.event.MotionEventConverter;
import com.meituan.android.hplus.overwatch.track.event.RecordMotionEvent;
import com.meituan.android.hplus.overwatch.track.event.RecordViewAction;
import com.meituan.android.hplus.overwatch.track.event.RecordViewActionArgs;
import com.meituan.android.hplus.overwatch.track.net.NetRequestInfo;
import com.meituan.android.hplus.overwatch.track.store.ActionStoreHolder;
import com.meituan.android.hplus.overwatch.track.util.ScreenshotUtil;
import com.meituan.android.hplus.overwatch.track.util.ViewUtil;
import com.meituan.android.hplus.overwatch.track.window.WindowMonitor;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Recorder {

    /**
     * Marks int parameters carrying recordAction's codes; it has source retention and no values,
     * so it checks nothing at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    private static Handler handler;
    /**
     * Motion events since the last clear; scheduleClickFrame compares the identity of the head
     * element to detect whether the gesture was consumed.
     */
    private static Queue<RecordMotionEvent> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Held weakly so this static field does not keep the touched view alive.
     */
    private static WeakReference<View> targetView;
    /**
     * viewLocation, viewSize and xPath snapshot the target at DOWN time; recordMoves uses them to
     * compute relative positions.
     */
    private static int[] viewLocation = new int[2];
    private static int[] viewSize;
    private static String xPath;

    /**
     * The WebView scroll position saved by code 3, compared by code 5 to skip scrolls that did not
     * move.
     */
    private static int scrollX = 0;
    private static int scrollY = 0;
    public static volatile boolean enabled = true;

    static {
        b.a("288df91d01644fd39928700db7e20a28");
    }

    private Recorder() {
    }

    public static void recordAction(View view, @Action int action) {
        // Every code is ignored unless user-action tracking is on; recordMotion, recordKey and
        // recordRequest do not check this switch.
        if (!TrackConfig.getInstance().isUserActionEnabled()) {
            return;
        }
        ensureHandler();
        switch (action) {
            case 1: // 点击
                // A click drops the queued gesture and any pending replay message, so the same
                // touch is not also saved as moves.
                eventQueue.clear();
                handler.removeMessages(1);
                recordClick(view);
                break;
            case 2: // 长按
                eventQueue.clear();
                handler.removeMessages(1);
                recordLongPress(view);
                break;
            case 6: // 文本输入
                recordTextInput(view);
                break;
            case 7: // 位移事件
                // Code 7 arrives from the handler; the queue is saved and then cleared so the next
                // gesture starts empty.
                recordMoves(view, eventQueue);
                eventQueue.clear();
                break;
            case 5: // 滚动
                // A WebView scroll is skipped when the position equals the one saved by the last
                // code 3.
                if (view instanceof WebView
                        && view.getScrollX() == scrollX
                        && view.getScrollY() == scrollY) {
                    // 滚动位置未变化的 WebView 不记录
                    break;
                }
                eventQueue.clear();
                handler.removeMessages(1);
                recordScroll(view);
                break;
            case 3:
                // 记录 WebView 当前的滚动位置
                if (view instanceof WebView) {
                    scrollX = view.getScrollX();
                    scrollY = view.getScrollY();
                }
                break;
            case 4:
                // Code 4 discards the pending gesture without saving anything.
                eventQueue.clear();
                handler.removeMessages(1);
                break;
            default:
                break;
        }
    }

    public static void recordMotion(MotionEvent ev) {
        ensureHandler();
        // The event is queued before the switch, so the DOWN and UP events themselves are part of
        // the saved gesture.
        RecordMotionEvent event = MotionEventConverter.toRecordMotionEvent(ev);
        eventQueue.add(event);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                captureTarget(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If no target was found at DOWN, or it has been collected, the gesture is dropped
                // instead of scheduled.
                if (targetView != null && targetView.get() != null) {
                    scheduleClickFrame(targetView.get());
                } else {
                    eventQueue.clear();
                }
                break;
            default:
                break;
        }
    }

    public static void recordKey(KeyEvent event) {
        recordBackKey(event);
    }

    public static void recordRequest(NetRequestInfo requestInfo) {
        if (requestInfo == null) {
            return;
        }
        // A request passes only if its host is a whitelist key and one of that host's patterns
        // matches the whole path: with patterns ["/v1/.*"], "/v1/list" passes and "/v2/list" does
        // not.
        boolean allow = false;
        try {
            URI uri = new URI(requestInfo.key);
            String host = uri.getHost();
            String path = uri.getPath();
            Map<String, List<String>> urlWhitelist = TrackConfig.getInstance().getUrlWhitelist();
            if (urlWhitelist.get(host) != null) {
                for (String pathPattern : urlWhitelist.get(host)) {
                    // Patterns are compiled again on every request.
                    Pattern pattern = Pattern.compile(pathPattern);
                    Matcher matcher = pattern.matcher(path);
                    if (matcher.matches()) {
                        allow = true;
                        break;
                    }
                }
            }
        } catch (URISyntaxException e) {
            // A malformed URI leaves allow false, so the request is not saved.
            e.printStackTrace();
        }
        if (allow) {
            final RecordViewAction action = new RecordViewAction();
            action.subType = requestInfo.key;
            action.type = "request";
            action.value = requestInfo.value;
            // Unlike user actions, this save runs on the calling thread, and the page comes from
            // getResumedActivityName.
            action.time = SystemClock.uptimeMillis();
            action.page = WindowMonitor.getInstance().getResumedActivityName();
            ActionStoreHolder.getStore().save(action);
        }
    }

    private static void ensureHandler() {
        if (handler == null) {
            // Bound to the main looper, so the code 7 replay always runs on the main thread; only
            // what == 1 is handled.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        recordAction((View)msg.obj, 7);
                    }
                }
            };
        }
    }

    private static void scheduleClickFrame(View view) {
        // The message and its view are prepared now, but sent only if the check two frames later
        // passes.
        final Message message = Message.obtain(handler, 1);
        final RecordMotionEvent peekedEvent = eventQueue.peek();
        message.obj = view;
        // 两帧之后若队首事件未变化，再发送消息
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        // Two nested frame callbacks give click, long-press and scroll handling
                        // time to clear the queue; if the head is still the same event, the
                        // gesture is replayed, and otherwise the message is dropped.
                        if (peekedEvent == eventQueue.peek()) {
                            handler.sendMessage(message);
                        }
                    }
                });
            }
        });
    }

    private static void captureTarget(MotionEvent event) {
        // Raw coordinates are screen-relative, which is what ViewUtil.findViewAt receives here.
        int[] location = new int[]{(int)event.getRawX(), (int)event.getRawY()};
        View target = ViewUtil.findViewAt(location);
        if (target != null) {
            targetView = new WeakReference<>(target);
            // Writes into the shared static array; the location is relative to the window, not the
            // screen.
            target.getLocationInWindow(viewLocation);
            viewSize = new int[]{target.getMeasuredWidth(), target.getMeasuredHeight()};
            xPath = ViewUtil.getViewPath(target);
        }
    }

    private static void recordClick(View target) {
        // An optional screenshot of the root view comes first; the action is then built at once,
        // and only the save is passed to Jarvis.b().execute.
        if (TrackConfig.getInstance().isMotionEnabled()) {
            ScreenshotUtil.takeScreenshot(target.getRootView());
        }
        final RecordViewAction action = buildAction(target, 1);
        Jarvis.b().execute(new Runnable() {
            @Override
            public void run() {
                ActionStoreHolder.getStore().save(action);
            }
        });
    }

    private static void recordLongPress(View target) {
        if (TrackConfig.getInstance().isMotionEnabled()) {
            ScreenshotUtil.takeScreenshot(target.getRootView());
        }
        final RecordViewAction action = buildAction(target, 2);
        Jarvis.b().execute(new Runnable() {
            @Override
            public void run() {
                ActionStoreHolder.getStore().save(action);
            }
        });
    }

    private static void recordTextInput(View target) {
        // Text input is recorded only for EditText; other views are ignored.
        if (target instanceof EditText) {
            if (TrackConfig.getInstance().isMotionEnabled()) {
                ScreenshotUtil.takeScreenshot(target.getRootView());
            }
            final RecordViewAction action = buildAction(target, 4);
            Jarvis.b().execute(new Runnable() {
                @Override
                public void run() {
                    ActionStoreHolder.getStore().save(action);
                }
            });
        }
    }

    private static void recordScroll(View target) {
        // Any exception, such as a missing adapter or child, drops this scroll record silently.
        try {
            final RecordViewAction action = buildAction(target, 3);
            RecordViewActionArgs args = new RecordViewActionArgs();
            if (target instanceof WebView || target instanceof ScrollView) {
                // WebView 和 ScrollView 只记录滚动距离
                args.scrollDistance = new int[]{target.getScrollX(), target.getScrollY()};
            } else if (target instanceof AbsListView) {
                AbsListView list = (AbsListView)target;
                args.firstVisibleViewPosition = list.getFirstVisiblePosition();
                args.lastVisibleViewPosition = list.getLastVisiblePosition();
                // This is a header when position 0 is first visible and its top is at or below the
                // top padding: with paddingTop 8, child Y 8 counts and Y -20 does not.
                if (args.firstVisibleViewPosition == 0
                        && list.getChildAt(0).getY() >= list.getPaddingTop()) {
                    args.scrollToHeader = true;
                }
                // A footer needs no header, the adapter's last item visible, and that last child
                // fully visible according to ViewUtil.
                if (!args.scrollToHeader && args.lastVisibleViewPosition >= list.getAdapter().getCount() - 1) {
                    if (ViewUtil.isFullyVisible(list.getChildAt(list.getChildCount() - 1))) {
                        args.scrollToFooter = true;
                    }
                }
            } else if (target instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView)target;
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // Header and footer are computed only for vertical orientation; horizontal lists
                // keep only the first and last positions.
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)manager;
                    args.firstVisibleViewPosition = layoutManager.findFirstVisibleItemPosition();
                    args.lastVisibleViewPosition = layoutManager.findLastVisibleItemPosition();
                    if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
                        if (args.firstVisibleViewPosition == 0) {
                            // Index 0 is used because the first visible position is 0 at this
                            // point.
                            View firstChild = manager.getChildAt(args.firstVisibleViewPosition);
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)firstChild.getLayoutParams();
                            if (firstChild.getY() >= layoutManager.getPaddingTop() + layoutParams.topMargin) {
                                args.scrollToHeader = true;
                            }
                        }
                        if (!args.scrollToHeader) {
                            // A footer is reached when the last completely visible item is the
                            // final one: with 20 items, position 19 qualifies.
                            if (layoutManager.findLastCompletelyVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                                args.scrollToFooter = true;
                            }
                        }
                    }
                } else if (manager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)manager;
                    // Takes the first per-span first-visible entry and the largest per-span
                    // last-visible entry. With two spans, [0, 1] and [8, 9] give 0 and 9.
                    args.firstVisibleViewPosition = layoutManager.findFirstVisibleItemPositions(null)[0];
                    int[] lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);
                    args.lastVisibleViewPosition = maxOf(lastVisiblePositions);
                    if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
                        if (args.firstVisibleViewPosition == 0) {
                            View firstChild = manager.getChildAt(args.firstVisibleViewPosition);
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)firstChild.getLayoutParams();
                            if (firstChild.getY() >= recyclerView.getPaddingTop() + layoutParams.topMargin) {
                                args.scrollToHeader = true;
                            }
                        }
                        // A footer is reached when any span's last completely visible entry
                        // reaches the final item.
                        int[] lastCompletelyVisiblePositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
                        if (!args.scrollToHeader) {
                            if (lastCompletelyVisiblePositions.length > 0 &&
                                    maxOf(lastCompletelyVisiblePositions) >= recyclerView.getAdapter().getItemCount() - 1) {
                                args.scrollToFooter = true;
                            }
                        }
                    }

                }
            } else {
                // Other views record only their scroll offsets.
                args.scrollDistance = new int[]{target.getScrollX(), target.getScrollY()};
            }
            action.args = args;
            Jarvis.b().execute(new Runnable() {
                @Override
                public void run() {
                    ActionStoreHolder.getStore().save(action);
                }
            });
        } catch (Exception e) {
            // 忽略异常
        }
    }

    private static void recordMoves(View target, Queue<RecordMotionEvent> queue) {
        // The screenshot is taken before the empty check, so it happens even when nothing is
        // saved.
        if (TrackConfig.getInstance().isMotionEnabled()) {
            ScreenshotUtil.takeScreenshot(target.getRootView());
        }
        if (queue.isEmpty() || targetView == null || targetView.get() == null) {
            return;
        }
        // buildAction uses its own numbering: 1 click, 2 long press, 3 scroll, 4 text input, 5
        // moves, 6 back key.
        final RecordViewAction action = buildAction(target, 5);
        // 计算百分比位置，并把目标 view 的 xpath 放到按下事件里
        for (RecordMotionEvent event : queue) {
            float[] location = new float[]{event.x, event.y};
            // Positions are taken relative to the target's window location and size captured at
            // DOWN; a null result leaves the percentages unset.
            float[] percent = ViewUtil.computeRelativePosition(viewLocation, viewSize, location);
            if (percent != null) {
                event.percentX = percent[0];
                event.percentY = percent[1];
            }
            // Only the DOWN event carries the target's path; every other event gets an empty
            // string.
            if (event.action == MotionEvent.ACTION_DOWN) {
                event.xPath = xPath;
            } else {
                event.xPath = "";
            }
        }
        RecordViewActionArgs args = new RecordViewActionArgs();
        // Copied because recordAction clears eventQueue right after this returns; the event
        // objects themselves are shared.
        args.motionEvents = new ArrayList<>(queue);
        action.args = args;
        Jarvis.b().execute(new Runnable() {
            @Override
            public void run() {
                ActionStoreHolder.getStore().save(action);
            }
        });
    }

    private static void recordBackKey(KeyEvent event) {
        // Saved only for a tracked, uncanceled back key event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {
            // With a null target, the action has no path, text or location.
            final RecordViewAction action = buildAction(null, 6);
            RecordViewActionArgs args = new RecordViewActionArgs();
            args.keyEvent = KeyEventConverter.toJsonString(event);
            action.args = args;
            Jarvis.b().execute(new Runnable() {
                @Override
                public void run() {
                    ActionStoreHolder.getStore().save(action);
                }
            });
        }
    }

    private static RecordViewAction buildAction(View target, int action) {
        RecordViewAction saveAction = new RecordViewAction();
        saveAction.subType = RecordViewAction.getSubTypeName(action);
        saveAction.type = "userAction";
        // The page stays unset when no activity is resumed.
        if (WindowMonitor.getInstance().getResumedActivity() != null) {
            saveAction.page = WindowMonitor.getInstance().getResumedActivity().getClass().getName();
        }
        // Times use uptimeMillis, the milliseconds since boot excluding deep sleep, the same clock
        // as recordRequest.
        saveAction.time = SystemClock.uptimeMillis();
        if (target != null) {
            saveAction.xPath = ViewUtil.getViewPath(target);
            saveAction.value = ViewUtil.getViewText(target);
            saveAction.loc = ViewUtil.getViewCenter(target);
        }
        return saveAction;
    }

    private static int maxOf(int[] values) {
        // The array must have at least one element; [3,7,5] returns 7.
        int max = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }

}
