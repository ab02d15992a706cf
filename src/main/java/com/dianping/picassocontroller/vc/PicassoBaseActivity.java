/*
 * Base activity that hosts one PicassoViewController for a script and reports its own lifecycle
 * through a LifecycleRegistry. A subclass calls initPicassoVC, which creates the controller,
 * attaches it to a full-screen FrameLayout set as the content view, loads it and, when a debug
 * server is given, connects to it. After that, resume and pause become appear and disappear calls
 * on the controller. Destroy tears the controller down, and activity results are forwarded to it.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassocontroller.debug.DebugManager;
import com.dianping.picassocontroller.widget.INavBar;

import org.json.JSONObject;

public abstract class PicassoBaseActivity extends Activity implements LifecycleOwner {
    protected PicassoViewController mHost;
    private LifecycleRegistry mLifecycleRegistry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * Must run before onResume, since onResume, onPause, onDestroy and onActivityResult use mHost
     * without a null check, and onCreate does not set it.
     */
    protected void initPicassoVC(String jsName, JSONObject data) {
        // The size handed to the controller is an unset Point, 0 by 0.
        Point size = new Point();
        mHost = new PicassoViewController(this, jsName, size, data);
        mHost.pageName = "__for_playground_only__";
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mHost.attachView(root);
        mHost.load();

        // Connect debug server
        if (needLiveLoad()) {
            String url = debugServer();
            if (url != null) {
                DebugManager.getInstance().connect(url);
            }
        }
    }

    /**
     * True only when a subclass overrides debugServer with a non-empty address; the default
     * returns null, so live load is off.
     */
    protected boolean needLiveLoad() {
        return !TextUtils.isEmpty(debugServer());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mLifecycleRegistry.markState(Lifecycle.State.STARTED);

    }

    @Override
    protected void onResume() {
        super.onResume();

        mHost.onAppear();

        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        mLifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHost.onDisappear();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    /**
     * The controller is destroyed and its nav bar cleared before the registry reaches DESTROYED.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHost.destroy2();
        mHost.setNavBar((INavBar) null);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mLifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Looks in the intent extras first, and falls back to the query of the intent's data URI when
     * the extra is null or empty. For example, with no extra and a data URI whose query is id=5,
     * getParam("id") returns "5". Returns null when neither source has the key.
     */
    protected String getParam(String key) {
        String value = getIntent().getStringExtra(key);
        if (TextUtils.isEmpty(value)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                value = uri.getQueryParameter(key);
            }
        }
        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHost.onActivityResult(requestCode, resultCode, data);
    }

    protected String debugServer() {
        return null;
    }
}
