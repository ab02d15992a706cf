/*
 * Extends the MRN container activity to show app-specific loading and error views and to report
 * its lifecycle to the DPApplication instance. Create and resume notify the application after the
 * framework runs, and pause and destroy notify it before, so the application sees the activity
 * while it is fully set up.
 */
package com.dianping.shield;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.router.MCPageRouterUtil;

public class MerMRNBaseActivity extends MRNBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPApplication.instance().activityOnCreate(this);
    }

    @Override
    protected View createProgressView(Context context) {
        // Inflated with no parent, so the container decides where to attach it.
        View progressView = LayoutInflater.from(context)
                .inflate(PaladinResources.layout(R.layout.mrn_loading), null);
        return progressView;
    }

    @Override
    protected View createErrorView(Context context) {
        View progressView = LayoutInflater.from(context)
                .inflate(PaladinResources.layout(R.layout.mrn_loading_error), null);
        return progressView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPApplication.instance().activityOnResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The router utility sees each result before the framework's own handling.
        MCPageRouterUtil.onPreActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        DPApplication.instance().activityOnPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy(), while the activity is still intact.
        DPApplication.instance().activityOnDestory(this);
        super.onDestroy();
    }
}
