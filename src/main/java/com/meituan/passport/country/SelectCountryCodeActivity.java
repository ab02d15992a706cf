/*
 * Hosts the country code picker and chooses which fragment to show from the "mark" intent extra. A
 * missing or empty mark gives NewSelectCountryCodeFragment, which returns the choice as an
 * activity result, while any other value gives SelectCountryCodeFragment with the mark passed on
 * as its argument.
 */
package com.meituan.passport.country;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.passport.BaseActivity;

public final class SelectCountryCodeActivity extends BaseActivity {
    static {
        Paladin.record("2a4f7ebc72ba9eda4b9578c2c03366e5");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Paladin.resolveResource(R.layout.passport_activity_select_country));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(Paladin.resolveResource(R.drawable.passport_actionbar_back));
        }
        Fragment fragment;
        if (TextUtils.isEmpty(getIntent().getStringExtra("mark"))) {
            fragment = NewSelectCountryCodeFragment.create(NewSelectCountryCodeFragment.class);
        } else {
            fragment = new SelectCountryCodeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mark", getIntent().getStringExtra("mark"));
            fragment.setArguments(bundle);
        }
        // Only the first creation adds the fragment; after recreation the fragment manager
        // restores the earlier one and the instance built above goes unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
