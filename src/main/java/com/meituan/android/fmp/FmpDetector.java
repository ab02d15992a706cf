/*
 * Detects the first meaningful paint (FMP) of an Activity by measuring how much of the visible
 * window is covered by drawn views. startMonitor resets per-page state and schedules a 20-second
 * timeout, and onActivityResumed wraps the window callback and registers a global-layout listener
 * on the decor view. On each layout pass the listener rebuilds a horizontal and a vertical mask,
 * walks the view tree breadth-first marking each content view's screen span, converts the masks to
 * percentages and asks FillRateJudge whether the layout stage is reached. Touch, text input,
 * timeout and page exit can also record FMP. Results and status codes go to FmpReporter, which
 * stopMonitor flushes before references are released.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.meituan.android.fmp.bean.FillRateJudgeBean;
import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.fmp.test.online.OnlineTestManager;
import com.meituan.android.fmp.utils.test.FillRateView;
import com.meituan.android.fmp.utils.test.FloatView;
import com.meituan.android.fmp.utils.test.FrameIntervalRecorder;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.hplus.diagnoseTool.picasso.PicassoDiagnoser;
import com.meituan.metrics.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 根据页面布局的填充率监测FMP
 */
public final class FmpDetector {
    static {
        PaladinResources.record("aea6705e09101aa3b846a53f6c29bd0c");
    }

    private static final String TAG = FmpDetector.class.getSimpleName();
    /**
     * 是否开启测试模式，供开发调试
     */
    public static boolean testMode = false;
    /**
     * Created lazily by getInstance and reused for every monitored page, so startMonitor must
     * reset all per-page state.
     */
    private static FmpDetector instance;
    /**
     * 不支持检测的View类型，出现在可见区域时放弃检测
     */
    private static Set<Class<? extends Object>> blockingClasses = new HashSet<>();
    /**
     * 容器，该类型的容器计算填充率时直接取本身而不是其子元素
     */
    private static Set<Class<? extends Object>> containerClasses = new HashSet<>();
    /**
     * 当前监测的界面
     */
    protected WeakReference<Activity> activityRef;
    /**
     * 当前页面开始监测的时间
     */
    public long startTime;
    /**
     * 测试时用于显示填充率的面板
     */
    public FillRateView fillRateView;
    /**
     * 调试view
     */
    public FloatView floatView;
    /**
     * 填充率判断数据
     */
    private FillRateJudgeBean judgeBean;
    /**
     * 当前页面的DecorView
     */
    private ViewGroup decorView;
    /**
     * 测试模式下使用的辅助工具
     */
    private FrameIntervalRecorder fillRateRecorder;
    /**
     * 定时器
     */
    private Handler handler;
    /**
     * Resolved with Class.forName in loadClassLists, so a name whose class is absent from the app
     * is skipped instead of failing.
     */
    private static final List<String> blockingClassNames = Arrays.asList("com.facebook.react.ReactRootView",
            "android.view.SurfaceView", "android.view.TextureView", "android.webkit.WebView");

    /**
     * 骨架屏的元素，计算fmp时不予考虑
     */
    private static final List<String> skeletonClassNames = Arrays.asList("com.meituan.android.mrn.component.skeleton.MrnSkeletonDrawerView");
    /**
     * A view of a listed type, or a subclass, is measured by scanViewTree as one block instead of
     * being descended into.
     */
    private static final List<String> containerClassNames = Arrays.asList("com.facebook.litho.ComponentHost");
    /**
     * 水平方向标记数组，值为1时填充，反之留白
     */
    private byte[] horizontalMask;
    /**
     * 垂直方向标记数组，值为1时填充，反之留白
     */
    private byte[] verticalMask;
    //可见区域rect
    private Rect visibleRect = new Rect();
    /**
     * 是否处于监测状态
     */
    private boolean active = false;
    /**
     * 布局阶段的fmp记录后设为true
     */
    private boolean layoutDone = false;
    /**
     * 交互阶段的fmp记录后设为true
     */
    private boolean interactionDone = false;
    /**
     * 配置中的页面不进行屏蔽检测
     */
    private boolean blockingDisabled;

