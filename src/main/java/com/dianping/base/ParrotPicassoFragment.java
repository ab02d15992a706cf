/*
 * Shows a JavaScript-rendered page inside a hybrid fragment. When a "token" or "serverip"
 * parameter is set, it runs a bundled asset script and connects a debug client. Otherwise it
 * covers the container with a loading mask and asks JsFileCache for the script at the "url"
 * parameter. JsFileCache answers through fetch or error; both move to the main thread, where fetch
 * builds a JsHostPicassoVc in the container and error shows a mask whose tap retries fetchJS.
 * Lifecycle and activity-result calls are forwarded to that host once it exists, and a decor-view
 * layout listener publishes keyboard resize events to the JS side.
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dianping.bridge.fragment.HybridFragment;
import com.dianping.cache.DiskCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.dppos.R;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.jsfilecache.callback.Callback2;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.debug.DebugClient;
import com.dianping.titans.js.JsEventDispatcher;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Callback2 so JsFileCache can hand the downloaded script back through fetch or error.
 */
public class ParrotPicassoFragment extends HybridFragment implements Callback2 {
    /**
     * Set by fetchJS from the "url" parameter; getIntentData and the error logs read it
     * afterwards.
     */
    public String picassoUrl;
    public String TAG = "ParrotPicassoFragment";
    public FrameLayout mFrameRoot;
    public FrameLayout mMaskFrame;
    /**
     * Stays null until initPicassoVC runs, so every forwarding method checks it first.
     */
    public JsHostPicassoVc vcHost;
    /**
     * Records whether onAppear has already been delivered to the host; onResume clears it while no
     * host exists so that initPicassoVC sends the first onAppear itself.
     */
    public Boolean isFirstOnResumeRun = Boolean.valueOf(false);
    /**
     * Last keyboard height published by the layout listener, in pixels and clamped to zero or
     * more; sendData reads it as the starting height when the keyboard closes.
     */
    private int keyboardHeight = 0;
    private boolean isKeyboardVisible = false;
    /**
     * Held so onDestroy can unregister the same listener instance from the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    static {
        // Registers this class with PaladinResources when the class loads.
        PaladinResources.record("ab193e4a17a203993a3b0f688e848a8a");
    }

    public ParrotPicassoFragment() {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is dereferenced without a null check inside registerKeyboardListener, so
        // this relies on the fragment being attached during onCreate.
        this.registerKeyboardListener(this.getActivity());
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both load paths below need this container; if it is null, neither the mask nor the host
        // is created.
        this.mFrameRoot = (FrameLayout)this.getConcreteJsContainer();
        if (this.mFrameRoot != null) {
            // Live-load path: a configured debug server means the bundled check script runs at
            // once with the raw measured pixel size and no page data, and no download is started.
            if (this.needLiveLoad().booleanValue()) {
                if (this.getActivity() != null) {
                    String javascriptStr = com.dianping.picasso.PicassoUtils.getFromAssets(this.getActivity(), new String[]{"picassoBridgeCheck-bundle.js"});
                    this.initPicassoVC(new Point(this.mFrameRoot.getMeasuredWidth(), this.mFrameRoot.getMeasuredHeight()), javascriptStr, (JSONObject)null);
                }
            } else {
                // The mask must exist before fetchJS, because showLoading does nothing while
                // mMaskFrame is null.
                this.initMask();
                this.fetchJS();
            }
        }

        if (this.getArguments() != null) {
            String checkNotitleBar = this.getArguments().getString("notitlebar");
            // Only the exact string "1" hides the title bar; a missing or different value leaves
            // it shown.
            if ("1".equals(checkNotitleBar)) {
                this.mLayTitle.showTitleBar(false);
            }
        }

    }

    public void onResume() {
        super.onResume();
        // Before the host exists, resetting the flag defers the first onAppear to initPicassoVC;
        // afterwards each resume is forwarded.
        if (vcHost == null) {
            isFirstOnResumeRun = false;
        } else {
            vcHost.onAppear();
        }

    }

    public void onPause() {
        super.onPause();
        if (vcHost != null) {
            vcHost.onDisappear();
        }

    }

    public void onDestroy() {
        // The listener captures the activity and this fragment, so it is removed before teardown
        // and the field cleared so it is not removed twice.
        if (this.keyboardListener != null && this.getActivity() != null) {
            this.getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardListener);
            this.keyboardListener = null;
        }
        super.onDestroy();
        if (this.vcHost != null) {
            this.vcHost.onDestroy();
        }

        // Any exception from fetchDefault is swallowed so it cannot interrupt destruction.
        try {
            JsFileCache.getInstance().fetchDefault(this);
        } catch (Exception e) {
        }

    }

    @LayoutRes
    @Override
    protected int getJsContainerLayoutId() {
        // The layout id is passed through PaladinResources.trace before HybridFragment inflates
        // it.
        return PaladinResources.trace(R.layout.parrot_layout_picasso);
    }

    @IdRes
    @Override
    protected int getConcreteJsContainerId() {
        return R.id.picasso_container;
    }

    /**
     * Posts to the main looper so view work and host creation run on the UI thread whatever thread
     * JsFileCache calls from.
     */
    public void fetch(final String js) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public final void run() {
                // A null or empty script takes the same error path as a failed download, including
                // the retry mask.
                if (TextUtils.isEmpty(js)) {
                    Log.d(TAG, "Picasso Client get JS:$picassoUrl null");
                    NovaCodeLog.error(ParrotPicassoFragment.class, "Picasso JS File DownLoad Error", "PageUrl:" + ParrotPicassoFragment.this.picassoUrl);
                    ParrotPicassoFragment.this.fetchJSError();
                } else {
                    try {
                        if (getActivity() != null) {
                            // The container size is converted from pixels to dp, e.g. 1080 px at
                            // density 3 becomes 360; exceptions while building the host are
                            // printed and dropped.
                            initPicassoVC(new Point(DimenUtils.pxToDp(getActivity(), ParrotPicassoFragment.this.mFrameRoot.getMeasuredWidth()), DimenUtils.pxToDp(getActivity(), ParrotPicassoFragment.this.mFrameRoot.getMeasuredHeight())), js, ParrotPicassoFragment.this.getIntentData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * The error text is not used; only the page URL is logged before the retry mask is shown.
     */
    public void error(@Nullable final String err) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public final void run() {
                NovaCodeLog.error(ParrotPicassoFragment.class, "Picasso JS File DownLoad Error", "PageUrl:" + ParrotPicassoFragment.this.picassoUrl);
                ParrotPicassoFragment.this.fetchJSError();
            }
        });
    }

    /**
     * Reads "url" again on every call, so a retry from the error mask uses the current parameter;
     * with no URL or no activity, the loading mask stays up and no request is made.
     */
    public void fetchJS() {
        showLoading();
        picassoUrl = getParam("url");
        if (!TextUtils.isEmpty(picassoUrl) && getActivity() != null) {
            JsFileCache.getInstance().setAppContext(getActivity());
            JsFileCache.getInstance().fetch(Uri.parse(this.picassoUrl), this);
        }

    }

    /**
     * Adds a full-size overlay frame on top of the container; it is created only when an activity
     * is present, and later mask methods check for null.
     */
    public void initMask() {
        if (this.getActivity() != null) {
            this.mMaskFrame = new FrameLayout(this.getActivity());
            this.mMaskFrame.setBackgroundColor(-986896);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.mFrameRoot.addView(this.mMaskFrame, params);
        }
    }

    /**
     * Makes the overlay visible again and clears it so exactly one state view (loading or error)
     * is shown at a time.
     */
    public void resetMask() {
        if (this.mMaskFrame != null) {
            this.mMaskFrame.setVisibility(View.VISIBLE);
            this.mMaskFrame.removeAllViews();
        }

    }

    public void showLoading() {
        if (this.getActivity() != null && this.mMaskFrame != null) {
            this.resetMask();
            this.mMaskFrame.addView(MaskViewFactory.createLoadingView(this.getActivity()));
        }

    }

    /**
     * The error view is wrap-content and centred; the listener passed in becomes its click
     * handler.
     */
    public void showError(@Nullable View.OnClickListener listener) {
        if (this.getActivity() != null && this.mMaskFrame != null) {
            this.resetMask();
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            parms.gravity = Gravity.CENTER;
            this.mMaskFrame.addView(MaskViewFactory.createErrorView(this.getActivity(), listener), parms);
        }

    }

    /**
     * Only hides the overlay; it stays attached, so resetMask can bring it back.
     */
    public void hideMask() {
        if (this.mMaskFrame != null) {
            this.mMaskFrame.setVisibility(View.GONE);
        }

    }

    public void fetchJSError() {
        Log.e(this.TAG, "fetch JS id:$picassoId error");
        // Tapping the error view calls fetchJS, which first switches the mask back to loading.
        this.showError(new View.OnClickListener() {
            public final void onClick(View it) {
                ParrotPicassoFragment.this.fetchJS();
            }
        });
    }

    /**
     * Order matters: the mask is hidden, then the host is built, given the alias from "picassourl"
     * and the container, and started before any debug connection or onAppear.
     */
    public void initPicassoVC(@NonNull Point measureSize, @NonNull String js, @Nullable JSONObject hashData) {
        this.hideMask();
        if (this.getActivity() != null) {
            this.vcHost = new JsHostPicassoVc(this.getActivity(), js, measureSize, hashData, this.getCnbJsHost());
            this.vcHost.alias = this.getParam("picassourl");
            this.vcHost.setContainer(this.mFrameRoot);
            this.vcHost.start();
            // In debug mode the alias is overwritten and DebugClient is pointed at the same server
            // string that debugServer returned.
            if (this.needLiveLoad().booleanValue()) {
                String liveUrl = this.debugServer();
                if (!TextUtils.isEmpty(liveUrl)) {
                    this.vcHost.alias = "__for_playground_only__";
                    DebugClient.getInstance().setServer(liveUrl);
                    DebugClient.getInstance().connect();
                }
            }

            // Covers the case where onResume ran before the host existed, so the host still gets
            // exactly one initial onAppear here.
            if (!this.isFirstOnResumeRun.booleanValue()) {
                this.vcHost.onAppear();
                this.isFirstOnResumeRun = true;
            }

            if (this.mMaskFrame != null) {
                // Raises the now hidden mask above the views the host added, so a later loading or
                // error state draws over the page.
                this.mMaskFrame.bringToFront();
            }
        }

    }

    @NonNull
    protected Boolean needLiveLoad() {
        // Each call goes through debugServer, which also writes to DiskCache.
        return !TextUtils.isEmpty(this.debugServer());
    }

    @NonNull
    protected String debugServer() {
        String token = this.getParam("token");
        String serverIp = this.getParam("serverip");
        // Stores the serverip value under "picasso_ip" on every call, even when it is empty.
        DiskCache.getInstance().put("picasso_ip", "DPPOS_Picasso", serverIp, 31539600000L, false);
        String server;
        if (!TextUtils.isEmpty(token)) {
            server = token;
        } else if (!TextUtils.isEmpty(serverIp)) {
            server = "http://" + serverIp;
        } else {
            server = "";
        }

        return server;
    }

    @NonNull
    protected String getParam(@NonNull String key) {
        String fromArgument = this.getParamFromArgument(key);
        // Fragment arguments take priority; a null or empty argument value falls back to the
        // activity intent's URI query.
        return TextUtils.isEmpty(fromArgument) ? this.getParamFromIntent(key) : fromArgument;
    }

    @Nullable
    protected JSONObject getIntentData() {
        JSONObject jsonObject = null;
        try {
            Uri uri = Uri.parse(this.picassoUrl);
            jsonObject = new JSONObject();
            if (uri.isHierarchical()) {
                for (String k : uri.getQueryParameterNames()) {
                    jsonObject.put(k, uri.getQueryParameter(k));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a JSONException yields null; otherwise an object, possibly empty, is returned.
            return null;
        }

        return jsonObject;
    }

    /**
     * Returns "" when there is no activity, no intent data, a non-hierarchical URI, or any
     * exception.
     */
    private String getParamFromIntent(String key) {
        try {
            if (this.getActivity() != null) {
                Intent intent = this.getActivity().getIntent();
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null && uri.isHierarchical()) {
                        return uri.getQueryParameter(key);
                    }
                }

                return "";
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getParamFromArgument(String key) {
        // Without an arguments bundle this yields "", which makes getParam fall back to the
        // intent.
        return this.getArguments() != null ? this.getArguments().getString(key) : "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.vcHost != null) {
            // Results are passed to the host only after it is built; earlier results reach only
            // the superclass.
            this.vcHost.onActivityResult(requestCode, resultCode, data);
        }

    }


    public void registerKeyboardListener(final Activity activity) {
        // The listener is saved in keyboardListener as it is registered so onDestroy can remove
        // it.
        activity.getWindow().getDecorView().getViewTreeObserver().
                addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // In multi-window mode the visible frame does not reflect the keyboard, so
                        // no events are sent there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                            return;
                        }
                        Rect r = new Rect();
                        // Measures the view with id picasso_view; layouts without it never publish
                        // keyboard events.
                        View windowView = activity.getWindow().getDecorView().findViewById(R.id.picasso_view);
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
                        // top 100, height 1800, visible bottom 1100 gives 800 px, and
                        // displayHeight 1000 gives a ratio of about 0.56.
                        int keyboardHeight = location[1] + windowView.getHeight() - r.bottom;
                        // 判断键盘是否可见
                        boolean varkeyboardVisible = (float) displayHeight / hight < 0.80;

                        // Publishes only on a real change: visibility must flip, the height must
                        // differ from the last one, and a shown keyboard needs a positive height
                        // while a hidden one needs zero or less.
                        if (varkeyboardVisible != isKeyboardVisible && keyboardHeight != ParrotPicassoFragment.this.keyboardHeight && (varkeyboardVisible && keyboardHeight > 0 || !varkeyboardVisible && keyboardHeight <= 0)) {
                            sendData(varkeyboardVisible, Math.max(0, keyboardHeight));
                            // The field is updated after sendData so the closing branch there can
                            // still read the previous height.
                            ParrotPicassoFragment.this.keyboardHeight = Math.max(0, keyboardHeight);
                            isKeyboardVisible = varkeyboardVisible;
                        }
                    }
                });

    }

