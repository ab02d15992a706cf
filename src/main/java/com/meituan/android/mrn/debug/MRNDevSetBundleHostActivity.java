/*
 * Edits the debug server host settings held by BundleDebugServerHostManager. The default host, the
 * shared host and the two switches are read once into fields on create and written back together
 * only when Save is pressed. Per-bundle hosts are stored at once, when they are added in the
 * dialog or toggled in the list. showBundleHosts rebuilds that list from the stored map after each
 * add, and the Up arrow closes the screen without saving.
 */
package com.meituan.android.mrn.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.debug.BundleDebugServerHostManager.BundleServerHostInfo;

import java.util.Map;

/**
 * The debug panel's bundle host settings (MRNDevFragment, "resetBundleHost"): the default dev-server
 * host, the host that serves every bundle while its switch is on, the switch for hosts of single
 * bundles, and those per-bundle hosts (added by module name, each turned on or off here).
 */
public class MRNDevSetBundleHostActivity extends AppCompatActivity {

    private final BundleDebugServerHostManager mHosts = BundleDebugServerHostManager.INSTANCE;
    private EditText mDefaultHost;
    private CheckBox mGlobalEnabled;
    private EditText mGlobalHost;
    private CheckBox mSpecificEnabled;
    private LinearLayout mBundleHosts;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("设置包服务地址");
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);

        // These four views are filled from the stored values; edits in them take effect only
        // through save().
        mDefaultHost = addEdit(root, "默认服务地址", mHosts.getDefaultDebugHost());
        mGlobalEnabled = addCheck(root, "全部包使用同一服务地址", mHosts.isGlobalBundleDebugHostEnabled());
        mGlobalHost = addEdit(root, "全部包的服务地址", mHosts.getGlobalBundleDebugHost());
        mSpecificEnabled = addCheck(root, "单独包的服务地址生效", mHosts.isSpecificBundleDebugHostEnabled());

        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);

        Button add = new Button(this);
        add.setText("添加单独包的服务地址");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        root.addView(add);

        mBundleHosts = new LinearLayout(this);
        mBundleHosts.setOrientation(LinearLayout.VERTICAL);
        root.addView(mBundleHosts);
        // This must run after mBundleHosts is created, since it fills that layout.
        showBundleHosts();

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }

    /**
     * Adds a label above a one-line field and returns the field, which save() reads later.
     */
    private EditText addEdit(LinearLayout root, String label, String value) {
        TextView title = new TextView(this);
        title.setText(label);
        root.addView(title);
        EditText edit = new EditText(this);
        edit.setSingleLine(true);
        edit.setText(value);
        root.addView(edit);
        return edit;
    }

    /**
     * Used both for the two switches on the root layout and for each per-bundle row in
     * mBundleHosts.
     */
    private CheckBox addCheck(LinearLayout root, String label, boolean checked) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(checked);
        root.addView(box);
        return box;
    }

    /**
     * All four values are written each time, whether changed or not; host text is trimmed, so a
     * field holding only spaces is stored as an empty string.
     */
    void save() {
        mHosts.setDefaultDebugHost(mDefaultHost.getText().toString().trim());
        mHosts.setGlobalBundleDebugHost(mGlobalHost.getText().toString().trim());
        mHosts.setGlobalBundleDebugHostEnabled(mGlobalEnabled.isChecked());
        mHosts.setSpecificBundleDebugHostEnabled(mSpecificEnabled.isChecked());
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
    }

    private void showAddDialog() {
        // The inflated view has no parent; the dialog takes it as its content, and the click
        // handler reads both fields back from it.
        final View view = LayoutInflater.from(this).inflate(R.layout.mrn_common_set_bundle_host_item, null);
        ((EditText) view.findViewById(R.id.mrn_bundle_name)).setHint("模块名");
        ((EditText) view.findViewById(R.id.mrn_bundle_host)).setHint(mHosts.getDefaultDebugHost());
        // The host hint shows the stored default host, which an empty host field stands for in the
        // list's labels.
        new AlertDialog.Builder(this).setTitle("单独包的服务地址").setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = ((EditText) view.findViewById(R.id.mrn_bundle_name)).getText().toString().trim();
                        BundleServerHostInfo info = new BundleServerHostInfo();
                        // A bundle host added here is switched on at once and stored without
                        // waiting for Save.
                        info.enabled = true;
                        info.serverHost = ((EditText) view.findViewById(R.id.mrn_bundle_host)).getText().toString().trim();
                        mHosts.setBundleServerHostInfo(name, info);
                        // Rebuilds the list so the new entry appears.
                        showBundleHosts();
                    }
                }).show();
    }

    /** One switch per module name; an empty host stands for the default host. */
    private void showBundleHosts() {
        // Clearing first keeps each rebuild from stacking duplicate rows.
        mBundleHosts.removeAllViews();
        for (final Map.Entry<String, BundleServerHostInfo> entry : mHosts.getAllBundleServerHostInfo().entrySet()) {
            final BundleServerHostInfo info = entry.getValue();
            // An empty host is labelled with the stored default, so a module saved with no host
            // shows as its name, an arrow and the default host; an unsaved edit of the default
            // field is not reflected here.
            CheckBox box = addCheck(mBundleHosts, entry.getKey() + " → "
                    + (TextUtils.isEmpty(info.serverHost) ? mHosts.getDefaultDebugHost() : info.serverHost), info.enabled);
            // The listener is attached after addCheck sets the initial state, so building the row
            // writes nothing back.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // info is the same object held in the entry; its flag is changed and it is
                    // stored again under the same module name.
                    info.enabled = isChecked;
                    mHosts.setBundleServerHostInfo(entry.getKey(), info);
                }
            });
        }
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
