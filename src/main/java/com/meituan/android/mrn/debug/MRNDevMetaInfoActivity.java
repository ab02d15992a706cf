/*
 * Shows, as selectable text in a scrolling view, the name, version and indented meta JSON of each
 * installed bundle, taking only the newest installed version of each name. It reads the bundle
 * manager, creating one if none exists yet, and looks up each bundle's meta through MRNManager. It
 * shows fallback messages when a bundle has no meta or nothing is installed, and the Up arrow
 * closes the screen.
 */
package com.meituan.android.mrn.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The debug panel's meta info (MRNDevFragment, "mrn_dev_meta_info"): the meta.json of the newest
 * installed version of each bundle.
 */
public class MRNDevMetaInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("包Meta信息");
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        MRNBundleManager manager = MRNBundleManager.sharedInstance();
        if (manager == null) {
            manager = MRNBundleManager.createInstance(this);
        }
        StringBuilder text = new StringBuilder();
        for (MRNBundle bundle : manager.getAllBundles()) {
            // getBundle(name) returns the newest installed version of that name, so every other
            // version fails this identity check and is skipped; with 1.9.2 and 1.10.0 installed,
            // only 1.10.0 is listed.
            if (bundle != manager.getBundle(bundle.name)) {
                continue;
            }
            JSONObject meta = MRNManager.getMetaByBundleName(bundle.name);
            text.append(bundle.name).append('_').append(bundle.version).append('\n');
            try {
                text.append(meta == null ? "无meta信息" : meta.toString(2));
            } catch (JSONException e) {
                // toString(2) can throw JSONException, so the unindented form of the meta is
                // appended instead.
                text.append(meta);
            }
            text.append("\n\n");
        }
        TextView textView = new TextView(this);
        textView.setPadding(24, 24, 24, 24);
        textView.setTextIsSelectable(true);
        // The text stays empty only when no bundle was listed.
        textView.setText(text.length() == 0 ? "没有已安装的包" : text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
