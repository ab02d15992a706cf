/*
 * Hosts a KNB web page in an activity. It creates a KnbDelegate through PageFactory, adds the
 * delegate's view to the layout's content frame, and forwards lifecycle, result, permission and
 * back-press callbacks to it. The first instance in the process reads a "first" intent extra, and
 * when it is true, delegate creation is postponed. In that case onResume posts a LifeCycleRunnable
 * 200 ms later, which calls handleLifeCycle to build the delegate, replay onStart/onResume for the
 * state reached meanwhile, and deliver any activity result buffered while the delegate was null.
 * status records the last lifecycle step so the replay knows what to do.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KnbDelegate;
import com.sankuai.meituan.android.knb.KnbRouterManager;
import com.sankuai.meituan.android.knb.PageFactory;
import com.sankuai.meituan.android.knb.util.UriParamParser;

import java.lang.ref.WeakReference;

public class BaseKNBWebViewActivity extends AppCompatActivity {

    static {
        PaladinResources.register("85806a522a504e055a88f155d0ef8d9d");
    }

    /**
     * Null before createCompat runs and again after onDestroy, which is why every forwarding
     * callback checks it.
     */
    protected KnbDelegate mKnbWebCompat = null;

    /**
     * The only values ever stored in status; handleLifeCycle compares against them.
     */
    private static final int ON_CREATE = 0;
    private static final int ON_RESUME = 1;
    private static final int ON_PAUSE = 3;
    private static final int ON_DESTROY = 5;

    /**
     * Static, so they are process-wide. hasCreated makes only the first activity created in the
     * process read the "first" extra, and hasFinished limits the task-id check in onPostResume to
     * its first call.
     */
    private static boolean hasCreated = false;
    private static boolean hasFinished = false;
    private Bundle createBundle;
    /**
     * Holds onActivityResult arguments while mKnbWebCompat is null. handleLifeCycle delivers them
     * once, then resetResult sets them to false, -1, -1 and null.
     */
    private boolean hasResult;
    private int requestCode;
    private int resultCode;
    private Intent intent;
    private int status;
    /**
     * An instance field, so later activities keep it false and create their delegate immediately.
     */
    private boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateSelf(savedInstanceState);
    }

    protected void onCreateSelf(Bundle savedInstanceState) {
        setContentView(PaladinResources.getResourceId(R.layout.titans_base_activity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        status = ON_CREATE;
        Intent intent = getIntent();
        if (!hasCreated) {
            hasCreated = true;
            if (intent != null) {
                isFirst = intent.getBooleanExtra("first", false);
                KNBConfig.setFirst(isFirst);
            }
        }
        // Without deferral, the delegate and its view are built synchronously inside onCreate.
        if (!isFirst) {
            createCompat(savedInstanceState);
        } else {
            createBundle = savedInstanceState;//延时执行saveState和restore逻辑
        }
    }

    /**
     * Runs the hooks in a fixed order: create the delegate, call initPage with the intent bundle,
     * create the view (the hook may swap it; null keeps the original), attach it full-size to
     * R.id.content, restore saved state, then register with the router. Every step after the first
     * uses mKnbWebCompat, so an onWebCompatCreate override must assign it.
     */
    private void createCompat(Bundle savedInstanceState) {
        onWebCompatCreate();
        mKnbWebCompat.initPage(this, handleIntent());
        onWebCompatCreated();
        View contentView = mKnbWebCompat.createView(getLayoutInflater(), null);
        View newContentView = onWebCompatViewCreated(contentView);
        contentView = newContentView != null ? newContentView : contentView;
        ((FrameLayout) findViewById(R.id.content)).addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mKnbWebCompat.restoreState(savedInstanceState);
        onWebCompatActivityCreated();
    }

    protected void onWebCompatCreate() {
        // Default factory call with argument 0. Overriding this hook is how a subclass supplies a
        // different delegate.
        mKnbWebCompat = PageFactory.create(0, BaseKNBWebViewActivity.this);
    }

    protected void onWebCompatCreated() {

    }

    protected View onWebCompatViewCreated(View rootView) {
        return rootView;
    }

    protected void onWebCompatActivityCreated() {
        // Registers this activity under the page's current URL; onDestroy unregisters it.
        KnbRouterManager.getInstance().register(mKnbWebCompat.getWebViewController().getUrl(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        status = ON_RESUME;
        // Only the deferred instance takes this branch, and only once; clearing isFirst makes
        // later resumes forward directly. During the 200 ms delay mKnbWebCompat is still null, so
        // callbacks in between skip it.
        if (isFirst) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new LifeCycleRunnable(BaseKNBWebViewActivity.this), 200);
            isFirst = false;
        }else if (mKnbWebCompat != null) {
            mKnbWebCompat.onResume();
        }
    }

    private void resetResult() {
        hasResult = false;
        requestCode = -1;
        resultCode = -1;
        intent = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mKnbWebCompat != null) {
            mKnbWebCompat.saveState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        status = ON_PAUSE;

        if (mKnbWebCompat != null) {
            mKnbWebCompat.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set regardless of the delegate, so a LifeCycleRunnable still pending finds ON_DESTROY
        // and creates nothing.
        status = ON_DESTROY;
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onDestroy();
            KnbRouterManager.getInstance().unregister(this);
            // Cleared so that callbacks arriving after destruction are skipped.
            mKnbWebCompat = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded at once when the delegate exists. Otherwise only the latest result is kept,
        // and a second one overwrites the first.
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onActivityResult(requestCode, resultCode, data);
            resetResult();
        } else { //这里的情况是显示，先跳转，然后再创建webCompat
            hasResult = true;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            intent = data;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * super is not called, so back navigation is left to the delegate; before the delegate exists,
     * a back press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onBackPressed();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checked once per process: the first onPostResume finishes the activity when getTaskId()
        // returns -1, and hasFinished is set either way.
        if (!hasFinished && getTaskId() == -1){
            finish();
        }
        hasFinished = true;
    }

    /**
     * Copies the intent extras into a new bundle, ignoring any exception from putAll. It then
     * hands the data URI and that bundle to UriParamParser.parse, and the bundle is what initPage
     * receives.
     */
    protected Bundle handleIntent() {
        Bundle bundle = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                bundle.putAll(extras);
            } catch (Exception e) {
            }
        }

        Uri uri = getIntent().getData();
        if (uri != null) {
            UriParamParser.parse(uri, bundle);
        }
        return bundle;
    }

    /**
     * Runs on the main looper after the delay. If the user paused the page within the 200 ms,
     * status is ON_PAUSE and only onStart is replayed. If the page is still resumed, onStart and
     * then onResume are replayed. If it was destroyed, nothing is created.
     */
    public void handleLifeCycle() {
        if (status == ON_DESTROY) {
            return;
        }
        createCompat(createBundle);
        if (status == ON_PAUSE) {
            mKnbWebCompat.onStart();
        } else if (status == ON_RESUME) {
            mKnbWebCompat.onStart();
            mKnbWebCompat.onResume();
        }
        if (hasResult) {
            mKnbWebCompat.onActivityResult(requestCode, resultCode, intent);
            resetResult();
        }
    }


    private static class LifeCycleRunnable implements Runnable {
        /**
         * Held weakly so a pending post does not keep a finished activity reachable; a cleared
         * reference makes run do nothing.
         */
        WeakReference<BaseKNBWebViewActivity> activityRef;

        public LifeCycleRunnable(BaseKNBWebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            BaseKNBWebViewActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleLifeCycle();
            }
        }
    }
}