    /**
     * Publishes {"action":"resize","from":...,"to":...}, where from and to are JSON strings of
     * width and height in dp; the width is always the screen width.
     */
    public void sendData(boolean isOpen, int keyboardHeight) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "resize");
            JSONObject from, to;
            // Opening goes from height 0 to the new keyboard height; closing goes from the stored
            // field height (not the parameter) to 0.
            if (isOpen) {
                from = new JSONObject();
                from.put("width", PicassoUtils.px2dip(this.getActivity(), PicassoUtils.getScreenWidthPixels(this.getActivity())));
                from.put("height", 0);
                to = new JSONObject();
                to.put("width", PicassoUtils.px2dip(this.getActivity(), PicassoUtils.getScreenWidthPixels(this.getActivity())));
                to.put("height", DimenUtils.pxToDp(this.getActivity(), keyboardHeight));
            } else {
                from = new JSONObject();
                from.put("width", PicassoUtils.px2dip(this.getActivity(), PicassoUtils.getScreenWidthPixels(this.getActivity())));
                from.put("height", PicassoUtils.px2dip(this.getActivity(), this.keyboardHeight));
                to = new JSONObject();
                to.put("width", PicassoUtils.px2dip(this.getActivity(), PicassoUtils.getScreenWidthPixels(this.getActivity())));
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
        // Looks up the platform status_bar_height dimen; if the resource is missing, it returns 0
        // pixels.
        int resId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? this.getResources().getDimensionPixelSize(resId) : 0;
    }
}
