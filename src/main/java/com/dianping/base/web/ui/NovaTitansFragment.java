/*
 * Styles the web fragment from its arguments, rewrites URLs in debuggable builds, and feeds scroll
 * timing to the metrics library. Between onResume and onPause it keeps a main-thread handler and a
 * scroll listener on the activity's decor view. Each scroll burst tags the metrics sample with the
 * page's intent data string, and once scrolling stops for 80 ms that tag goes to the sampler.
 * onPause cancels pending tasks and unregisters the listener, and the next onResume registers a
 * new one.
 */
package com.dianping.base.web.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dianping.app.DeviceInfo;
import com.dianping.base.web.NovaTitansBaseFragment;
import com.dianping.base.widget.TitleBar;
import com.dianping.dppos.R;
import com.dianping.utils.DebugUrlRewriter;
import com.meituan.android.paladin.b;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.TimeUtil;

public class NovaTitansFragment extends NovaTitansBaseFragment {

    static {
        b.a("0b715c1553696ca7281316e6cf97089f");
    }

    /**
     * Stays empty unless the activity was opened with a data string.
     */
    private String webPageTag = "";

    private Handler mainHandler;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null&&getActivity().getIntent()!=null&&getActivity().getIntent().getDataString()!=null){
            webPageTag = getActivity().getIntent().getDataString();
        }

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // The null check keeps a resume without a pause in between from registering a second
        // listener.
        if (scrollChangedListener == null) {
            scrollChangedListener = new FpsScrollChangeListenr();
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mainHandler != null) {
            // Dropping queued end tasks keeps scrollEndTask from running after the handler is
            // released. The listener is removed below, so onScrollChanged never sees the null
            // handler.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (scrollChangedListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
    }

    class FpsScrollChangeListenr implements ViewTreeObserver.OnScrollChangedListener {

        private long scrollStartTime;
        private int scrollCount = 0;
        boolean scrolling = false;

        @Override
        public void onScrollChanged() {
            // Each scroll event cancels the pending end task and reposts it 80 ms later, so the
            // task fires only after 80 ms with no scroll events. Only the first event of a burst
            // records the start time and sets the sample tag.
            mainHandler.removeCallbacks(scrollEndTask);
            if (!scrolling) {
                //scroll start
                scrolling = true;
                scrollStartTime = TimeUtil.now();
                Metrics.getInstance().setSampleTag(webPageTag);
            }
            mainHandler.postDelayed(scrollEndTask, 80);
        }

        public Runnable scrollEndTask = new Runnable() {
            @Override
            public void run() {
                //scroll end
                scrolling = false;
                if (TimeUtil.now() - scrollStartTime > 2 * 80 && scrollCount >= 5) {
                    stopDetectScrollFps();
                } else if (TimeUtil.now() - scrollStartTime > 80 && scrollCount > 2) {
                    stopDetectScrollFps();
                } else {
                    stopDetectScrollFps();
                }
            }
        };

    }

    /**
     * Calls the metrics sampler's start method with the current page tag.
     */
    private void stopDetectScrollFps() {
        Metrics.getInstance().startSampler(webPageTag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view.findViewById(R.id.web_title_bar) != null) {
            view.findViewById(R.id.web_title_bar).setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Both flags default to true when they are absent from the arguments, so the status-bar
        // styling runs and the back button stays visible unless the launcher turns them off.
        if(getArguments().getBoolean("statusBar", true)) {
            TitleBar.compatStatusBar(getActivity(),(ViewGroup)view.findViewById(R.id.lay_web_parent));
            TitleBar.setStatusBarIconColor(getActivity(), 0);
            if(view.findViewById(R.id.statusBar) != null) {
                view.findViewById(R.id.statusBar).setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        if(!getArguments().getBoolean("showback", true) && view.findViewById(R.id.button_ll) != null) {
            view.findViewById(R.id.button_ll).setVisibility(View.GONE);
        }
    }

    @Override
    protected String replaceUrlByDebug(String url) {
        return DebugUrlRewriter.rewriteDebugHost(url);
    }

    @Override
    public void loadUrl(String url) {
        // Empty or null URLs are ignored, and in debuggable builds the host is rewritten before
        // the page loads.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (DeviceInfo.isDebuggable()) {
            url = DebugUrlRewriter.rewriteDebugHost(url); // if only debugging!!!
        }
        super.loadUrl(url);
    }


}
