/*
 * A WebView that loads an ad page at the screen's width in dp, publishes lifecycle feedback events
 * on an optional Rx subject, and passes the page's visible area to its JS bridge. setParam must
 * run first, because it sets exposableView, and isLoaded reports nothing while that is null. If
 * adData is empty, setParam notifies the detach listener instead of loading. isLoaded sends
 * "first_exposed" once per instance and passes the visible rectangle to the "onScrollEnd" handler.
 * TimeOutTask holds the view weakly; when run, it notifies the listener and posts
 * "webview_timeout" unless a load or failure flag is set.
 */
package com.soldedor.ad.view.webview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dianping.util.ViewUtils;
import com.soldedor.ad.feedback.event.FeedbackEvent;
import com.soldedor.ad.view.AdViewDetachedListener;
import com.soldedor.ad.view.IAdView;
import com.soldedor.ad.view.ScreenInfoProvider;
import com.soldedor.ad.view.webview.bridge.JsBridge;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import rx.subjects.Subject;

/**
 * 封装过的WebView，加载广告页面并上报加载、曝光等事件
 */

public class MidasWebView extends WebView implements IAdView {
    private static String TAG = "com.dianping.advertisement.view.MidasWebView";
    /**
     * 与页面JS通信的bridge
     */
    protected JsBridge jsBridge;
    /**
     * Stays null until setParam assigns this view, so isLoaded skips all reporting before then.
     */
    private IAdView exposableView = null;
    private AdViewDetachedListener exposureListener;
    private boolean timedOut = false;
    private boolean pageLoaded = false;
    private boolean pageFailed = false;
    private int timeoutMillis = 5000;
    private UIHandler uiHandler = new UIHandler();
    private TimeOutTask timeoutTask = new TimeOutTask(this);
    private String adData;
    /**
     * Set on the first visible check so that "first_exposed" is published at most once per
     * instance.
     */
    private boolean reported = false;
    private String extraInfo = "";
    private ScreenInfoProvider offsetProvider;
    /**
     * Top edge of the view on screen, in dp; updated by onLayout and by getExposedViewLocation.
     */
    private int screenTop;

    /**
     * May be null; every publish checks it first.
     */
    private Subject eventBus;

    public void setmEventBus(Subject eventBus) {
        this.eventBus = eventBus;
    }

    public MidasWebView(Context context) {
        super(context);
    }

    public MidasWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void getRenderViewLocation() {
        // The event is published later on the view's UI thread, not during this call.
        post(new Runnable() {
            @Override
            public void run() {
                if (eventBus != null) {
                    eventBus.onNext(new FeedbackEvent("webview_loaded"));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            final int[] location = new int[2];
            getLocationOnScreen(location);
            //screenTop作为基础的指标，将view转为dp
            screenTop = ViewUtils.pxToDip(getContext(), location[1]);
        }
    }

    /**
     * The provider's offset in px is added to the on-screen top before converting to dp; a
     * negative offset keeps the last screenTop.
     */
    private int getExposedViewLocation() {
        if (offsetProvider != null) {
            int offset = offsetProvider.getScreenOffset();
            if (offset >= 0) {
                final int[] location = new int[2];
                this.getLocationOnScreen(location);
                screenTop = ViewUtils.pxToDip(getContext(), location[1] + offset);
            }
        }
        return screenTop;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (eventBus != null) {
            // Published before the super call, while the view is still attached.
            eventBus.onNext(new FeedbackEvent("destory"));
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setListener(AdViewDetachedListener l) {
        exposureListener = l;
    }


    public void setParam(Bundle bundle, Bundle headers, JSONObject bundleParam) {
        //1.初始化参数，并加载url
        exposableView = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Rounds to the nearest dp, e.g. 1080 px at density 2.75 gives 392.7 + 0.5, truncated to
        // 393.
        int screenWidth = (int) (dm.widthPixels / dm.density + 0.5);
        adData = bundle.getString("adData");
        // Null or empty adData loads nothing and reports the view as detached instead.
        if (TextUtils.isEmpty(adData)) {
            if (exposureListener != null) {
                exposureListener.onViewDetached(exposableView);
            }
        } else {
            String viewUrl = bundle.getString("viewUrl");
            // The dp width is sent to the page as a query parameter.
            loadUrl(viewUrl + "?width=" + screenWidth);
        }
    }

    //这个方法中实现每次滚动结束后通知js的功能

    @Override
    public boolean isLoaded() {
        // A detached view reports nothing but still returns true.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return true;
        }
        if (exposableView != null) {

            Rect visibleRect = new Rect();
            // False when no part of the view is visible, so neither the exposure event nor the
            // rectangle is sent.
            if (fillVisibleRect(visibleRect)) {
                if (eventBus != null && !reported) {
                    reported = true;
                    eventBus.onNext(new FeedbackEvent("first_exposed"));
                }
                JSONObject rect = new JSONObject();
                try {
                    rect.put("x", visibleRect.left);
                    rect.put("y", visibleRect.top);
                    rect.put("width", visibleRect.width());
                    rect.put("height", visibleRect.height());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsBridge != null) {
                    // The handler receives the rectangle in dp as a JSON string with x, y, width
                    // and height keys.
                    jsBridge.callHandler("onScrollEnd", rect.toString(), new JsBridge.ResponseCallback() {
                    });
                }
            }

        }
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //模拟 scroll begin
            int cachedY = this.getScrollY();
            // Scroll down by one pixel
            scrollTo(getScrollX(), getScrollY() + 1);
            //Scroll back
            scrollTo(getScrollX(), cachedY);
        }
        return super.onTouchEvent(event);

    }

    /**
     * The local visible rect is in px; each edge is divided by density and rounded, e.g. top 101
     * at density 2 gives 50.5 + 0.5, truncated to 51.
     */
    private boolean fillVisibleRect(Rect becomeInvisibleRect) {
        Rect r = new Rect();
        boolean visibleRectExist = getView().getLocalVisibleRect(r);
        if (becomeInvisibleRect != null) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            becomeInvisibleRect.left = (int) (r.left / scale + 0.5f);
            becomeInvisibleRect.top = (int) (r.top / scale + 0.5f);
            becomeInvisibleRect.right = (int) (r.right / scale + 0.5f);
            becomeInvisibleRect.bottom = (int) (r.bottom / scale + 0.5f);
        }
        return visibleRectExist;
    }

    /**
     * webview返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first; default key handling runs only when there is no
        // page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getView() {
        return this;
    }


    private static class UIHandler extends Handler {
    }

    /**
     * 页面加载超时任务，超时后通知监听者
     */
    private static class TimeOutTask implements Runnable {
        private final WeakReference<MidasWebView> viewRef;

        TimeOutTask(MidasWebView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            // The weak reference lets the view be collected before the task runs; in that case the
            // task does nothing.
            MidasWebView view = viewRef.get();
            if (view != null) {
                // Only a page that has neither loaded nor failed counts as timed out; otherwise
                // timedOut is cleared.
                if (!view.pageLoaded && !view.pageFailed) {
                    view.timedOut = true;
                    if (view.exposureListener != null) {
                        view.exposureListener.onViewDetached(view.exposableView);
                    }
                    if (view.eventBus != null) {
                        view.eventBus.onNext(new FeedbackEvent("webview_timeout"));
                    }

                } else {
                    view.timedOut = false;
                }
            }
        }
    }
}
