/*
 * Shows a JavaScript-rendered page inside a hybrid fragment, with optional edge-to-edge status bar
 * and timing events from PicassoPerformanceUtil. On view creation it either runs a bundled asset
 * script against a debug server (when "token" or "serverip" is set) or shows a loading mask and
 * asks JsFileCache for the script at the "url" parameter. JsFileCache replies through fetch or
 * error, both moved to the main thread; fetch builds and starts a JsHostPicassoVc in the
 * container, and error shows a retry mask. Lifecycle and activity results are forwarded to that
 * host, and a decor-view layout listener publishes keyboard resize events to the JS side.
 */
package com.dianping.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dianping.base.util.PicassoPerformanceUtil;
import com.dianping.base.widget.TitleBar;
import com.dianping.bridge.fragment.HybridFragment;
import com.dianping.bridge.module.MaskViews;
import com.dianping.cache.DiskCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dppos.R;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.jsfilecache.callback.Callback2;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.debug.DebugClient;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.utils.DimensionUtils;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Callback2 so JsFileCache can deliver the downloaded script through fetch or error.
 */
public class PicassoFragment extends HybridFragment implements Callback2 {

    /**
     * Filled by fetchJS from the "url" parameter and read by getIntentData and the error logs.
     */
    public String picassoUrl;
    public FrameLayout mFrameRoot;
    public FrameLayout mMaskFrame;
    /**
     * Null until initPicassoVC builds it; every forwarding method checks for null first.
     */
    public JsHostPicassoVc vcHost;
    /**
     * Whether the host has had its first onAppear; onResume clears it while no host exists so that
     * initPicassoVC delivers it.
     */
    public Boolean isFirstOnResumeRun = false;
    public String TAG = "PicassoFragment";
    /**
     * Last keyboard height sent, in pixels and never negative; sendData uses it as the starting
     * height when closing.
     */
    private int keyboardHeight = 0;
    private boolean isKeyboardVisible = false;
    /**
     * Kept so onDestroy can unregister the same listener from the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    static {
        // Registers this class with PaladinResources when the class loads.
        PaladinResources.record("eebcc52fab9bd5414c08a5bf630b61f7");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the "picasso_performance" event; fetchJS, fetch and initPicassoVC add marks 1, 2
        // and 3 to it.
        PicassoPerformanceUtil.getInstance().startEvent("picasso_performance");
        // registerKeyboardListener dereferences the activity directly, so this relies on the
        // fragment being attached here.
        registerKeyboardListener(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null){
            // Status bar handling defaults to on when the argument is absent, but is skipped
            // entirely when there is no arguments bundle.
            boolean isStatusBar = getArguments().getBoolean("statusBar",true);
            if(isStatusBar){
                //全局沉浸式
                TitleBar.compatStatusBar(getActivity(), (ViewGroup) view.findViewById(com.dianping.dppos.R.id.hybrid_page_container));
                TitleBar.setStatusBarIconColor(getActivity(), 0);
            }
        }

        // Both load paths depend on this container; a null container skips them.
        mFrameRoot = (FrameLayout) getConcreteJsContainer();
        if (mFrameRoot != null) {
            // With a debug server configured, the bundled check script runs immediately at the raw
            // measured pixel size with no page data, and nothing is downloaded.
            if (needLiveLoad()) {
                if (getActivity() != null) {
                    final String javascriptStr = PicassoUtils.getFromAssets(getActivity(), new String[]{"picassoBridgeCheck-bundle.js"});
                    initPicassoVC(new Point(mFrameRoot.getMeasuredWidth(), mFrameRoot.getMeasuredHeight()), javascriptStr, null);
                }

            } else {
                // The mask is created before fetchJS because showLoading is a no-op without it.
                initMask();
                fetchJS();
            }
        }

        if (getArguments() != null) {
            final String checkNotitleBar = getArguments().getString("notitlebar");
            // Only the exact value "1" hides the title bar.
            if ("1".equals(checkNotitleBar)) {
                mLayTitle.showTitleBar(false);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a host, clearing the flag leaves the first onAppear to initPicassoVC; with one,
        // each resume becomes onAppear.
        if (vcHost == null) {
            isFirstOnResumeRun = false;
        } else {
            vcHost.onAppear();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (vcHost != null) {
            vcHost.onDisappear();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The host is torn down after the superclass and before the keyboard listener is removed.
        if (vcHost != null) {
            vcHost.onDestroy();
        }

        if (keyboardListener != null && getActivity() != null) {
            // Removes the listener that captures the activity and this fragment, then clears the
            // field.
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
            keyboardListener = null;
        }

        // Exceptions from fetchDefault are swallowed so they cannot break destruction.
        try {
            JsFileCache.getInstance().fetchDefault(this);
        } catch (Exception e) {
        }

    }

    @LayoutRes
    @Override
    protected int getJsContainerLayoutId() {
        // The layout id goes through PaladinResources.trace before HybridFragment inflates it.
        return PaladinResources.trace(com.dianping.dppos.R.layout.layout_picasso);
    }

    @IdRes
    @Override
    protected int getConcreteJsContainerId() {
        return com.dianping.dppos.R.id.picasso_container;
    }

    @Override
    public void fetch(final String js) {
        // Posts to the main looper so mask and host work run on the UI thread regardless of the
        // caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Mark 2 is recorded on every callback, including an empty script.
                PicassoPerformanceUtil.getInstance().addEvent("picasso_performance", 2);

                // An empty or null script is handled like a download error, with a retry mask.
                if (TextUtils.isEmpty(js)) {
                    Log.d(TAG, "Picasso Client get JS:$picassoUrl null");
                    NovaCodeLog.error(PicassoFragment.class, "Picasso JS File DownLoad Error", "PageUrl:" + picassoUrl);
                    fetchJSError();

                } else {
                    try {
                        if (getActivity() != null) {
                            // Converts the measured container size from pixels to dp, e.g. 1080 px
                            // at density 3 gives 360; failures while building the host are printed
                            // and dropped.
                            initPicassoVC(new Point(DimensionUtils.px2dip(getActivity(), mFrameRoot.getMeasuredWidth()),
                                            DimensionUtils.px2dip(getActivity(), mFrameRoot.getMeasuredHeight())),
                                    js, getIntentData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void error(@Nullable final String err) {
        // The error string is ignored; the page URL is logged and the retry mask shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NovaCodeLog.error(PicassoFragment.class, "Picasso JS File DownLoad Error", "PageUrl:" + picassoUrl);
                fetchJSError();
            }
        });
    }

    public void fetchJS() {
        // Shows loading before reading "url", so with no URL or no activity the loading mask
        // remains and no request is sent.
        showLoading();
        picassoUrl = getParam("url");
        if (!TextUtils.isEmpty(picassoUrl)) {
            // Mark 1 is recorded whenever a URL is found, even if the activity is gone and no
            // fetch follows.
            PicassoPerformanceUtil.getInstance().addEvent("picasso_performance", 1);
            if (getActivity() != null) {
                JsFileCache.getInstance().setAppContext(getActivity());
                JsFileCache.getInstance().fetch(Uri.parse(picassoUrl), this);
            }
        }
    }

    public void initMask() {
        // Adds a full-size overlay on top of the container, only when an activity exists; the
        // other mask methods check for null.
        if (getActivity() != null) {
            mMaskFrame = new FrameLayout(getActivity());
            mMaskFrame.setBackgroundColor(-986896);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mFrameRoot.addView(mMaskFrame, params);
        }
    }

    //重置蒙层
    public void resetMask() {
        // Makes the overlay visible and empties it so only one state view is shown at a time.
        if (mMaskFrame != null) {
            mMaskFrame.setVisibility(View.VISIBLE);
            mMaskFrame.removeAllViews();
        }
    }

    public void showLoading() {
        if (getActivity() != null && mMaskFrame != null) {
            resetMask();
            // Loading and error views come from MaskViews.
            mMaskFrame.addView(MaskViews.createLoadingMask(getActivity()));
        }
    }

    public void showError(@Nullable View.OnClickListener listener) {
        if (getActivity() != null && mMaskFrame != null) {
            resetMask();
            // The error view is centred at wrap-content size, with the listener as its tap
            // handler.
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parms.gravity = Gravity.CENTER;
            mMaskFrame.addView(MaskViews.createErrorMask(getActivity(), listener), parms);
        }

    }

    public void hideMask() {
        // Only hides the overlay; it stays attached for later reuse.
        if (mMaskFrame != null) {
            mMaskFrame.setVisibility(View.GONE);
        }
    }

    public void fetchJSError() {
        Log.e(TAG, "fetch JS id:$picassoId error");
        // A tap retries through fetchJS, which puts the loading mask back first.
        showError(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                fetchJS();
            }

        });

    }

    public void initPicassoVC(@NonNull Point measureSize, @NonNull String js, @Nullable JSONObject hashData) {
        // The mask is hidden first; the host is then built, aliased from "picassourl", attached to
        // the container and started before any debug connection.
        hideMask();
        if (getActivity() != null) {
            vcHost = new JsHostPicassoVc(getActivity(), js, measureSize, hashData, getCnbJsHost());
            vcHost.alias = getParam("picassourl");
            vcHost.setContainer(mFrameRoot);
            vcHost.start();
            PicassoPerformanceUtil.getInstance().addEvent("picasso_performance", 3);

            // In debug mode the alias is replaced and DebugClient connects to the same server
            // string that debugServer returns.
            if (needLiveLoad()) {
                String liveUrl = debugServer();
                if (!TextUtils.isEmpty(liveUrl)) {
                    vcHost.alias = "__for_playground_only__";
                    DebugClient.getInstance().setServer(liveUrl);
                    DebugClient.getInstance().connect();
                }
            }

            // Ensures exactly one initial onAppear when onResume ran before the host existed.
            if (!isFirstOnResumeRun) {
                vcHost.onAppear();
                isFirstOnResumeRun = true;
            }
            if (mMaskFrame != null) {
                // Keeps the hidden mask above the host's views so a later loading or error state
                // covers the page.
                mMaskFrame.bringToFront();
            }

        }

    }

    @NonNull
    protected Boolean needLiveLoad() {
        // Calling debugServer here also writes serverip to DiskCache.
        String s = debugServer();
        return !TextUtils.isEmpty(s);
    }

    @NonNull
    protected String debugServer() {
        String token = getParam("token");
        String serverIp = getParam("serverip");
        // serverip is cached under "picasso_ip" on every call, even when it is empty.
        DiskCache.getInstance().put("picasso_ip", "DPPOS_Picasso", serverIp, 31539600000L, false);
        return !TextUtils.isEmpty(token) ? token : (!TextUtils.isEmpty(serverIp) ? "http://" + serverIp : "");
    }

    @NonNull
    protected String getParam(@NonNull String key) {
        String fromArgument = getParamFromArgument(key);
        // Arguments come first; a null or empty argument falls back to the activity intent's URI
        // query.
        return TextUtils.isEmpty(fromArgument) ? getParamFromIntent(key) : fromArgument;
    }

    @Nullable
    protected JSONObject getIntentData() {
        JSONObject jsonObject = null;

        try {
            Uri uri = Uri.parse(picassoUrl);
            jsonObject = new JSONObject();
            if (uri.isHierarchical()) {
                for (String k : uri.getQueryParameterNames()) {
                    jsonObject.put(k, uri.getQueryParameter(k));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }

    /**
     * Falls through to "" when there is no activity, intent data or hierarchical URI, or when an
     * exception is caught.
     */
    private String getParamFromIntent(String key) {
        try {
            if (getActivity() != null) {
                Intent intent = getActivity().getIntent();
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null && uri.isHierarchical()) {
                        return uri.getQueryParameter(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    private String getParamFromArgument(String key) {
        // With no arguments bundle this returns "", so getParam then consults the intent.
        return getArguments() != null ? getArguments().getString(key) : "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the host only once it exists.
        if (vcHost != null) {
            vcHost.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void registerKeyboardListener(final Activity activity) {
        // The listener is stored in keyboardListener as it is added so onDestroy can remove it.
        activity.getWindow().getDecorView().getViewTreeObserver().
                addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Multi-window mode is skipped because the visible frame there does not
                        // reflect the keyboard.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                            return;
                        }
                        Rect r = new Rect();
                        // Tracks the view with id picasso_view; without it, no keyboard events are
                        // sent.
                        View windowView = activity.getWindow().getDecorView().findViewById(com.dianping.dppos.R.id.picasso_view);
                        if (windowView == null) {
                            return;
                        }
                        int[] location = new int[2];
                        windowView.getLocationInWindow(location);
                        windowView.getWindowVisibleDisplayFrame(r);

                        // 计算出可见屏幕的高度
                        int displayHeight = r.bottom - location[1];
                        // 获得视图的高度
                        int hight = windowView.getHeight();
                        // The part of the view below the visible frame counts as keyboard, e.g.
                        // top 100, height 1800, visible bottom 1100 gives 800 px, and 1000/1800 ≈
                        // 0.56 is below 0.80.
                        int keyboardHeight = (location[1] + windowView.getHeight()) - r.bottom;
                        // 判断键盘是否可见
                        boolean varkeyboardVisible = (float) displayHeight / hight < 0.80;

                        // Sends only when visibility flips, the height differs from the last one
                        // sent, and the sign fits the state: positive when shown, zero or less
                        // when hidden.
                        if (varkeyboardVisible != isKeyboardVisible && keyboardHeight != PicassoFragment.this.keyboardHeight &&
                                ((varkeyboardVisible && keyboardHeight > 0) || (!varkeyboardVisible && keyboardHeight <= 0))) {
                            sendData(varkeyboardVisible, Math.max(0, keyboardHeight));
                            // Updated after sendData so the closing branch there still sees the
                            // previous height.
                            PicassoFragment.this.keyboardHeight = Math.max(0, keyboardHeight);
                            isKeyboardVisible = varkeyboardVisible;
                        }

                    }
                });
    }

    /**
     * Publishes an "action":"resize" event whose from and to are JSON strings of screen width and
     * height in dp.
     */
    public void sendData(boolean isOpen, int keyboardHeight) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "resize");
            JSONObject from, to;
            // Opening animates height from 0 to the new keyboard height; closing goes from the
            // stored field height to 0, ignoring the parameter.
            if (isOpen) {
                from = new JSONObject();
                from.put("width", PicassoUtils.px2dip(PicassoFragment.this.getActivity(), PicassoUtils.getScreenWidthPixels(PicassoFragment.this.getActivity())));
                from.put("height", 0);
                to = new JSONObject();
                to.put("width", PicassoUtils.px2dip(PicassoFragment.this.getActivity(), PicassoUtils.getScreenWidthPixels(PicassoFragment.this.getActivity())));
                to.put("height", DimensionUtils.px2dip(getActivity(), keyboardHeight));
            } else {
                from = new JSONObject();
                from.put("width", PicassoUtils.px2dip(PicassoFragment.this.getActivity(), PicassoUtils.getScreenWidthPixels(PicassoFragment.this.getActivity())));
                from.put("height", PicassoUtils.px2dip(PicassoFragment.this.getActivity(), this.keyboardHeight));
                to = new JSONObject();
                to.put("width", PicassoUtils.px2dip(PicassoFragment.this.getActivity(), PicassoUtils.getScreenWidthPixels(PicassoFragment.this.getActivity())));
                to.put("height", 0);
            }
            jsonObject.put("from", from.toString());
            jsonObject.put("to", to.toString());
            JsEventDispatcher.publish(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private int getStateBar() {
        // Reads the platform status_bar_height dimen in pixels, or 0 if that resource is not
        // found.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }
}
