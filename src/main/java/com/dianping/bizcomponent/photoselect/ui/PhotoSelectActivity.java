/*
 * Hosts the picker fragment in the root container and hands it the launching intent's extras,
 * which carry the UI options and the listener key.
 */
package com.dianping.bizcomponent.photoselect.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dianping.dppos.R;

public class PhotoSelectActivity extends AppCompatActivity {
    private PhotoSelectFragment mPhotoSelectFragment;

    static {
        com.meituan.android.paladin.b.a("719d5dd74b49779ee3dbf5ac590a0107");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.activity_photo_select));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // After re-creation the fragment manager has already restored the fragment, so it is
        // reused instead of adding a second one on top.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.root);
        if (existing instanceof PhotoSelectFragment) {
            mPhotoSelectFragment = (PhotoSelectFragment) existing;
            return;
        }
        mPhotoSelectFragment = new PhotoSelectFragment();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A copy of the extras becomes the arguments; with no extras the fragment gets none
            // and runs without options or a listener key.
            Bundle arguments = new Bundle(extras);
            mPhotoSelectFragment.setArguments(arguments);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.root, mPhotoSelectFragment)
                .commitAllowingStateLoss();
    }
}