    /**
     * Posted 20 seconds after startMonitor. If the page is still active, onTimeout judges the
     * current fill rate before monitoring stops.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isActive()) {
                onTimeout();
            }
            // Cleared even when isActive was already false, so layout passes after the timeout
            // return at the listener's first check.
            active = false;
        }
    };

    /**
     * 已添加文本监听的EditText
     */
    private HashSet<EditText> watchedEditTexts;
    /**
     * 页面开始监测时的时间，用于计算冷启动时长
     */
    public long appStartTime;

    /**
     * Runs on every global layout of the decor view while registered. Coverage is recomputed from
     * scratch on each pass rather than accumulated.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Any exception in a pass is caught and discarded, so a failure ends only that pass.
            try {
                // decorView stays null until onActivityResumed finds it, and judgeBean is null
                // after releaseResources.
                if (!active || decorView == null || judgeBean == null) {
                    return;
                }
                if (layoutDone && interactionDone) {
                    //两个阶段的fmp都已记录时不再计算填充率
                    return;
                }
                // Must run before scanViewTree: it refreshes visibleRect and supplies zeroed
                // masks, so spans marked on earlier passes do not carry over.
                updateVisibleRect();

                judgeBean.layoutCount++;
                // Reset so the node count covers only this pass. recordFmp reports this count
                // alongside the stage time.
                judgeBean.calculateNodesCount = 0;
                scanViewTree();

                computeFillRate();
                updateTestViews();
                // The layout stage is judged only until its FMP has been recorded; after that,
                // passes continue only while the interaction stage is pending.
                if (!layoutDone) {
                    reportLayoutStage();
                }
            } catch (Exception e) {

            }
        }
    };

    private FmpDetector() {
        //外部无法构造对象
    }

    public static FmpDetector getInstance() {
        if (instance == null) {
            instance = new FmpDetector();
        }
        return instance;
    }

    /**
     * 页面创建时调用，初始化监测状态
     */
    public void startMonitor(Activity activity) {
        // initState runs first because it resets blockingDisabled, which is then set from the
        // configured list.
        initState(activity);

        // The class sets are static HashSets, so reloading them for each page adds no duplicates.
        loadClassLists();
        loadContainerClasses();

        //某些页面无法检测屏蔽
        if (FmpHornConfig.unsupportedViewPagesWhiteList != null) {
            // Pages whose class name is in the configured list skip the blocking-view check in
            // scanViewTree. A null list leaves the check on.
            blockingDisabled = FmpHornConfig.unsupportedViewPagesWhiteList.contains(activity.getClass().getName());
        }
    }

    private void initState(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // startTime is wall-clock milliseconds and is the base of every FMP duration. appStartTime
        // is read separately for FmpReporter's cold-start calculation.
        startTime = System.currentTimeMillis();
        appStartTime = TimeUtil.now();

        OnlineTestManager.getInstance().setStartTime(startTime);

        active = true;
        layoutDone = false;
        this.interactionDone = false;
        this.blockingDisabled = false;

        // Cancels a timeout still pending from the previous page before the handler is replaced;
        // otherwise it would fire against this page's state.
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // A Handler created this way uses the calling thread's Looper, so startMonitor has to run
        // on a thread that has one.
        this.handler = new Handler();
        judgeBean = new FillRateJudgeBean();
        handler.postDelayed(timeoutTask, 20 * 1000);
        watchedEditTexts = new HashSet<>();
        // FmpReporter.setStatus always accepts 0, so this clears any code left from the previous
        // page and re-enables finishPage.
        FmpReporter.getInstance().setStatus(0);
        FmpReporter.getInstance().collectPageInfo(activity);

        initTestViews(activity);
        startDiagnose(activity);
    }

