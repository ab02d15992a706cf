/*
 * Debug screen that shows one of two texts, picked by a radio group: runtime information about the
 * app and the current MRN instance, or the names of the bundles preset under the mrnbundle assets
 * folder. Checking the base-info button at the end of onCreate fires the listener, which fills the
 * text view on first display. A separate input stores an integer under the key loop_interval in
 * persistent storage, and the success toast asks the user to restart.
 */
package com.meituan.android.mrn.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.common.MRNUpdateCIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.MRNUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MRNBaseInfoActivity extends AppCompatActivity {
    private TextView baseInfoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrn_common_base_info);

        // The action bar may be absent depending on the theme, so the Up button is enabled only
        // when one exists; its clicks are handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("基础页面信息");

        baseInfoView = (TextView) findViewById(R.id.appinfo_text);
        final EditText editText = (EditText) findViewById(R.id.edit_text);
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = editText.getText().toString();
                // Empty input is rejected before parsing, so the user gets a specific message
                // rather than the generic failure toast.
                if (TextUtils.isEmpty(time)) {
                    Toast.makeText(MRNBaseInfoActivity.this, "时长不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Integer.valueOf throws NumberFormatException on text such as "abc" or
                    // "99999999999". The catch below turns that into the failure toast, and
                    // nothing is stored.
                    int loopInterval = Integer.valueOf(time);
                    MRNUpdateCIPStorageCenter.setInteger(MRNBaseInfoActivity.this.getApplicationContext(), "loop_interval", loopInterval);
                    Toast.makeText(MRNBaseInfoActivity.this, "时长设置成功，请重启应用再使用", Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    Toast.makeText(MRNBaseInfoActivity.this, "时长设置失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.group);
        // The listener is registered before the default button is checked below, so that first
        // check already renders the base info.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other id, including -1 when the group is cleared, leaves the text unchanged.
                if (i == R.id.base_info) {
                    showBaseInfo();
                } else if (i == R.id.preset_info) {
                    showPresetInfo();
                }
            }
        });
        RadioButton radioButton = (RadioButton) findViewById(R.id.base_info);
        radioButton.setChecked(true);
    }

    private void showBaseInfo() {
        // Both versions stay empty strings when there is no instance, no common bundle list or no
        // matching bundle, so a blank value is shown instead of null.
        String baseVersion = "";
        String commonVersion = "";
        MRNInstance currentInstance = MRNInstanceManager.getInstance().getCurrentInstance();
        if (currentInstance != null && currentInstance.commonBundleList != null) {
            // If several bundles share an entry, the last one in the list wins.
            for (MRNBundle bundle : currentInstance.commonBundleList) {
                if (bundle == null) {
                    continue;
                } else if ("base".equals(bundle.entry)) {
                    baseVersion = bundle.version;
                } else if ("common".equals(bundle.entry)) {
                    commonVersion = bundle.version;
                }
            }
        }

        IAppProvider appProvider = AppProvider.instance();
        StringBuilder builder = new StringBuilder();;
        // Each line has the form "key:  value"; a null string value prints as the text null.
        builder.append("app:  ").append(appProvider.getAppName()).append("\n");
        builder.append("version_code:  ").append(appProvider.getVersionCode()).append("\n");
        builder.append("version_name:  ").append(appProvider.getVersionName()).append("\n");
        builder.append("channel:  ").append(appProvider.getChannel()).append("\n");
        builder.append("mrn_version:  ").append(appProvider.getMRNVersion()).append("\n");
        builder.append("mrn_base_version:  ").append(baseVersion).append("\n");
        builder.append("mrn_common_version:  ").append(commonVersion).append("\n");
        builder.append("platform:  ").append("Android").append("\n");
        builder.append("uuid:  ").append(appProvider.getUUID()).append("\n");

        // Scene lines are added only when a current scene exists; otherwise the text ends after
        // uuid.
        IMRNScene scene = MRNUtils.getCurrentScene();
        if (scene != null) {
            builder.append("bundleName:  ").append(scene.getJSBundleName()).append("\n");
            builder.append("componentName:  ").append(scene.getMainComponentName()).append("\n");
            builder.append("当前环境:  ").append(MRNBundleEnvironment.getCurrentMrnEnvironment(this)).append("\n");
            builder.append("getLaunchOptions:  ").append(scene.getLaunchOptions().toString());
        }

        baseInfoView.setText(builder.toString());
    }

    private void showPresetInfo() {
        try {
            // Names come back relative to mrnbundle. Any failure jumps to the catch, and the
            // previous text stays on screen.
            String[] assetsList = getAssets().list("mrnbundle");

            List<String> list = new ArrayList<>();
            for (String name : assetsList) {
                // Base and common packages are shown by the top-level folder inside their zip and
                // moved to the front. Because each one is inserted at index 0, the one found later
                // in the asset list ends up first. getBaseZipName is called twice here, so the zip
                // is opened twice.
                if (name.contains("rn_mrn_base") || name.contains("rn_mrn_common")) {
                    // getBaseZipName falls back to the zip name, so the else branch runs only when
                    // the first entry yields an empty first segment, for example an entry named
                    // "/x".
                    if (!TextUtils.isEmpty(getBaseZipName(name))) {
                        list.add(0, getBaseZipName(name));
                    } else {
                        list.add(name);
                    }
                } else {
                    list.add(name);
                }
            }

            StringBuilder builder = new StringBuilder();
            for (String name : list) {
                builder.append(name).append("\n");
            }
            baseInfoView.setText(builder.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Returns the top-level directory of the first zip entry, or the zip name itself if none is found.
    private String getBaseZipName(String zipName) {
        ZipInputStream is = null;
        String baseName = "";
        try {
            is = new ZipInputStream(getAssets().open("mrnbundle/" + zipName));
            ZipEntry entry;
            // The first path segment of the first entry is used: "rn_mrn_base_1/index.js" gives
            // "rn_mrn_base_1". An entry named "/" splits into an empty array, so it falls through
            // to the zip name.
            if (((entry = is.getNextEntry()) != null) && entry.getName().split("/").length > 0) {
                baseName = entry.getName().split("/")[0];
                // Returning here still runs the finally block, so the stream is closed.
                return baseName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path; a failure while closing is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the zip has no entries, the first entry splits to nothing, or opening or
        // reading fails.
        return zipName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow enabled in onCreate simply closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
