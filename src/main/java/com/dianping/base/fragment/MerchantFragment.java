/*
 * A base fragment for merchant pages that keeps a per-page callId and pageName across recreation
 * and stays registered with the account service for its whole life. While resumed, it watches
 * window scrolling and debounces those events to tag and start a Metrics sampler under the runtime
 * class name. Request callbacks that arrive as MApiRequestSpec are narrowed and forwarded to the
 * MApiRequest overloads, and account and location events end in overridable hooks. It also
 * provides helpers for a two-button alert dialog and for centred mark-and-message toasts.
 */
package com.dianping.base.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountService;
import com.dianping.app.DPActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.MerFragmentLifeCycle;
import com.dianping.base.entity.ShopConfig;
import com.dianping.base.widget.NovaFragment;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.locationservice.LocationService;
import com.dianping.model.Location;
import com.dianping.utils.IntentUtils;
import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.TimeUtil;

import java.util.UUID;

/**
 * Subclasses supply their content through onSetView and react through onAccountSwitched and the
 * two-argument onLocationChanged, because onAccountChanged and the one-argument onLocationChanged
 * are final.
 */
public class MerchantFragment extends NovaFragment implements AccountChangeListener, MerFragmentLifeCycle,
        RequestListener<MApiRequestSpec, MApiResponse> {

    public static final String DOMAIN_TUAN = "https://api.example/tuangou/app/";
    public static final String DOMAIN_MP = "https://api.example/mapi/";
    /**
     * Taken from the runtime class, so each subclass tags and samples metrics under its own name
     * rather than MerchantFragment's.
     */
    private final String TAG = getClass().getName();
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Starts empty so that onCreate fills it from the "pageName" parameter; after recreation it is
     * restored from saved state instead.
     */
    private String pageName = "";
    /**
     * Made at construction and again in onResume, then cleared to null in onPause after its queued
     * callbacks are dropped; ScrollListener posts its delayed check through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String activityTitle;
    /**
     * A random UUID on a fresh start, saved under "callid" so that a recreated fragment keeps the
     * same value.
     */
    protected String callId;

    static {
        PaladinResources.record("b8441d5c0f59bf90a4604a757787defb");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation both values come back from the bundle written in onSaveInstanceState,
        // so the id survives configuration changes.
        if (savedInstanceState != null) {
            callId = savedInstanceState.getString("callid");
            pageName = savedInstanceState.getString("pageName");
        } else {
            callId = UUID.randomUUID().toString();
            // On a fresh create pageName still holds its initial empty value, so it is read from
            // getStringParam("pageName").
            if (TextUtils.isEmpty(pageName))
                pageName = getStringParam("pageName");
        }
        // Removed again in onDestroy.
        accountService().addAccountListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view comes from onSetView, so subclasses override that method rather than
        // onCreateView.
        return onSetView(inflater, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("callid", callId);
        outState.putString("pageName", pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause sets the handler to null, so a fragment that is resumed again needs a new one
        // before ScrollListener can post.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // The null check stops a second resume without a pause from adding a second listener.
        if (scrollChangedListener == null) {
            scrollChangedListener = new ScrollListener();
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so each resume/pause cycle adds one listener to the decor view's
        // tree observer and then removes it.
        if (scrollChangedListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
        if (mainHandler != null) {
            // Dropping every queued callback stops a pending delayedCheck from running once the
            // page is paused.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public void onDestroy() {
        accountService().removeAccountListener(this);
        super.onDestroy();
    }

    /**
     * The first scroll event of a burst stamps lastScrollTime and tags the sampler; every event
     * removes and reposts delayedCheck, which therefore runs once per burst.
     */
    private class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        private int scrollCount = 0;
        boolean scheduled = false;
        /**
         * Holds the time of the first event in the current burst, not the latest, because it is
         * set only while scheduled is false.
         */
        private long lastScrollTime;
        private Runnable delayedCheck = new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets the next scroll event open a new burst, tag the sampler
                // again and restamp lastScrollTime.
                scheduled = false;

                // The elapsed time covers the whole burst plus the quiet wait of at least 80 ms,
                // so a single scroll event gives about 80.
                if (TimeUtil.now() - lastScrollTime > 160 && scrollCount >= 5 ) {
                    Metrics.getInstance().startSampler(TAG);
                } else if (TimeUtil.now() - lastScrollTime > 80 && scrollCount > 2) {
                    Metrics.getInstance().startSampler(TAG);
                } else {
                    Metrics.getInstance().startSampler(TAG);
                }
            }
        };

        @Override
        public void onScrollChanged() {
            // 滑动停止 80ms 后再执行检查
            mainHandler.removeCallbacks(delayedCheck);
            // Only the first event of a burst tags the sampler and stamps the time; later events
            // only reschedule the check.
            if (!scheduled) {
                scheduled = true;
                lastScrollTime = TimeUtil.now();
                Metrics.getInstance().setSampleTag(TAG);
            }
            // Because of the repost, a steady stream keeps pushing the check back; for example,
            // events 50 ms apart for 500 ms run it once, about 80 ms after the last event.
            mainHandler.postDelayed(delayedCheck, 80);
        }
    }

    /**
     * The default content is the platform's simple_list_item_1, inflated without attaching to
     * container because the returned view is attached by the fragment machinery.
     */
    public View onSetView(LayoutInflater inflater,
                          ViewGroup container) {
        return inflater.inflate(android.R.layout.simple_list_item_1,
                container, false);
    }

    /**
     * Returning false makes finish() do nothing, which lets a subclass block leaving the page.
     */
    public boolean canBack() {
        return true;
    }

    /**
     * Casts the host to NovaActivity, so a host of any other type throws ClassCastException.
     */
    public TitleBar getTitleBar() {
        return ((NovaActivity) getActivity()).getTitleBar();
    }
    
    public void setTitleButton(String text, View.OnClickListener listener) {
        ((NovaActivity) getActivity()).setTitleButton(text, listener);
    }

    /**
     * Pops the back stack first, and the activity finishes only when there was nothing to pop;
     * with one entry on the stack, the pop succeeds and the activity stays open.
     */
    public void finish() {
        if (canBack() && !getFragmentManager().popBackStackImmediate()) {
            getActivity().finish();
        }
    }
    
    @Override
    protected void dealWithIntent(Intent intent) {
        // IntentUtils sees the intent before the base handling, so super.dealWithIntent works on
        // whatever scheme it leaves.
        IntentUtils.fixIntentScheme(intent);
        super.dealWithIntent(intent);
    }
    
    /**
     * This callback and the next three narrow the spec to MApiRequest and pass it to the overload
     * of the same name; requests of any other spec type are dropped silently.
     */
    @Override
    public void onRequestStart(MApiRequestSpec request) {
        if (request instanceof MApiRequest) {
            onRequestStart((MApiRequest) request);
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request instanceof MApiRequest) {
            onRequestFinish((MApiRequest) request, response);
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request instanceof MApiRequest) {
            onRequestFailed((MApiRequest) request, response);
        }
    }

    @Override
    public void onRequestProgress(MApiRequestSpec request, int count, int total) {
        if (request instanceof MApiRequest) {
            onRequestProgress((MApiRequest) request, count, total);
        }
    }
    
    /**
     * The URL-first signatures here and in the mapiPost just below only reorder arguments for the
     * listener-first versions.
     */
    public final MApiRequest mapiGet(String url, RequestListener<MApiRequestSpec, MApiResponse> listener, CacheType cacheType) {
        return mapiGet(listener, url, cacheType);
    }

    public final MApiRequest mapiPost(String url, RequestListener<MApiRequestSpec, MApiResponse> listener, String... params) {
        return mapiPost(listener, url, params);
    }

    /** The same, with the given cache use; the caller executes it. */
    public final MApiRequest mapiPost(String url, RequestListener<MApiRequestSpec, MApiResponse> listener, CacheType cacheType, String... params) {
        // The varargs params become the POST form body through MApiFormInputStream.
        return new com.dianping.dataservice.mapi.BasicMApiRequest<Object>(url, "POST", new com.dianping.dataservice.mapi.MApiFormInputStream(params), cacheType, false, null);
    }
    
    @Override
    public Object getService(String name) {
        // Services come from the host activity when it is a DPActivity, and otherwise from the
        // application instance.
        if (getActivity() instanceof DPActivity) {
            return ((NovaActivity) getActivity()).getService(name);
        } else {
            return MerBaseApplication.instance().getService(name);
        }
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public int cityId() {
        return city().id();
    }
    
    public boolean isLogined() {
        // Logged in means the account service reports a non-empty user id, so both null and ""
        // count as logged out.
        return !TextUtils.isEmpty(accountService().getUserId());
    }
    
    /**
     * Returns the same user id that isLogined tests.
     */
    public String edper() {
        return accountService().getUserId();
    }

    /** The merchant's account profile (empty when logged out). */
    public com.dianping.model.UserProfile getAccount() {
        // Builds a new UserProfile on every call from the service's current profile and edper, so
        // two calls never return the same instance.
        return new com.dianping.model.UserProfile(accountService().profile(), accountService().edper());
    }

    public ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    /**
     * Empty hook, reached from both onAccountChanged and onProfileChanged.
     */
    public void onAccountSwitched(AccountService accountService) {
    }

    @Deprecated
    @Override
    public void onProfileChanged(AccountService accountService) {
        // Profile changes take the same path as account changes and end in onAccountSwitched.
        onAccountChanged(accountService);
    }

    /**
     * Final, so subclasses handle account changes only in onAccountSwitched.
     */
    @Deprecated
    @Override
    public final void onAccountChanged(AccountService accountService) {
        isLogined();
        onAccountSwitched(accountService);
    }

    /**
     * Empty lifecycle hooks from MerFragmentLifeCycle that subclasses may override.
     */
    @Override
    public void fragmentResume() {
    }
    
    @Override
    public void fragmentPause() {
    }

    /**
     * Empty hook; location may be null when no fix is known.
     */
    public void onLocationChanged(LocationService locationService, Location location) {
    }

    /**
     * 用当前定位的城市更新 CityConfig，并把定位结果透传给 onLocationChanged(LocationService, Location)
     */
    @Override
    public final void onLocationChanged(LocationService locationService) {
        // The city is updated only when a location exists, but the hook below is called either
        // way, possibly with null.
        if (location() != null) {
            cityConfig().updateCity(location().city());
        }
        onLocationChanged(locationService, location());
    }

    public void showBeautifulAlertDialog(String buttonTitle, final DialogClickListener submitClick) {
        // Uses 确定 (confirm) and 取消 (cancel) as the button labels and no callback for cancel.
        showBeautifulAlertDialog(buttonTitle, "确定", "取消", submitClick, null);
    }

    public void showBeautifulAlertDialog(String buttonTitle, String submitButtonTitle, String exitButtonTitle,
                                            final DialogClickListener submitClickListener, final DialogClickListener exitClickListener) {
        // Skips the dialog when the fragment has no activity or its activity is finishing, because
        // the dialog needs a live activity window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).create();
        // show() runs before setContentView because an AlertDialog installs its own content when
        // it is first created on show, and that would replace a layout set earlier.
        dialog.show();
        TrackConfig.getInstance().addDialog(dialog);
        Window window = dialog.getWindow();
        window.setContentView(PaladinResources.resolve(R.layout.alert_two_button_content_view));
        // The layout's status view is hidden, and the title view carries the message passed as
        // buttonTitle.
        window.findViewById(R.id.status).setVisibility(View.GONE);
        ((TextView) window.findViewById(R.id.title_text_view)).setText(buttonTitle);
        Button cancelTextView = (Button) window.findViewById(R.id.cancel);
        cancelTextView.setText(exitButtonTitle);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog before calling its listener, so a null listener
                // simply closes it.
                dialog.dismiss();
                if (exitClickListener != null) {
                    exitClickListener.onClick();
                }
            }
        });
        Button submitButton = ((Button) window.findViewById(R.id.submit));
        submitButton.setText(submitButtonTitle);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (submitClickListener != null){
                    submitClickListener.onClick();
                }
            }
        });
    }

    /**
     * Takes no arguments; the dialog has already been dismissed when it is called.
     */
    public interface DialogClickListener {
        public void onClick();
    }

    /** A short toast in the middle of the screen, moved by xOffset and yOffset, marking a failure. */
    public void showWrongToastContentView(Activity activity, int xOffset, int yOffset, String message) {
        showToastContentView(activity, xOffset, yOffset, "\u2717", message);
    }

    /** A toast like showWrongToastContentView's, marking a success. */
    public void showSuccessToastContentView(Activity activity, int xOffset, int yOffset, String message) {
        showToastContentView(activity, xOffset, yOffset, "\u2713", message);
    }

    /**
     * Builds the toast view by hand as white centred text with 16 dp padding; at density 2.0 the
     * padding is (int)(16 * 2.0) = 32 px on each side.
     */
    private static void showToastContentView(Activity activity, int xOffset, int yOffset, String mark, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView content = new TextView(activity);
        content.setText(mark + " " + message);
        content.setTextColor(Color.WHITE);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // ARGB black with alpha 0xCC, which is about 80% opaque.
        content.setBackgroundColor(0xCC000000);
        Toast toast = new Toast(activity);
        toast.setView(content);
        toast.setDuration(Toast.LENGTH_SHORT);
        // With centre gravity, the offsets move the toast away from the middle of the screen:
        // positive x to the right and positive y down.
        toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        toast.show();
    }
}