    /**
     * A diagnosis session starts only when PicassoDiagnoser reports a non-empty current page and
     * the activity has an intent. The intent's data string is passed on.
     */
    private void startDiagnose(Activity activity) {
        if (!TextUtils.isEmpty(PicassoDiagnoser.getCurrentPage()) && activity != null && activity.getIntent() != null) {
            PicassoDiagnoser.getInstance().onActivityAttached(activity);
            PicassoDiagnoser.getInstance().onDiagnoseStart(activity.getIntent().getDataString());
        }
    }

    private void initTestViews(Activity activity) {
        //开启测试模式时才会初始化测试view
        if (testMode) {
            fillRateView = new FillRateView(activity);
            floatView = new FloatView(activity);
            fillRateRecorder = new FrameIntervalRecorder();
        }
    }

    /**
     * 加载不支持检测的View类型，包括内置的和HORN下发的
     */
    private void loadClassLists() {
        //以下Class对象不可用时过滤
        for (int i = 0; i < blockingClassNames.size(); i++) {
            Class clazz = findClass(blockingClassNames.get(i));
            if (clazz != null) {
                blockingClasses.add(clazz);
            }
        }
        //动态下发的字段
        if (FmpHornConfig.unsupportedViewClasses != null) {
            // Class names from FmpHornConfig.unsupportedViewClasses are resolved the same way, so
            // unknown names are ignored.
            for (int i = 0; i < FmpHornConfig.unsupportedViewClasses.size(); i++) {
                Class clazz = findClass(FmpHornConfig.unsupportedViewClasses.get(i));
                if (clazz != null) {
                    blockingClasses.add(clazz);
                }
            }
        }
    }

    /**
     * Returns null when the class cannot be found. Only ClassNotFoundException is caught.
     */
    private Class findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void loadContainerClasses() {
        //以下类对象不可用时过滤
        for (int i = 0; i < containerClassNames.size(); i++) {
            Class clazz = findClass(containerClassNames.get(i));
            if (clazz != null) {
                containerClasses.add(clazz);
            }
        }
    }

    /**
     * 页面恢复时调用，记录跳转链并挂载窗口回调和布局监听
     */
    public void onActivityResumed(Activity activity) {
        // Recorded even when inactive, so the navigation count grows with every resumed activity.
        FmpReporter.getInstance().recordRoute(activity.getClass().getName());
        if (!isActive()) {
            return;
        }
        // Order matters: registerLayoutListener and startTestViews both need the decorView that
        // findDecorView sets.
        hookWindowCallback(activity);
        findDecorView(activity);
        registerLayoutListener();
        startTestViews();
    }

    /**
     * The instanceof check keeps repeated resumes from wrapping a wrapper. When the window has no
     * callback, the activity itself is wrapped.
     */
    private void hookWindowCallback(Activity activity) {
        Window.Callback callback = activity.getWindow().getCallback();
        if (callback == null || !(callback instanceof WindowCallbackWrapper)) {
            activity.getWindow()
                    .setCallback(new WindowCallbackWrapper(callback == null ? activity : callback));
        }
    }

    /**
     * When the window or its decor view is missing, or the decor view is not a ViewGroup,
     * decorView keeps its previous value.
     */
    private void findDecorView(Activity activity) {
        if (activity.getWindow() == null || activity.getWindow().getDecorView() == null
                || !(activity.getWindow().getDecorView() instanceof ViewGroup)) {
            return;
        }
        decorView = (ViewGroup) activity.getWindow().getDecorView();
    }

