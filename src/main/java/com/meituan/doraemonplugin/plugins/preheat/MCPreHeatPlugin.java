/*
 * Warms up MRN bundles when a container initializes, reading two string arrays, "tags" and
 * "bundleNames", from the container's JSON parameters. Each array has its empty entries dropped
 * and, if anything remains, is passed to MRNManager as a String array. The work runs only in the
 * main process and only while the multi-process switch is off. A missing source, context or
 * parameter object ends the call without warming anything.
 */
package com.meituan.doraemonplugin.plugins.preheat;

import android.text.TextUtils;

import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerLifecycleCallbacks;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按tag和bundle名预热MRN
 */
public class MCPreHeatPlugin implements ContainerLifecycleCallbacks.ContainerInitListener {
    static {
        PaladinResources.record("49512b928814331c5c8fbf3ca73d716a");
    }

    @Override
    public void onContainerInit(ContainerParamsSource containerParamsSource) {
        // Exceptions from parsing or from the warm-up calls are caught and printed, so a failure
        // here does not propagate into container init.
        try {
            if (containerParamsSource == null) {
                return;
            }
            if (containerParamsSource.getContext() == null || containerParamsSource.getParameters() == null) {
                return;
            }
            // 仅在主进程且未开启多进程时预热
            if (!MCProcessManager.isMainProcess(containerParamsSource.getContext()) || MCProcessHorn.getInstance().isMulProcess()) {
                return;
            }
            JSONObject jsonObject = containerParamsSource.getParameters();
            JSONArray jsonArray = jsonObject.optJSONArray("tags");
            if (jsonArray != null) {
                List<String> tagList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns non-string entries into text; only empty strings are
                    // filtered out, e.g. ["a", ""] yields just ["a"].
                    String tag = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(tag)) {
                        tagList.add(tag);
                    }
                }
                if (tagList.size() > 0) {
                    MRNManager.warmUpByTag(containerParamsSource.getContext(), tagList.toArray(new String[]{}));
                }
            }
            // The same variable is reused for the second array; tag and bundle warm-ups are
            // independent, so either key may be absent without affecting the other.
            jsonArray = jsonObject.optJSONArray("bundleNames");
            if (jsonArray != null) {
                List<String> bundleNames = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String bundleName = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(bundleName)) {
                        bundleNames.add(bundleName);
                    }
                }
                if (bundleNames.size() > 0) {
                    MRNManager.warmUpByBundleName(containerParamsSource.getContext(), bundleNames.toArray(new String[]{}));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
