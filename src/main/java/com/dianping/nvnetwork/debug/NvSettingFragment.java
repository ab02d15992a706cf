/*
 * Full-screen settings dialog for the debug panel that sets a test server and the beta environment
 * through NetworkConfig. It records both entries in DebugPrefs so that reopening the dialog shows
 * them again. Closing the panel clears DebugPrefs, so saved entries are gone after that.
 */
package com.dianping.nvnetwork.debug;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NetworkConfig;
import com.meituan.android.paladin.PaladinResources;

public class NvSettingFragment extends DialogFragment implements View.OnClickListener {

    static {
        PaladinResources.register("02f00f1f6ce203fdbd3e9e1dc0cc159d");
    }

    private EditText ipInput;
    private Switch betaSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.debug_panel_setting_layout), container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ipInput = (EditText) view.findViewById(R.id.et_test_ip);
        // Prefill the last saved host:port; the field stays empty when none was saved.
        String ip = DebugPrefs.getInstance().get("test_ip");
        if (!TextUtils.isEmpty(ip)) {
            ipInput.setText(ip);
        }
        view.findViewById(R.id.bt_save_test_ip).setOnClickListener(this);

        betaSwitch = (Switch) view.findViewById(R.id.s_beta_switch);
        // The listener is attached before setChecked, so restoring a saved true calls it and
        // applies the beta setting again; a saved false or a missing value leaves the switch
        // unchanged, and nothing fires.
        betaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NetworkConfig.setBetaEnv(isChecked);
                NetworkConfig.setConfigChanged(true);
                // Each toggle updates NetworkConfig and stores the string "true" or "false".
                DebugPrefs.getInstance().put("s_beta_switch", isChecked ? "true" : "false");
            }
        });
        betaSwitch.setChecked("true".equals(DebugPrefs.getInstance().get("s_beta_switch")));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_save_test_ip) {
            saveTestIp();
        }
    }

    private void saveTestIp() {
        try {
            // Empty input clears the test server with a null host and port 0; the stored test_ip
            // is left as it was, and no toast is shown.
            if (TextUtils.isEmpty(ipInput.getText())) {
                NetworkConfig.setTestServer(null, 0);
            } else {
                String testIp = ipInput.getText().toString().trim();
                // Splits at the last colon, so host:8080 gives host and 8080. Without a colon the
                // index is -1 and substring throws, so the catch shows the format error; a
                // non-numeric port ends the same way.
                int index = testIp.lastIndexOf(":");
                String ip = testIp.substring(0, index);
                String port = testIp.substring(index + 1);
                NetworkConfig.setTestServer(ip, Integer.parseInt(port));
                // Stored only after setTestServer returns, so input that fails to parse is never
                // remembered.
                DebugPrefs.getInstance().put("test_ip", testIp);
                Toast.makeText(getActivity(), "保存成功...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "格式错误,请检查...", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
