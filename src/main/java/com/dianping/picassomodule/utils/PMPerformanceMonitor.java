/*
 * Records load and paint timing for one module script with a monitor service. Step events are
 * added to an event named after the page, and sampled PV records go out per stage. A run starts
 * explicitly or on the first step added, records each step number once, and ends on a painting
 * result or a failure. reset then clears the steps and renames the page event with a "refresh"
 * segment, so later runs are reported apart. A second event under a group name is driven by
 * pageStart, pageFinished and fetchModuleJsSuccess. Request and painting start times are kept for
 * the per-stage PV durations.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;
import com.meituan.android.time.SntpClock;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public final class PMPerformanceMonitor {

    private static final String CAT_MONITOR_TAG = "picassomodule.stat";
    /**
     * Prefix for the group event, which is keyed by page name instead of script name.
     */
    private static final String CAT_MONITOR_GROUP_TAG = "picassomodulevc.stat";

    private static final String EVENT_FETCH_JS = "fetch_js";
    private static final String EVENT_REQUEST = "request";
    private static final String EVENT_PAINTING = "painting";

    private static final int STEP_REQUEST_START = 2;
    private static final int STEP_REQUEST_SUCCESS = 3;
    private static final int STEP_PAINTING_START = 4;
    private static final int STEP_PAINTING_FINISH = 5;
    private static final int STEP_FETCH_JS_START = 6;
    private static final int STEP_FETCH_JS_SUCCESS = 7;
    /**
     * Shares its value with STEP_REQUEST_SUCCESS but is added only to the group event and never
     * enters mSteps, so the two do not clash.
     */
    private static final int STEP_PAGE_FINISH = 3;

    private static final int STEP_FETCH_MODULE_JS_SUCCESS = 1;
    /**
     * Also added to the group event, while STEP_FETCH_MODULE_JS_SUCCESS goes to the page event.
     */
    private static final int STEP_PAGE_JS_SUCCESS = 1;


    /**
     * Failure codes sent through the code-only sendPV; CODE_SUCCESS and CODE_FAIL serve the
     * per-stage records.
     */
    private static final int CODE_REQUEST_FAIL = 1002;
    private static final int CODE_PAINTING_FAIL = 1003;
    private static final int CODE_FETCH_MODULE_JS_FAIL = 1001;
    private static final int CODE_FETCH_JS_FAIL = 1004;
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_FAIL = 400;

    private String mPageName;
    private String mGroupPageName;
    private String mPicassoJsName;
    /**
     * -1 means no run is in progress; durations are only computed from positive start times,
     * otherwise 0 is sent.
     */
    private long mStartTimeMs = -1;
    private boolean mHasStarted = false;
    private long mRequestStartTimeMs = -1;
    private long mPaintingStartTimeMs = -1;
    private long mPagePaintingStartTimeMs = -1;
    /**
     * Step numbers already added in the current run, so each goes to the service once per run.
     */
    private Set<Integer> mSteps = new HashSet<>();
    /**
     * URLs requested so far; reset does not clear it, so a repeat of any earlier URL begins a new
     * run.
     */
    private Set<String> mRequestUrls = new HashSet<>();
    private DefaultMonitorService mService;
    private int DEFAULT_SAMPLE_RATE = 10;

    private Random random=new Random();
    /**
     * nextInt(1001) gives 0 to 1000, and values up to 10 pass, so 11 in 1001 calls (about 1.1%)
     * send a PV.
     */
    private int randomBound = 1001;

    static {
        b.a("480c9fe60829740668156b652539af9b");
    }

    public PMPerformanceMonitor(Context context, String picassoJsName, String pageName) {
        mPicassoJsName = picassoJsName;
        mPageName = CAT_MONITOR_TAG + "/" + mPicassoJsName;
        // Slashes in the page name become dashes, e.g. "a/b" gives "picassomodulevc.stat/a-b"; a
        // null name leaves just the prefix and a trailing slash.
        mGroupPageName = CAT_MONITOR_GROUP_TAG + "/" + (pageName != null ? pageName.replace("/", "-") : "");

        int sampleRate = 1;
        // One application package gets sample rate 10 for the service; all others use 1.
        if ("com.sankuai.meituan".equals(context.getPackageName())) {
            sampleRate = 10;
        }
        mService = new DefaultMonitorService(context.getApplicationContext(), sampleRate);
    }

    public void start() {
        mStartTimeMs = SntpClock.currentTimeMillis();
        mService.startEvent(mPageName);
        mHasStarted = true;
    }

    /**
     * Adds step 1 to both the page and the group event, then a fetch_js PV timed from the run
     * start.
     */
    public void fetchModuleJsSuccess() {
        addEvent(STEP_FETCH_MODULE_JS_SUCCESS);
        mService.addEvent(mGroupPageName, STEP_PAGE_JS_SUCCESS);
        sendPV(EVENT_FETCH_JS, CODE_SUCCESS, null, mStartTimeMs);
    }

    public void fetchModuleJsFail() {
        sendPV(CODE_FETCH_MODULE_JS_FAIL, null);
        // The code-only PV is sent before reset so its duration still counts from the run start.
        sendPV(EVENT_FETCH_JS, CODE_FAIL, null, mStartTimeMs);
        reset();
    }

    public void requestStart(String url) {
        // A URL seen before counts as a refresh: the run is reset and restarted before timing the
        // new request.
        if (mRequestUrls.contains(url)) {
            reset();
            start();
        } else {
            mRequestUrls.add(url);
        }

        mRequestStartTimeMs = SntpClock.currentTimeMillis();
        addEvent(STEP_REQUEST_START);
    }

    public void requestSuccess(String url) {
        addEvent(STEP_REQUEST_SUCCESS);
        sendPV(EVENT_REQUEST, CODE_SUCCESS, url, mRequestStartTimeMs);
        // Cleared so a success or failure not preceded by requestStart reports a duration of 0.
        mRequestStartTimeMs = -1;
    }

    public void requestFail(String url) {
        sendPV(CODE_REQUEST_FAIL, url);
        sendPV(EVENT_REQUEST, CODE_FAIL, url, mRequestStartTimeMs);
        mRequestStartTimeMs = -1;
        // A request failure ends the run.
        reset();
    }

    public void fetchJsStart() {
        addEvent(STEP_FETCH_JS_START);
    }

    public void fetchJsSuccess() {
        addEvent(STEP_FETCH_JS_SUCCESS);
    }

    public void fetchJsFail() {
        sendPV(CODE_FETCH_JS_FAIL, null);
        reset();
    }

    public void paintingStart() {
        mPaintingStartTimeMs = SntpClock.currentTimeMillis();
        addEvent(STEP_PAINTING_START);
    }

    public void paintingSuccess() {
        // The page event is sent only when the finish step is new in this run; the run is then
        // reset either way.
        if (addEvent(STEP_PAINTING_FINISH)) {
            mService.sendEvent(mPageName);
        }
        sendPV(CODE_SUCCESS, null);
        sendPV(EVENT_PAINTING, CODE_SUCCESS, null, mPaintingStartTimeMs);
        mPaintingStartTimeMs = -1;
        reset();
    }

    public void pageStart() {
        mService.startEvent(mGroupPageName);
    }

    public void pageFinished() {
        // Completes and sends the group event opened by pageStart.
        mService.addEvent(mGroupPageName, STEP_PAGE_FINISH);
        mService.sendEvent(mGroupPageName);
    }

    public void paintingFail(String message) {
        if (addEvent(STEP_PAINTING_FINISH)) {
            mService.sendEvent(mPageName);
        }
        sendPV(CODE_PAINTING_FAIL, message);
        sendPV(EVENT_PAINTING, CODE_FAIL, message, mPaintingStartTimeMs);
        mPaintingStartTimeMs = -1;
        reset();
    }

    /**
     * Starts a run on demand, then returns true only the first time a step is added in that run.
     */
    private boolean addEvent(int step) {
        if (!mHasStarted) {
            start();
        }
        if (!mSteps.contains(step)) {
            mService.addEvent(mPageName, step);
            mSteps.add(step);
            return true;
        }

        return false;
    }

    /**
     * Only run state is cleared; request URLs and the request and painting start times are kept.
     */
    private void reset() {
        mPageName = CAT_MONITOR_TAG + "/refresh/" + mPicassoJsName;
        mHasStarted = false;
        mStartTimeMs = -1;
        mSteps.clear();
    }

    private void sendPV(int code, String message) {
        // Code-only PV under the current page name, timed from the run start.
        if (random.nextInt(randomBound) <= DEFAULT_SAMPLE_RATE) {
            int duration = 0;
            if (mStartTimeMs > 0) {
                duration = (int) (SntpClock.currentTimeMillis() - mStartTimeMs);
            }
            mService.pv4(SntpClock.currentTimeMillis(), mPageName, 0, 0, code, 0, 0, duration, null, message, 100);
        }
    }

    private void sendPV(String event, int code, String message, long startTime) {
        if (random.nextInt(randomBound) <= DEFAULT_SAMPLE_RATE) {
            // Per-stage name such as "picassomodule.stat/request/" followed by the script name;
            // the page name and refresh state are not used.
            String url = CAT_MONITOR_TAG + "/" + event + "/" + mPicassoJsName;
            int duration = 0;
            if (startTime > 0) {
                duration = (int) (SntpClock.currentTimeMillis() - startTime);
            }
            mService.pv4(SntpClock.currentTimeMillis(), url, 0, 0, code, 0, 0, duration, null, message, 100);
        }
    }

    /**
     * Callbacks for the script-fetch, page and request stages that this monitor's methods track.
     */
    public interface RequestCallback {
        void onFetchJsStart();

        void onFetchJsSuccess();

        void onFetchJsFail();

        void onPageStart();

        void onPageFinished();

        void onRequestStart(String url);

        void onRequestFail(String url);

        void onRequestSuccess(String url);
    }

    /**
     * Monitor service that supplies the statistics union id.
     */
    private static class DefaultMonitorService extends BaseMonitorService {
        private String mUnionId = "";

        public DefaultMonitorService(Context context, int sampleRate) {
            super(context, sampleRate);
        }

        @Override
        protected String getUnionid() {
            // Asked again while the cached id is empty, and null is reported as an empty string.
            if (TextUtils.isEmpty(mUnionId)) {
                mUnionId = Statistics.getUnionId();
            }
            return mUnionId == null ? "" : mUnionId;
        }
    }
}
