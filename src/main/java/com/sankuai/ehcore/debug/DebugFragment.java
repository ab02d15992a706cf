/*
 * Debug settings screen with six switches, each mirrored to a boolean preference key. When the
 * view is created, each switch shows its stored value, and changing one writes the new value to
 * the default SharedPreferences at once. The debug switch also updates DebugSwitch, so the change
 * takes effect in the running process. Turning the Horn debug switch on enables debug mode in
 * HornConfig2 as well.
 */
package com.sankuai.ehcore.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dianping.dppos.R;
import com.sankuai.ehcore.EhCore;
import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.util.AppUtils;

public class DebugFragment extends Fragment {

    /**
     * These keys are shared with DebugSwitch, which reads EH_DEBUG during init; renaming a value
     * loses settings already stored under the old key.
     */
    public static String EH_DOWNGRADE = "eh_global_downgrade";
    public static String EH_AUTOSHOW = "eh_global_autoshow";
    public static String EH_PULL = "eh_direct_show";
    public static String EH_FULL = "eh_full_open";
    public static String EH_DEBUG = "eh_debug";
    public static String EH_HORN_DEBUG = "eh_horn_debug";

    static {
        com.meituan.android.paladin.b.a("d296f2199102389e9954676bfe40d5fc");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.ehcore_debug_settings), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checked states are set before any listener is attached, so restoring them writes nothing
        // back and triggers no DebugSwitch or HornConfig2 change.
        Switch swGlobalDowngrade = view.findViewById(R.id.sw_global_downgrade);
        swGlobalDowngrade.setChecked(AppUtils.getSharedBoolean(getActivity(), EH_DOWNGRADE));
        Switch swGlobalAutoshow = view.findViewById(R.id.sw_global_autoshow);
        swGlobalAutoshow.setChecked(AppUtils.getSharedBoolean(getActivity(), EH_AUTOSHOW));
        Switch swGlobalEh = view.findViewById(R.id.sw_global_eh);
        swGlobalEh.setChecked(AppUtils.getSharedBoolean(getActivity(), EH_FULL));
        Switch swDirectPull = view.findViewById(R.id.sw_direct_pull);
        swDirectPull.setChecked(AppUtils.getSharedBoolean(getActivity(), EH_PULL));
        Switch swDebug = view.findViewById(R.id.sw_debug);
        swDebug.setChecked(AppUtils.getSharedBoolean(getActivity(), EH_DEBUG));
        Switch swHornDebug = view.findViewById(R.id.sw_horn_debug);
        swHornDebug.setChecked(AppUtils.getSharedBoolean(getActivity(), EH_HORN_DEBUG));

        ((Switch) view.findViewById(R.id.sw_global_downgrade)).setOnCheckedChangeListener((compoundButton, b) -> putSharedPreferences(EH_DOWNGRADE, b));
        ((Switch) view.findViewById(R.id.sw_global_autoshow)).setOnCheckedChangeListener((compoundButton, b) -> putSharedPreferences(EH_AUTOSHOW, b));
        ((Switch) view.findViewById(R.id.sw_global_eh)).setOnCheckedChangeListener((compoundButton, b) -> putSharedPreferences(EH_FULL, b));
        ((Switch) view.findViewById(R.id.sw_direct_pull)).setOnCheckedChangeListener((compoundButton, b) -> putSharedPreferences(EH_PULL, b));
        ((Switch) view.findViewById(R.id.sw_debug)).setOnCheckedChangeListener((compoundButton, b) -> {
            putSharedPreferences(EH_DEBUG, b);
            // Keeps the in-memory flag in step with the stored one; DebugSwitch reads the stored
            // value only in init, and only in debuggable builds.
            DebugSwitch.getInstance().setForceDebug(b);
        });
        ((Switch) view.findViewById(R.id.sw_horn_debug)).setOnCheckedChangeListener((compoundButton, b) -> {
            putSharedPreferences(EH_HORN_DEBUG, b);
            // Turning this switch off only stores false; HornConfig2 debug mode is not switched
            // off here.
            if (b) {
                HornConfig2.getInstance().setDebug(EhCore.getContext(), true);
            }
        });
    }

    private void putSharedPreferences(String key, boolean value) {
        // Writes to the hosting activity's default preferences; apply updates the in-memory copy
        // at once and saves to disk in the background.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
