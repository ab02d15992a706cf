/*
 * Lists every installed bundle in a ListView backed by mBundles and a BundleListAdapter. Tapping a
 * row opens a two-item dialog: the first item toggles that version's lock and the second deletes
 * it, and after either the list reloads from the bundle manager.
 */
package com.meituan.android.mrn.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.meituan.android.mrn.debug.adapter.BundleListAdapter;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug panel's local bundle list (MRNDevFragment, "mrn_dev_bundle"): the installed bundles
 * grouped by biz; a bundle row offers to lock or unlock that version, or to delete it.
 */
public class MRNDevBundleListActivity extends AppCompatActivity implements BundleListAdapter.OnBundleClickListener {

    /**
     * The adapter holds this same list, so refresh changes its contents in place rather than
     * replacing it.
     */
    private final List<MRNBundle> mBundles = new ArrayList<>();
    private BundleListAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("本地包管理");
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView listView = new ListView(this);
        setContentView(listView);
        mBundles.addAll(bundleManager().getAllBundles());
        mAdapter = new BundleListAdapter(this, mBundles);
        mAdapter.setOnBundleClickListener(this);
        listView.setAdapter(mAdapter);
    }

    private MRNBundleManager bundleManager() {
        MRNBundleManager manager = MRNBundleManager.sharedInstance();
        // Falls back to creating the manager when nothing has made it yet, so the screen works
        // even if opened first.
        return manager != null ? manager : MRNBundleManager.createInstance(this);
    }

    @Override
    public void onBundleClick(final MRNBundle bundle, View view) {
        // The first label follows the current lock state, and the which == 0 branch below is that
        // item.
        final String[] items = {bundle.isLocked() ? "解锁" : "锁定", "删除"};
        new AlertDialog.Builder(this).setTitle(bundle.name + "_" + bundle.version)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Passes the inverse of the current state, so the same item locks an
                            // unlocked version and unlocks a locked one.
                            bundleManager().lockSpecifiedBundle(bundle.name, bundle.version, !bundle.isLocked());
                        } else {
                            bundleManager().deleteBundle(bundle, true);
                            Toast.makeText(MRNDevBundleListActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                        }
                        // The list reloads after either action, so a row shows its new lock state
                        // or disappears once deleted.
                        refresh();
                    }
                }).show();
    }

    private void refresh() {
        mBundles.clear();
        mBundles.addAll(bundleManager().getAllBundles());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
