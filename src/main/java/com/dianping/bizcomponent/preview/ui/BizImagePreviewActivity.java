/*
 * Full-screen activity that shows the large photo preview fragment and hands back presses to it.
 * On a fresh launch it adds a LargePhotoPreviewFragment built from a copy of the intent extras. On
 * re-creation it takes the fragment the manager restored into the root container. The fragment
 * also registers itself through setSelectedFragment when it starts.
 */
package com.dianping.bizcomponent.preview.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dianping.bizcomponent.preview.OnBackHandledInterface;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class BizImagePreviewActivity extends AppCompatActivity implements OnBackHandledInterface {

    static {
        b.a("26d36ebf61d3346c81ae8b41bb771bc5");
    }

    private AbsBackHandledFragment mPreviewFragment;

    @Override
    public void setSelectedFragment(AbsBackHandledFragment selectedFragment) {
        this.mPreviewFragment = selectedFragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableImmersive();
        setContentView(b.a(R.layout.activity_photo_select));
        // A null state means a fresh launch. Otherwise the fragment manager has already restored
        // the fragment, and adding a new one would create a duplicate.
        if (savedInstanceState == null) {
            initViews();
        } else if (getSupportFragmentManager().findFragmentById(R.id.root) instanceof AbsBackHandledFragment) {
            mPreviewFragment = (AbsBackHandledFragment) getSupportFragmentManager().findFragmentById(R.id.root);
        }
    }

    private void initViews() {
        mPreviewFragment = new LargePhotoPreviewFragment();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The copy keeps the fragment arguments separate from the intent's own Bundle.
            Bundle args = new Bundle(bundle);
            this.mPreviewFragment.setArguments(args);
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root, this.mPreviewFragment);
        // Unlike commit, this does not throw if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void enableImmersive() {
        // Runs only on API 23 and later; older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int oldUi = this.getWindow().getDecorView().getSystemUiVisibility();
            int newUi = oldUi | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            newUi = newUi | 0x80000000;
            getWindow().getDecorView().setSystemUiVisibility(newUi);
            getWindow().setStatusBarColor(0xFF000000);
        }
    }

    @Override
    public void onBackPressed() {
        // Falls back to default back behaviour when no fragment is registered or the fragment
        // returns false.
        if (this.mPreviewFragment == null || !this.mPreviewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

}
