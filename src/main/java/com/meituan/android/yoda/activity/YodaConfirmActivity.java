package com.meituan.android.yoda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.dppos.R;
import com.meituan.android.yoda.action.ActionSpec;
import com.meituan.android.yoda.action.FragmentActions;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.UrlBuilder;

/**
 * The verification screen: shows the page of the check the server chose for the request (its
 * type), and the next one when a page switches the flow (another check, the list of checks, the
 * error page). The answer goes to the caller registered under the request code: the server's
 * response code, its error, or a cancel when the user leaves.
 */
public class YodaConfirmActivity extends BaseActivity {

    private String requestCode;
    private boolean answered;

    private final FragmentSwitchListener switchListener = new FragmentSwitchListener() {
        @Override
        public void onYodaResponse(String requestCode, String responseCode) {
            CallerPackage caller = answer();
            if (caller != null && caller.yodaListener != null) {
                caller.yodaListener.onYodaResponse(requestCode, responseCode);
            }
            finish();
        }

        @Override
        public void onCancel(String requestCode) {
            cancel();
        }

        @Override
        public void onError(String requestCode, Error error) {
            CallerPackage caller = answer();
            if (caller != null && caller.yodaListener != null) {
                caller.yodaListener.onError(requestCode, error);
            }
            finish();
        }

        @Override
        public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
            show(type, bundle);
        }

        @Override
        public void onListSwitch(String requestCode, int type, Bundle bundle) {
            show(Integer.MAX_VALUE, bundle);
        }
    };

    public static void launch(Context context, String requestCode, int type) {
        Intent intent = new Intent(context, YodaConfirmActivity.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("first_type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView(int type) {
        return R.layout.yoda_activity_confirm;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getStringExtra("request_code");
        if (savedInstanceState == null) {
            show(getIntent().getIntExtra("first_type", 0), null);
        }
    }

    /** The page of the check, in place of the one shown (a dialog check shows over it). */
    private void show(int type, Bundle arguments) {
        if (type == 2147483644 && (arguments == null || !arguments.containsKey("wenview_url"))) {
            // no page here for the server's checks: the request's general web page runs them
            CallerPackage caller = CallerRegistry.get(requestCode);
            Object pageAction = caller == null || caller.yodaResult.data == null ? null : caller.yodaResult.data.get("action");
            arguments = arguments == null ? new Bundle() : arguments;
            arguments.putString("wenview_url", UrlBuilder.buildGeneralPageUrl(requestCode, String.valueOf(pageAction), "meituan"));
        }
        ActionSpec action = FragmentActions.createAction(type, arguments);
        if (action == null) {
            switchListener.onError(requestCode, DisplayUtils.defaultError());
            return;
        }
        action.showFragment(0, requestCode, this, R.id.yoda_activity_rootView, switchListener, null);
    }

    private CallerPackage answer() {
        answered = true;
        return CallerRegistry.remove(requestCode);
    }

    private void cancel() {
        if (!answered) {
            CallerPackage caller = answer();
            if (caller != null && caller.yodaListener != null) {
                caller.yodaListener.onCancel(requestCode);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mActivityLifecycleCallback != null && mActivityLifecycleCallback.onActivityBackPressed()) {
            return;
        }
        cancel();
    }
}