    private void registerLayoutListener() {
        if (decorView != null) {
            // Removing before adding ensures the listener is registered at most once across
            // repeated resumes.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void startTestViews() {
        if (testMode) {
            // Enables onDraw for the panel. It is added only when it has no parent, because adding
            // a view that already has a parent throws.
            fillRateView.setWillNotDraw(false);
            if (decorView != null && fillRateView.getParent() == null) {
                decorView.addView(fillRateView);
            }

            if (floatView != null && fillRateRecorder != null) {
                fillRateRecorder.start();
                floatView.show();
            }
        }
    }

    /**
     * 页面结束时调用，进行fmp上报，恢复状态等
     */
    public void stopMonitor(Activity activity) {
        // Only the page being monitored is finished; other activities return early. The order
        // matters: reportExit may record a page_exit FMP, finishPage sends it, and only then does
        // releaseResources reset the reporter's metrics and drop references.
        if (activityRef == null || activityRef.get() != activity) {
            return;
        }
        //处理统计点
        reportExit();
        //最后将监测到的数据上报
        FmpReporter.getInstance().finishPage();
        //释放资源，防止内存泄漏
        releaseResources();
        releaseTestViews();

        PicassoDiagnoser.getInstance().onDiagnoseEnd("page_exit", 0.0);
        PicassoDiagnoser.getInstance().reset();
    }

    /**
     * 页面退出时根据填充率判断是否记录fmp
     */
    private void reportExit() {
        // Nothing is judged if monitoring already stopped or both stages were recorded.
        if (!isActive() || judgeBean == null) {
            return;
        }
        handleStage(FillRateJudge.judgeLayoutFillRate(judgeBean));
    }

    /**
     * Stage 0 from FillRateJudge records FMP under page_exit. Stage 2 sets status 201, which
     * FmpReporter counts as a failure because it is at least 200. Other values are ignored.
     */
    private void handleStage(int stage) {
        switch (stage) {
            case 0:
                recordFmp("page_exit");
                break;
            case 2:
                FmpReporter.getInstance().setStatus(201);
                break;
            default:
                break;
        }
    }

    /**
     * 记录Fmp，在触摸、输入、布局、超时或页面退出时调用
     *
     * @param eventName 用于标记事件
     */
    private void recordFmp(String eventName) {
        // Does nothing after releaseResources has nulled judgeBean.
        if (judgeBean == null) {
            return;
        }
        // A null name becomes empty, which maps to no event type, so neither stage flag changes.
        if (eventName == null) {
            eventName = "";
        }
        // FMP时间为最后一次填充率增长的时间减去开始时间
        float fmpTime = judgeBean.lastLayoutTime - startTime;
        // isInteraction becomes true once either stage has been recorded. Only the first call per
        // page sets the reporter's FMP time and stage tag, and later calls only fill in the other
        // stage. Example: if the last coverage growth was 1500 ms after start, the first call
        // records 1500 under its event name.
        boolean isInteraction = layoutDone || interactionDone;
        if (activityRef != null && activityRef.get() != null && !isInteraction) {
            String stageTag = FillRateJudge.buildEventTag(eventName);
            FmpReporter.getInstance().setReachFmpStage(stageTag);
            FmpReporter.getInstance().recordFmpTime(activityRef.get(), eventName, fmpTime);

            if (testMode && floatView != null) {
                getInstance().floatView.setFmp(stageTag, fmpTime);
            }
            if (!TextUtils.isEmpty(PicassoDiagnoser.getCurrentPage())) {
                PicassoDiagnoser.getInstance().onDiagnoseEnd(eventName, fmpTime);
            }
        }

        // Touch and text input (edit_text_focus) belong to the interaction stage; layout,
        // page_exit and timeout belong to the layout stage.
        int eventType = -1;
        switch (eventName) {
            default:
                break;
            case "edit_text_focus":
                eventType = 1;
                break;
            case "touch":
                eventType = 0;
                break;
            case "layout":
                eventType = 2;
                break;
            case "page_exit":
                eventType = 3;
                break;
            case "timeout":
                eventType = 4;
                break;
        }
        switch (eventType) {
            case 0:
            case 1:
                // Each stage is recorded at most once per page because its flag is set right after
                // reporting.
                if (!interactionDone) {
                    FmpReporter.getInstance()
                            .setInteractionTime(fmpTime, judgeBean.calculateNodesCount);
                    interactionDone = true;
                    if (testMode && floatView != null) {
                        floatView.setFmpByInteraction(fmpTime, judgeBean.calculateNodesCount);
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
                if (!layoutDone) {
                    FmpReporter.getInstance()
                            .setFirstScreenTime(fmpTime, judgeBean.calculateNodesCount);
                    layoutDone = true;
                    if (testMode && floatView != null) {
                        floatView.setFmpByLayout(fmpTime, judgeBean.calculateNodesCount);
                    }
                }
                break;
        }
    }

    /**
     * Cancels the timeout, detaches the fill-rate panel and the layout listener, then drops
     * per-page references. active becomes false, so touches and layouts are ignored until the next
     * startMonitor.
     */
    private void releaseResources() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (testMode && decorView != null && fillRateView != null) {
            decorView.removeView(fillRateView);
        }
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        handler = null;
        decorView = null;
        active = false;
        horizontalMask = null;
        verticalMask = null;
        FmpReporter.getInstance().reset();
        judgeBean = null;
        watchedEditTexts = null;
    }

    private void releaseTestViews() {
        if (floatView != null) {
            floatView.hide();
        }
        if (fillRateRecorder != null) {
            fillRateRecorder.stop();
        }
    }

    /**
     * Same stage handling as reportExit, but records FMP under the timeout event name.
     */
    private void onTimeout() {
        handleStageCode(FillRateJudge.judgeLayoutFillRate(judgeBean));
    }

    private void handleStageCode(int stageCode) {
        if (stageCode == 0) {
            recordFmp("timeout");
        } else if (stageCode == 2) {
            FmpReporter.getInstance().setStatus(201);
        }
    }

    /**
     * 更新可见区域矩形的参数
     */
    private void updateVisibleRect() {
        // The visible frame defines both the mask sizes and the origin for markFilledArea.
        // Example: a frame of 0,63,1080,1920 gives a 1080-byte horizontal mask and an 1857-byte
        // vertical mask.
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        int width = visibleRect.right - visibleRect.left;
        int height = visibleRect.bottom - visibleRect.top;
        // A new, zeroed mask is allocated only for a positive dimension. With zero width or
        // height, the previous mask, possibly null, is kept.
        if (width > 0) {
            horizontalMask = new byte[width];
        }
        if (height > 0) {
            verticalMask = new byte[height];
        }
    }

    /**
     * 遍历视图树
     */
    private void scanViewTree() {

        // Breadth-first walk: remove(0) takes the oldest queued group, and only ViewGroups are
        // expanded.
        ArrayList<View> nodeList = new ArrayList<>();
        nodeList.add(decorView);

        while (nodeList.size() != 0) {
            View currentView = nodeList.remove(0);
            //跳过不是ViewGroup的View
            if (!(currentView instanceof ViewGroup)) {
                continue;
            }
            ViewGroup viewGroup = (ViewGroup) currentView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                Rect viewBounds = getViewBounds(view);
                // Off-screen children are skipped along with their whole subtree.
                if (!Rect.intersects(viewBounds, visibleRect)) {
                    //跳过显示区域以外的视图的相关操作
                    continue;
                }

                // A blocking view stops the scan for good: status 204 is recorded and active is
                // cleared, so later passes and events are ignored.
                if (!blockingDisabled && isBlockingView(view)) {
                    FmpReporter.getInstance().setUnsupportedViews(view.getClass().getName());
                    FmpReporter.getInstance().setStatus(204);
                    active = false;
                    return;
                }
                // Invisible or contentless views are skipped; for a group, its children are then
                // never visited.
                if (!isVisibleContent(view)) {
                    continue;
                }

                // Ordinary groups are queued and their own bounds are not marked. Leaves and
                // container types are marked as a whole and counted.
                if (view instanceof ViewGroup && !isContainer(view)) {
                    nodeList.add(view);
                } else {
                    //填充程度判断
                    onViewDrawn(view);
                    markFilledArea(viewBounds);
                    judgeBean.calculateNodesCount++;
                }
            }
        }
    }

    /**
     * 计算View在屏幕上所占的矩形区域
     */
    private Rect getViewBounds(View view) {
        // Bounds come from getLocationOnScreen plus the view's current width and height.
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int left = locations[0];
        int top = locations[1];
        int right = locations[0] + view.getWidth();
        int bottom = locations[1] + view.getHeight();
        return new Rect(left, top, right, bottom);
    }

    /**
     * 某些容器类直接算做一个元素，不需要深入遍历
     */
    private boolean isContainer(View view) {
        return matchesAnyClass(containerClasses, view.getClass());
    }

    /**
     * Projects the view's bounds onto each axis relative to visibleRect and marks that span,
     * clamped to the mask range. Coverage is the union of spans on each axis, not a 2D area.
     * Example: with visibleRect.left 0 and a 1080-wide mask, a view from -100 to 500 marks indices
     * 0 to 499, and a view starting at 1200 clamps to 1080..1080 and marks nothing.
     */
    private void markFilledArea(Rect witness) {
        if (horizontalMask != null) {
            int areaLeft = Math.min(Math.max(witness.left - visibleRect.left, 0), horizontalMask.length);
            int areaRight = Math.max(Math.min(witness.right - visibleRect.left, horizontalMask.length), 0);
            if (areaLeft <= areaRight && areaLeft >= 0 && areaRight >= 0 && areaLeft <= horizontalMask.length && areaRight <= horizontalMask.length) {
                Arrays.fill(horizontalMask, areaLeft, areaRight, (byte) 1);
            }
        }
        if (verticalMask != null) {
            int areaTop = Math.min(Math.max(witness.top - visibleRect.top, 0), verticalMask.length);
            int areaBottom = Math.max(Math.min(witness.bottom - visibleRect.top, verticalMask.length), 0);
            if (areaTop <= areaBottom && areaTop >= 0 && areaBottom >= 0 && areaTop <= verticalMask.length && areaBottom <= verticalMask.length) {
                Arrays.fill(verticalMask, areaTop, areaBottom, (byte) 1);
            }
        }
    }

    /**
     * 计算两个方向的填充率并更新到judgeBean
     */
    private void computeFillRate() {
        int widthFillRate = computeFillPercent(horizontalMask);
        int heightFillRate = computeFillPercent(verticalMask);

        // Must run before the new rates are stored, because it compares them with the previous
        // pass's rates.
        updateLayoutTime(widthFillRate, heightFillRate);
        judgeBean.widthFillRate = widthFillRate;
        judgeBean.heightFillRate = heightFillRate;
    }

    /**
     * 根据一维的Mask计算百分比数
     */
    private int computeFillPercent(byte[] mask) {
        // Gives the share of marked entries as a whole percent, rounded down. A null or empty mask
        // gives 0. Example: 1000 of 1080 marked gives 100*1000/1080 = 92.
        if (mask == null || mask.length == 0) {
            return 0;
        }

        int fillSize = 0;
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 1) {
                fillSize++;
            }
        }

