/*
 * Builds the preview page from agent module keys read from the fragment arguments, or from the
 * activity's intent extras when there are no arguments. The keys come either from a parcelable
 * page config or from separate string extras. They are ordered into one agent group around the
 * fixed preview agent, parsed into Shield config, and read back by
 * generaterDefaultConfigAgentList. Optional JSON extra info is parsed and placed on the white
 * board for agents to read.
 */
package com.dianping.bizcomponent.preview.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.entity.PageDividerThemeParams;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class LargePhotoPreviewFragment extends AbsBackHandledFragment {

    /**
     * Added to every agent group whatever the caller passes, so the preview agent is always
     * present.
     */
    private static final String PREIVIEW_AGENT_KEY = "joy_poi_image_preview";
    private static final String BACK_TAG = "image_preview_back";

    /**
     * Stays null until processParams finds arguments; the agent list config returns whatever it
     * holds when read.
     */
    private ArrayList<ArrayList<ShieldConfigInfo>> remoteAgentInfo;
    protected CommonPageContainer pageContainer;

    static {
        b.a("c92611e65d6d39cd17cc3cb238aba972");
    }

    public static LargePhotoPreviewFragment newInstance() {
        LargePhotoPreviewFragment fragment = new LargePhotoPreviewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        processParams();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getFeature().setPageDividerTheme(PageDividerThemeParams.needLastFooter(false));
    }

    @Nullable
    @Override
    public PageContainerInterface<?> initializePageContainer() {
        pageContainer = new CommonPageContainer(getContext());
        // The two a(...) calls select the pull container type and turn pull-to-refresh off.
        pageContainer.a(CommonPageContainer.CommonPageContainerType.PULL_TO_X);
        pageContainer.a(CommonPageContainer.PullToRefreshMode.DISABLED);
        return pageContainer;
    }

    protected void processParams() {
        Bundle args = getArguments();

        if (args == null) {
            args = getActivity().getIntent().getExtras();
        }

        // With no arguments and no extras, no config is built and remoteAgentInfo stays null.
        if (args == null) {
            return;
        }
        String headerKey, footerKey, leftKey, rightKey, extraInfo, resourceLoaderKey;
        LargePreviewConfigModel pageConfigModel = args.getParcelable("previewPageConfigKey");

        // A parcelable config model takes priority; the individual string extras are read only
        // when it is missing.
        if (pageConfigModel == null) {
            headerKey = args.getString("headerModuleKey");
            footerKey = args.getString("footerModuleKey");
            leftKey = args.getString("leftModuleKey");
            rightKey = args.getString("rightModuleKey");
            resourceLoaderKey = args.getString("resourceLoaderModuleKey");
            extraInfo = args.getString("extraInfo", null);
        } else {
            headerKey = pageConfigModel.getHeaderModuleKey();
            footerKey = pageConfigModel.getFooterModuleKey();
            leftKey = pageConfigModel.getLeftModuleKey();
            rightKey = pageConfigModel.getRightModuleKey();
            resourceLoaderKey = pageConfigModel.getResourceLoaderModuleKey();

            if (TextUtils.isEmpty(pageConfigModel.getExtraInfoForAndroid())) {//优先拿给安卓透传的
                extraInfo = pageConfigModel.getExtraInfo();
            } else {
                extraInfo = pageConfigModel.getExtraInfoForAndroid();
            }
        }

        // The group order is header, left, preview agent, footer, right, resource loader, and
        // empty keys are skipped. Example: with only header "h" and footer "f" the group is [h,
        // joy_poi_image_preview, f].
        ArrayList<String> keyArr = new ArrayList<String>();

        if (!TextUtils.isEmpty(headerKey)) {
            keyArr.add(headerKey);
        }

        if (!TextUtils.isEmpty(leftKey)) {
            keyArr.add(leftKey);
        }

        keyArr.add(PREIVIEW_AGENT_KEY);

        if (!TextUtils.isEmpty(footerKey)) {
            keyArr.add(footerKey);
        }

        if (!TextUtils.isEmpty(rightKey)) {
            keyArr.add(rightKey);
        }

        if (!TextUtils.isEmpty(resourceLoaderKey)) {
            keyArr.add(resourceLoaderKey);
        }

        // Always true because the preview key is always added, so a config is built whenever
        // arguments exist.
        if (keyArr.size() > 0) {
            ArrayList<ArrayList<String>> configArray = new ArrayList<>();
            configArray.add(keyArr);

            // Stored before resetAgents because the agent list config returns remoteAgentInfo at
            // the time it is read.
            setConfigArray(configArray);
            resetAgents();
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                // Gson parses into a raw HashMap, which turns nested objects into LinkedTreeMap. A
                // nested object under previewExtraInfo is stored as a map; any other value is
                // stored as its string, so a number 5 becomes "5.0".
                HashMap map = new Gson().fromJson(extraInfo, HashMap.class);
                if (map != null && map.containsKey("previewExtraInfo")) {
                    Object previewExtraInfo = map.get("previewExtraInfo");
                    if (previewExtraInfo != null) {
                        if (previewExtraInfo instanceof LinkedTreeMap) {
                            LinkedTreeMap treeMap = (LinkedTreeMap) previewExtraInfo;
                            getWhiteBoard().put("previewExtraInfo", treeMap);
                        } else {
                            try {
                                String extraInfoValue = previewExtraInfo.toString();
                                getWhiteBoard().put("previewExtraInfo", extraInfoValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The whole parsed map is stored whether or not previewExtraInfo was present.
                getWhiteBoard().put("extraInfo", map);
            } catch (JsonSyntaxException e) {
                // Text that is not valid JSON is stored as the raw string under the same key, so
                // readers must handle both a map and a string.
                getWhiteBoard().put("extraInfo", extraInfo);
            }
        }
    }

    public void setConfigArray(ArrayList<ArrayList<String>> configArray) {
        this.remoteAgentInfo = AgentConfigParser.getShieldConfig(configArray);
    }

    public void resetAgents() {
        resetAgents(null);
    }

    @Override
    protected ArrayList<com.dianping.agentsdk.framework.AgentListConfig> generaterDefaultConfigAgentList() {
        ArrayList<com.dianping.agentsdk.framework.AgentListConfig> agents = new ArrayList<>();
        agents.add(new com.dianping.agentsdk.framework.AgentListConfig() {
            @Override
            public boolean shouldShow() {
                return true;
            }

            @Override
            public ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig() {
                // Read on each call, so it reflects the most recent setConfigArray.
                return remoteAgentInfo;
            }
        });
        return agents;
    }

    @Override
    public boolean onBackPressed() {
        // Sends a back message to agents and returns false, so the activity always runs its
        // default back handling.
        getWhiteBoard().queryMessage("joy_image_preview_back", BACK_TAG);
        return false;
    }
}