        return 100 * fillSize / mask.length;
    }

    /**
     * 更新最后一次布局填充率增加的时间
     */
    private void updateLayoutTime(int widthFillRate, int heightFillRate) {
        // The time is stamped when either axis rises. Passes where both rates stay equal or fall
        // keep the earlier time, so FMP marks the last coverage growth.
        if (judgeBean.widthFillRate < widthFillRate || judgeBean.heightFillRate < heightFillRate) {
            judgeBean.lastLayoutTime = System.currentTimeMillis();
        }
    }

    private void updateTestViews() {
        if (!testMode) {
            return;
        }
        if (floatView != null && !layoutDone && !interactionDone) {
            floatView.setFill(judgeBean.widthFillRate, judgeBean.heightFillRate);
        }

        if (fillRateView != null && !layoutDone && !interactionDone) {
            fillRateView.set(horizontalMask, verticalMask, visibleRect);
            fillRateView.invalidate();
        }
    }

    private void reportLayoutStage() {
        // Result 1 increments fillWeight in the bean, 0 records layout FMP, and other values do
        // nothing.
        handleStageType(FillRateJudge.judgeFillRate(judgeBean));
    }

    private void handleStageType(int stageType) {
        switch (stageType) {
            case 1:
                judgeBean.fillWeight++;
                break;
            case 0:
                recordFmp("layout");
                break;
            default:
                break;
        }
    }

    /**
     * 判断View是否为可见的有效内容
     */
    private boolean isVisibleContent(View view) {
        // Status bar and navigation bar backgrounds are never counted as page content.
        if (view == null
                || view.getId() == android.R.id.statusBarBackground
                || view.getId() == android.R.id.navigationBarBackground) {
            return false;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        //纯View和ViewStub没有绘制内容
        if ((view.getClass().equals(View.class) || view.getClass().equals(ViewStub.class))) {
            return false;
        }
        // An ImageView counts only once it has a drawable.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
            return false;
        }

        String viewClassName = (view.getClass().getName());
        // Skeleton placeholders are matched by exact class name, so subclasses are not excluded.
        if (skeletonClassNames.contains(viewClassName)) {
            return false;
        }
        return true;
    }

    /**
     * view绘制完成时进行信息的添加
     */
    private void onViewDrawn(View view) {
        //大面积View在1秒内完成绘制时记录状态
        if (isAboveFold(view) && System.currentTimeMillis() - startTime < 1000.0F) {
            // Status 101 when a view at least 80% of the visible height and 60% of its width
            // appears within 1000 ms of startTime. setStatus keeps the first non-zero code, so a
            // later code does not replace it.
            FmpReporter.getInstance().setStatus(101);
        }

        // Null after releaseResources, so no watchers are added once the page has finished.
        if (watchedEditTexts == null) {
            return;
        }

        // Each EditText gets one watcher per page, tracked in watchedEditTexts. Any text change
        // while active records interaction FMP under edit_text_focus.
        if (view instanceof EditText && !watchedEditTexts.contains(view)) {
            watchedEditTexts.add((EditText) view);
            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (isActive()) {
                        recordFmp("edit_text_focus");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * View的高度占可见区域80%以上且宽度占60%以上
     */
    private boolean isAboveFold(View view) {
        // Example: visible height 1857 and view height 1500 give 80.8; width 700 of 1080 gives
        // 64.8, so the view qualifies.
        int visibleHeight = visibleRect.bottom - visibleRect.top;
        int visibleWidth = visibleRect.right - visibleRect.left;
        if (view == null || visibleHeight <= 0 || visibleWidth <= 0) {
            return false;
        }
        float heightRatio = view.getHeight() * 100f / visibleHeight;
        float widthRatio = view.getWidth() * 100f / visibleWidth;
        return heightRatio >= 80 && widthRatio >= 60;
    }

    private boolean isBlockingView(View view) {
        //空判断
        if (verticalMask == null || verticalMask.length == 0) {
            return true;
        }
        // The ratio is a fraction of the visible height, not a percent, and is compared with
        // FmpHornConfig.thresholdForUnsupportedView. Example: 960/1857 gives about 0.52.
        float heightRatio = view.getHeight() * 1.0F / verticalMask.length;
        return matchesAnyClass(blockingClasses, view.getClass())
                && heightRatio >= FmpHornConfig.thresholdForUnsupportedView
                && view.getVisibility() == View.VISIBLE;
    }

    private boolean matchesAnyClass(Collection<Class<? extends Object>> classes,
                                    Class<? extends Object> subClass) {
        for (Class clazz : classes) {
            // isAssignableFrom makes subclasses of a listed class match too.
            if (clazz.isAssignableFrom(subClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户触摸时调用
     */
    public void onTouch() {
        // Exceptions are caught and dropped so a failure here does not propagate to the caller.
        try {
            if (!isActive()) {
                return;
            }
            handleTouch();
            reportTouchStage();
        } catch (Exception e) {

        }
    }

    private void handleTouch() {
        recordFmp("touch");
    }

    private void reportTouchStage() {
        // Runs after the touch has been recorded. If the layout judge returns 2, status 103 is
        // set, and it is kept only if no other code was set first.
        int stage = FillRateJudge.judgeLayoutFillRate(judgeBean);
        if (stage == 2) {
            FmpReporter.getInstance().setStatus(103);
        }
    }

    private boolean isActive() {
        // False once monitoring stopped (release, timeout or blocking view) or once both stages
        // have been recorded.
        return active && !(layoutDone && interactionDone);
    }
}
